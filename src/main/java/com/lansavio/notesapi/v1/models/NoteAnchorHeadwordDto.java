/*
 * Headword anchor pairing the headword text with its language, both plain Strings; it fills the
 * headword slot of NoteAnchorDto.
 */
package com.lansavio.notesapi.v1.models;

/**
 * Anchor to headword.
 */
public class NoteAnchorHeadwordDto
{
    public NoteAnchorHeadwordDto(String text, String language)
    {
        m_text = text;
        m_language = language;
    }

    private String m_text;
    private String m_language;

    /**
     * Headword text.
     */
    public String getText() { return m_text; }
    /**
     * Headword language.
     */
    public String getLanguage() { return m_language; }

    public static class Builder
    {
        private String m_text = null;
        private String m_language = null;

        public String getText() { return m_text; }
        public void setText(String text) { m_text = text; }
        public String getLanguage() { return m_language; }
        public void setLanguage(String language) { m_language = language; }

        /**
         * Passes text then language; both are String, so swapping them here or in the constructor
         * compiles and silently mixes up the two values.
         */
        public NoteAnchorHeadwordDto build()
        {
            return new NoteAnchorHeadwordDto(
                getText(),
                getLanguage());
        }
    }
}
