/*
 * Holds a reference of a standard data type as one string, made of the data type name, a dot and
 * the given text, and bases saving, equality and hashing on that string alone.
 */
package com.solvolio.datatypes;

import com.google.common.base.Objects;

public class JavaStandardDataTypeReference extends JavaDataTypeReference
{
    private final JavaStandardDataType m_dataType;
    private final String m_reference;

    @Override
    public JavaStandardDataType getDataType()
    {
        return m_dataType;
    }

    @Override
    public String saveToString()
    {
        return m_reference;
    }

    public String getReference()
    {
        return m_reference;
    }

    @SuppressWarnings({"EqualsWhichDoesntCheckParameterClass", "ConstantConditions"})
    @Override
    public boolean equals(Object obj)
    {
        // Two references of the same class are equal when their stored strings match, whatever
        // data type object each holds.
        return (this == obj) || ((obj != null) && (getClass().equals(obj.getClass())) && (Objects.equal(m_reference, ((JavaStandardDataTypeReference) obj).m_reference)));
    }

    @Override
    public int hashCode()
    {
        return m_reference.hashCode();
    }

    protected JavaStandardDataTypeReference(JavaStandardDataType dataType, String reference)
    {
        super(dataType);

        m_dataType = dataType;
        m_reference = dataType.getName() + "." + reference;
    }
}
