/*
 * Holds an identifier, a version, an offset and a length that together point, per the class
 * comment, at a text range in Wikipedia. No field is checked: the offset and length may be null,
 * negative or past the end of the text, and the id and version are kept as plain strings. The
 * Builder gathers the four values one setter at a time, and build hands them to the constructor in
 * the order id, version, offset, length.
 */
package com.lansavio.notesapi.v1.models;

/**
 * Defines an anchor text range reference to a Wikipedia text range DTO.
 */
public class NoteAnchorWikipediaDto {

    private String m_id;
    private String m_version;
    private Integer m_offset;
    private Integer m_length;

    public NoteAnchorWikipediaDto(String id, String version, Integer offset, Integer length) {
        m_id = id;
        m_version = version;
        m_offset = offset;
        m_length = length;
    }

    public String getId() {
        return m_id;
    }

    public String getVersion() {
        return m_version;
    }

    public Integer getOffset() {
        return m_offset;
    }

    public Integer getLength() {
        return m_length;
    }

    public static class Builder {

        private String m_id = null;
        private String m_version = null;
        private Integer m_offset = null;
        private Integer m_length = null;

        public String getId() {
            return m_id;
        }

        public void setId(String value) {
            m_id = value;
        }

        public String getVersion() {
            return m_version;
        }

        public void setVersion(String value) {
            m_version = value;
        }

        public Integer getOffset() {
            return m_offset;
        }

        public void setOffset(Integer value) {
            m_offset = value;
        }

        public Integer getLength() {
            return m_length;
        }

        public void setLength(Integer value) {
            m_length = value;
        }

        /**
         * Forwards the current values; any value that was never set stays null in the result.
         */
        public NoteAnchorWikipediaDto build() {
            return new NoteAnchorWikipediaDto(getId(), getVersion(), getOffset(), getLength());
        }
    }
}
