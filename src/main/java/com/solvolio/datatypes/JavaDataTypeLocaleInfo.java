/*
 * Base class for locale-specific info that only stores the Locale given at construction.
 */
package com.solvolio.datatypes;

import java.util.Locale;

public abstract class JavaDataTypeLocaleInfo
{
    private final Locale m_locale;

    public JavaDataTypeLocaleInfo(Locale locale)
    {
        m_locale = locale;
    }

    /**
     * @return the Locale
     */
    public Locale getLocale()
    {
        return m_locale;
    }
}
