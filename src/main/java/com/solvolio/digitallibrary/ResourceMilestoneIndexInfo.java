/*
 * Stores a data type, a language and a priority for a resource milestone index; all three are set
 * once in the constructor and only read through getters.
 */
package com.solvolio.digitallibrary;

public final class ResourceMilestoneIndexInfo {
    //================================ Fields ================================

    final String m_dataType;
    final String m_language;
    final int m_priority;

    //================================ Constructors ================================

    public ResourceMilestoneIndexInfo(String dataType, String language, int priority)
    {
        m_dataType = dataType;
        m_language = language;
        m_priority = priority;
    }

    //================================ Public Methods ================================

    public String getDataType()
    {
        return m_dataType;
    }

    public String getLanguage()
    {
        return m_language;
    }

    public int getPriority()
    {
        return m_priority;
    }
}
