/*
 * Represents a span between two standard references, keeping both bounds and saving them in the
 * short form name.start-end. create is the entry point, rejecting a null bound with a message that
 * shows both. Equality and hashing look only at the two bounds.
 */
package com.solvolio.datatypes;

import com.google.common.base.Objects;
import com.solvolio.utility.HashCodeUtility;

public class JavaStandardReferenceRange extends JavaStandardDataTypeReference implements JavaDataTypeReferenceRange
{
    private final JavaStandardDataTypeReference m_startReference;
    private final JavaStandardDataTypeReference m_endReference;

    @Override
    public JavaStandardDataTypeReference getStartReference()
    {
        return m_startReference;
    }

    @Override
    public JavaStandardDataTypeReference getEndReference()
    {
        return m_endReference;
    }

    @Override
    public String saveToString()
    {
        String firstRef = m_startReference.saveToString();
        String secondRef = m_endReference.saveToString();

        // Each saved bound is cut after its first dot, so bounds saved as "abc.3" and "abc.7" give
        // "abc.3-7", using the start's data type name.
        firstRef = firstRef.substring(firstRef.indexOf('.') + 1);
        secondRef = secondRef.substring(secondRef.indexOf('.') + 1);

        return m_startReference.getDataType().getName() + "." + firstRef + "-" + secondRef;
    }

    @Override
    public boolean equals(Object obj)
    {
        // Equality depends on the class and both bounds, not on the string held by the base class.
        return (this == obj) || ((obj != null) && (getClass().equals(obj.getClass())) && (Objects.equal(m_startReference, ((JavaStandardReferenceRange) obj).m_startReference)) && (Objects.equal(m_endReference, ((JavaStandardReferenceRange) obj).m_endReference)));
    }

    @Override
    public int hashCode()
    {
        int startHash = m_startReference == null ? 0 : m_startReference.hashCode();
        int endHash = m_endReference == null ? 0 : m_endReference.hashCode();
        return HashCodeUtility.combineHashCodes(startHash, endHash);
    }

    static JavaStandardReferenceRange create(JavaStandardDataTypeReference start, JavaStandardDataTypeReference end) throws IllegalArgumentException
    {
        if ((start == null) || (end == null))
        {
            StringBuilder sb = new StringBuilder();
            sb.append("Invalid range: start = ");
            sb.append(DataTypeUtility.toDebugString(start));
            sb.append(", end = ");
            sb.append(DataTypeUtility.toDebugString(end));
            throw new IllegalArgumentException(sb.toString());
        }

        return new JavaStandardReferenceRange(start, end);
    }

    protected JavaStandardReferenceRange(JavaStandardDataTypeReference start, JavaStandardDataTypeReference end)
    {
        // The super call reads start before any check, so start must be non-null; create ensures
        // this, and end is checked below.
        super(start.getDataType(), start.getReference());

        if (end == null)
        {
            throw new IllegalArgumentException("end");
        }

        m_startReference = start;
        m_endReference = end;
    }
}
