/*
 * Holds a version, an offset, a length and a reference string for an anchor text range lookup, the
 * type that NoteAnchorTextRangeDto keeps in its lookup field. The values are stored as given with
 * no range or null checks, so a null offset or length means the value was not supplied. Objects
 * come from the four-argument constructor or from the mutable Builder, whose build forwards
 * whatever its setters last stored.
 */
package com.lansavio.notesapi.v1.models;

/**
 * Defines an anchor text range lookup DTO.
 */
public class NoteAnchorTextRangeLookupDto {

    private String m_version;
    private Integer m_offset;
    private Integer m_length;
    private String m_reference;

    /**
     * The argument order is version, offset, length, reference; the two Integers can be swapped
     * with each other, and so can the two Strings, without a compile error.
     */
    public NoteAnchorTextRangeLookupDto(String version, Integer offset, Integer length, String reference) {
        m_version = version;
        m_offset = offset;
        m_length = length;
        m_reference = reference;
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

    public String getReference() {
        return m_reference;
    }

    public static class Builder {

        private String m_version = null;
        private Integer m_offset = null;
        private Integer m_length = null;
        private String m_reference = null;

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

        public String getReference() {
            return m_reference;
        }

        public void setReference(String value) {
            m_reference = value;
        }

        public NoteAnchorTextRangeLookupDto build() {
            return new NoteAnchorTextRangeLookupDto(getVersion(), getOffset(), getLength(), getReference());
        }
    }
}
