/*
 * Marks where a note search begins paging, by note key, by note id, or by both. The Builder stores
 * each value through its setter, and build passes them to the constructor in key-then-id order.
 * The result is a value with getters only.
 */
package com.lansavio.notesapi.v1.models;

public class FindNotesStartDto {

    /**
     * The note key to start paging from.
     */
    private String m_noteKey;
    /**
     * The note id to start paging from.
     */
    private String m_noteId;

    /**
     * Both parameters are String, so swapping the arguments compiles, and a key would then be read
     * back as an id. Neither value is checked, so both may be null.
     */
    public FindNotesStartDto(String noteKey, String noteId) {
        m_noteKey = noteKey;
        m_noteId = noteId;
    }

    public String getNoteKey() {
        return m_noteKey;
    }

    public String getNoteId() {
        return m_noteId;
    }

    public static class Builder {

        private String m_noteKey = null;
        private String m_noteId = null;

        public String getNoteKey() {
            return m_noteKey;
        }

        public void setNoteKey(String noteKey) {
            m_noteKey = noteKey;
        }

        public String getNoteId() {
            return m_noteId;
        }

        public void setNoteId(String noteId) {
            m_noteId = noteId;
        }

        public FindNotesStartDto build() {
            return new FindNotesStartDto(getNoteKey(), getNoteId());
        }
    }
}
