/*
 * Holds a data type and a locale. parseReference throws IllegalStateException unless the data type
 * can parse, and otherwise delegates to parseReferenceCore, which returns null unless a subclass
 * overrides it. The title defaults to the data type's name.
 */
package com.solvolio.datatypes;

import java.util.Locale;

public abstract class JavaDataTypeFormatInfo
    implements IDataTypeFormatInfo
{
    private final JavaDataType m_dataType;
    private final Locale m_locale;

    public JavaDataTypeFormatInfo(JavaDataType dataType, Locale locale)
    {
        m_dataType = dataType;
        m_locale = locale;
    }

    @Override
    public JavaDataType getDataType()
    {
        return m_dataType;
    }

    @Override
    public final Locale getLocale()
    {
        return m_locale;
    }

    @Override
    public String getTitle()
    {
        return m_dataType.getName();
    }

    @Override
    public final IDataTypeReference parseReference(String input)
    {
        if (!getDataType().canParse())
            throw new IllegalStateException("Unable to parse reference");

        return parseReferenceCore(input);
    }

    protected JavaDataTypeReference parseReferenceCore(String input) {
        return null;
    }
}
