/*
 * Carries the seven values that place an anchor in a text range: resource and input identifiers, a
 * version, an offset and a length, a saved string and a nested lookup object. Every field is a
 * boxed number or a reference, so each may be null, and nothing here checks that the offset or
 * length is non-negative or fits the text. The nested Builder is mutable and reusable, and build
 * reads each getter at call time, so a later setter call affects only later builds.
 */
package com.lansavio.notesapi.v1.models;

/**
 * Defines an anchor text range DTO.
 */
public class NoteAnchorTextRangeDto {

    private String m_resourceId;
    private String m_version;
    private Integer m_offset;
    private Integer m_length;
    private String m_saved;
    private NoteAnchorTextRangeLookupDto m_lookup;
    private String m_inputId;

    /**
     * The parameters are positional and four of them are Strings (resourceId, version, saved,
     * inputId), so swapping two at a call site still compiles; the Builder avoids this by naming
     * each value.
     */
    public NoteAnchorTextRangeDto(
            String resourceId,
            String version,
            Integer offset,
            Integer length,
            String saved,
            NoteAnchorTextRangeLookupDto lookup,
            String inputId
    ) {
        m_resourceId = resourceId;
        m_version = version;
        m_offset = offset;
        m_length = length;
        m_saved = saved;
        m_lookup = lookup;
        m_inputId = inputId;
    }

    public String getResourceId() {
        return m_resourceId;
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

    public String getSaved() {
        return m_saved;
    }

    public NoteAnchorTextRangeLookupDto getLookup() {
        return m_lookup;
    }

    public String getInputId() {
        return m_inputId;
    }

    /**
     * Every value starts null; setters may be called in any order and any number of times, and the
     * last call wins.
     */
    public static class Builder {

        private String m_resourceId = null;
        private String m_version = null;
        private Integer m_offset = null;
        private Integer m_length = null;
        private String m_saved = null;
        private NoteAnchorTextRangeLookupDto m_lookup = null;
        private String m_inputId = null;

        public String getResourceId() {
            return m_resourceId;
        }

        public void setResourceId(String value) {
            m_resourceId = value;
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

        public String getSaved() {
            return m_saved;
        }

        public void setSaved(String value) {
            m_saved = value;
        }

        public NoteAnchorTextRangeLookupDto getLookup() {
            return m_lookup;
        }

        public void setLookup(NoteAnchorTextRangeLookupDto value) {
            m_lookup = value;
        }

        public String getInputId() {
            return m_inputId;
        }

        public void setInputId(String value) {
            m_inputId = value;
        }

        /**
         * Creates a new object from the current values, so two build calls with no setter change
         * in between give two distinct objects with equal contents; the lookup object is shared
         * between them, not copied.
         */
        public NoteAnchorTextRangeDto build() {
            return new NoteAnchorTextRangeDto(
                getResourceId(),
                getVersion(),
                getOffset(),
                getLength(),
                getSaved(),
                getLookup(),
                getInputId()
            );
        }
    }
}
