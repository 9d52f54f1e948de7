/*
 * Holds a note's content as one rich text string. The Builder sets that string, and build passes
 * it to the constructor, null if never set, with no parsing or validation of the markup.
 */
package com.lansavio.notesapi.v1.models;

/**
 * Defines a note content DTO.
 */
public class NoteContentDto {
    private String m_richText;

    public NoteContentDto(String richText) {
        m_richText = richText;
    }

    public String getRichText() {
        return m_richText;
    }

    public static class Builder {

        private String m_richText = null;

        public String getRichText() {
            return m_richText;
        }

        public void setRichText(String value) {
            m_richText = value;
        }

        public NoteContentDto build() {
            return new NoteContentDto(getRichText());
        }
    }
}
