/*
 * Holds display and matching data for one Bible book: its canonical number, whether it has a
 * single chapter, a case-insensitive title regex, and short, medium and long titles. Each title
 * getter falls back to the default title when its own title is null or empty. The regex is
 * compiled on first request and cached in m_titlePattern.
 */
package com.solvolio.datatypes;

import com.google.common.base.Strings;

import java.util.regex.Pattern;

public final class JavaBibleBookInfo implements IBibleBookFormatInfo
{
    private final String m_defaultTitle;
    private final String m_shortTitle;
    private final String m_mediumTitle;
    private final String m_longTitle;
    private final String m_titlePatternString;
    private final int m_canonicalNumber;
    private final boolean m_singleChapter;

    private Pattern m_titlePattern;

    public JavaBibleBookInfo(int canonicalNumber, boolean singleChapter, String titlePattern, String shortTitle,
                             String mediumTitle, String longTitle, String defaultTitle)
    {
        m_canonicalNumber = canonicalNumber;
        m_singleChapter = singleChapter;
        m_titlePatternString = titlePattern;
        m_shortTitle = shortTitle;
        m_mediumTitle = mediumTitle;
        m_longTitle = longTitle;
        m_defaultTitle = defaultTitle;
    }

    public int getCanonicalNumber()
    {
        return m_canonicalNumber;
    }

    public boolean isSingleChapter()
    {
        return m_singleChapter;
    }

    public Pattern getTitlePattern()
    {
        if(m_titlePattern == null)
        {
            // A null pattern string throws here, on first use rather than at construction.
            m_titlePattern = Pattern.compile(m_titlePatternString, Pattern.CASE_INSENSITIVE);
        }

        return m_titlePattern;
    }

    @Override
    public String getShortTitle()
    {
        // Example: a short title of "" with a default of "Genesis" returns "Genesis".
        return !Strings.isNullOrEmpty(m_shortTitle) ? m_shortTitle : m_defaultTitle;
    }

    public String getMediumTitle()
    {
        return !Strings.isNullOrEmpty(m_mediumTitle) ? m_mediumTitle : m_defaultTitle;
    }

    @Override
    public String getLongTitle()
    {
        return !Strings.isNullOrEmpty(m_longTitle) ? m_longTitle : m_defaultTitle;
    }
}
