package com.solvolio.datatypes;

import java.util.Locale;

/// <summary>
/// Base data type class for data types that are not otherwise specialized by other classes.
/// </summary>
/// <remarks>All DataType classes that do not have a specialized base class should derive from this class.</remarks>
public class JavaStandardDataType extends JavaDataType
{
    private final boolean m_isGeneric;
    private final boolean m_isHidden;
    private final boolean m_isVersified;

    @Override
    public boolean isGeneric()
    {
        return m_isGeneric;
    }

    @Override
    public boolean isHidden()
    {
        return m_isHidden;
    }

    @Override
    public boolean isVersified()
    {
        return m_isVersified;
    }

    /// <summary>
    /// Constructs a new instance of the StandardDataType class.
    /// </summary>
    /// <param name="name">The data type's short name.</param>
    JavaStandardDataType(String name, boolean isGeneric, boolean isHidden, boolean isVersified)
    {
        super(name);
        m_isGeneric = isGeneric;
        m_isHidden = isHidden;
        m_isVersified = isVersified;
    }

    /**
     * Takes everything after the first dot as the reference body; "x.5" gives "5", while "x." and
     * a string with no dot are both rejected.
     */
    @Override
    protected JavaDataTypeReference loadReferenceCore(String reference)
    {

        int firstDot = reference.indexOf('.');
        // firstDot <= length - 2 makes sure at least one character follows the dot.
        if ((firstDot != -1) && (firstDot <= (reference.length() - 2)))
        {
            // The reference constructor adds the data type name back in front, so the body is
            // stored as "<name>.<body>".
            return new JavaStandardDataTypeReference(this, reference.substring(firstDot + 1));
        }
        else
        {
            throw new IllegalArgumentException("Invalid reference");
        }
    }

    @Override
    protected JavaDataTypeReference createRangeCore(JavaDataTypeReference start, JavaDataTypeReference end)
    {
        // Both bounds must be JavaStandardDataTypeReference instances, or the casts throw
        // ClassCastException.
        return JavaStandardReferenceRange.create((JavaStandardDataTypeReference) start, (JavaStandardDataTypeReference) end);
    }

    protected JavaDataTypeFormatInfo createFormatInfoCore(Locale locale)
    {
        return new JavaStandardDataTypeFormatInfo(this, locale);
    }
}
