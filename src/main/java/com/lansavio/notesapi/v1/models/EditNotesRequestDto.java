/*
 * Holds the input for editing a set of notes: the target ids, the operation, which NoteField
 * values to return, and the anchor settings. Its Builder gathers the four values through setters
 * in any order. build hands the same references to the constructor, after which the request
 * exposes only getters.
 */
package com.lansavio.notesapi.v1.models;

import java.util.List;

public class EditNotesRequestDto {

    private List<String> m_ids;
    private NoteOperationDto m_operation;
    private List<NoteField> m_noteFields;
    private NoteAnchorSettingsDto m_anchorSettings;

    /**
     * Arguments are kept as passed, without validation or defensive copies, so the ids list and
     * the field list remain shared with whoever supplied them.
     */
    public EditNotesRequestDto(List<String> ids, NoteOperationDto operation, List<NoteField> noteFields, 
        NoteAnchorSettingsDto anchorSettings) {
        m_ids = ids;
        m_operation = operation;
        m_noteFields = noteFields;
        m_anchorSettings = anchorSettings;
    }

    public List<String> getIds() {
        return m_ids;
    }

    public NoteOperationDto getOperation() {
        return m_operation;
    }

    public List<NoteField> getNoteFields() {
        return m_noteFields;
    }

    public NoteAnchorSettingsDto getAnchorSettings() {
        return m_anchorSettings;
    }

    public static class Builder {

        private List<String> m_ids = null;
        private NoteOperationDto m_operation = null;
        private List<NoteField> m_noteFields = null;
        private NoteAnchorSettingsDto m_anchorSettings = null;

        public List<String> getIds() {
            return m_ids;
        }

        public void setIds(List<String> ids) {
            m_ids = ids;
        }

        public NoteOperationDto getOperation() {
            return m_operation;
        }

        public void setOperation(NoteOperationDto operation) {
            m_operation = operation;
        }

        public List<NoteField> getNoteFields() {
            return m_noteFields;
        }

        public void setNoteFields(List<NoteField> noteFields) {
            m_noteFields = noteFields;
        }

        public NoteAnchorSettingsDto getAnchorSettings() {
            return m_anchorSettings;
        }

        public void setAnchorSettings(NoteAnchorSettingsDto anchorSettings) {
            m_anchorSettings = anchorSettings;
        }

        /**
         * Builder fields that were never set reach the request as null, and nothing in this class
         * rejects a missing or empty ids list.
         */
        public EditNotesRequestDto build() {
            return new EditNotesRequestDto(getIds(), getOperation(), getNoteFields(), getAnchorSettings());
        }
    }
}
