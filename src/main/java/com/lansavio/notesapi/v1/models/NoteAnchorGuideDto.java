/*
 * Guide anchor holding a section name and an Object info value whose shape the code leaves open;
 * set through the constructor or the Builder, then read only.
 */
package com.lansavio.notesapi.v1.models;

/**
 * Anchor to a guide item.
 */
public class NoteAnchorGuideDto
{
    public NoteAnchorGuideDto(String section, Object info)
    {
        m_section = section;
        m_info = info;
    }

    private String m_section;
    private Object m_info;

    /**
     * Name of guide section.
     */
    public String getSection() { return m_section; }
    /**
     * Guide-specific info.
     */
    public Object getInfo() { return m_info; }

    public static class Builder
    {
        private String m_section = null;
        private Object m_info = null;

        public String getSection() { return m_section; }
        public void setSection(String section) { m_section = section; }
        public Object getInfo() { return m_info; }
        public void setInfo(Object info) { m_info = info; }

        /**
         * Passes section then info; because info is Object, any value, including null, is accepted
         * without checks.
         */
        public NoteAnchorGuideDto build()
        {
            return new NoteAnchorGuideDto(
                getSection(),
                getInfo());
        }
    }
}
