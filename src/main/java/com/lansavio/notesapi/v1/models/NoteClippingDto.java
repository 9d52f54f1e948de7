/*
 * Holds a title and an excerpt, both as rich text strings, for a note clipping; NoteDto refers to
 * it through its clipping field.
 */
package com.lansavio.notesapi.v1.models;

/**
 * Defines a note clipping DTO.
 */
public class NoteClippingDto {

    private String m_titleRichText;
    private String m_excerptRichText;

    /**
     * The order is title then excerpt; both are Strings, so swapping them compiles but puts each
     * value in the wrong field.
     */
    public NoteClippingDto(String titleRichText, String excerptRichText) {
        m_titleRichText = titleRichText;
        m_excerptRichText = excerptRichText;
    }

    public String getTitleRichText() {
        return m_titleRichText;
    }

    public String getExcerptRichText() {
        return m_excerptRichText;
    }

    public static class Builder {

        private String m_titleRichText = null;
        private String m_excerptRichText = null;

        public String getTitleRichText() {
            return m_titleRichText;
        }

        public void setTitleRichText(String value) {
            m_titleRichText = value;
        }

        public String getExcerptRichText() {
            return m_excerptRichText;
        }

        public void setExcerptRichText(String value) {
            m_excerptRichText = value;
        }

        /**
         * Passes the two stored strings, null when unset, without checking their markup.
         */
        public NoteClippingDto build() {
            return new NoteClippingDto(getTitleRichText(), getExcerptRichText());
        }
    }
}
