/*
 * Reference anchor holding one raw String, stored as given with no parsing or validation here; the
 * Builder's build passes it straight to the constructor.
 */
package com.lansavio.notesapi.v1.models;

/**
 * Anchor to reference.
 */
public class NoteAnchorReferenceDto
{
    public NoteAnchorReferenceDto(String raw)
    {
        m_raw = raw;
    }

    private String m_raw;

    /**
     * Reference text to parse.
     */
    public String getRaw() { return m_raw; }

    public static class Builder
    {
        private String m_raw = null;

        public String getRaw() { return m_raw; }
        public void setRaw(String raw) { m_raw = raw; }

        public NoteAnchorReferenceDto build()
        {
            return new NoteAnchorReferenceDto(
                getRaw());
        }
    }
}
