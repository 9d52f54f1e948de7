/*
 * Request for notes by id, with NoteField values and anchor settings of the same types that
 * GetNotesMarkupRequestDto uses; values are set at construction and only read afterwards.
 */
package com.lansavio.notesapi.v1.models;

import java.util.List;

public class GetNotesRequestDto
{
    /**
     * Keeps the passed lists by reference, so later changes to the caller's lists show through the
     * getters.
     */
    public GetNotesRequestDto(List<String> ids, List<NoteField> noteFields, NoteAnchorSettingsDto anchorSettings)
    {
        m_ids = ids;
        m_noteFields = noteFields;
        m_anchorSettings = anchorSettings;
    }

    private List<String> m_ids;
    private List<NoteField> m_noteFields;
    private NoteAnchorSettingsDto m_anchorSettings;

    public List<String> getIds() { return m_ids; }
    public List<NoteField> getNoteFields() { return m_noteFields; }
    public NoteAnchorSettingsDto getAnchorSettings() { return m_anchorSettings; }

    public static class Builder
    {
        private List<String> m_ids = null;
        private List<NoteField> m_noteFields = null;
        private NoteAnchorSettingsDto m_anchorSettings = null;

        public List<String> getIds() { return m_ids; }
        public void setIds(List<String> ids) { m_ids = ids; }
        public List<NoteField> getNoteFields() { return m_noteFields; }
        public void setNoteFields(List<NoteField> noteFields) { m_noteFields = noteFields; }
        public NoteAnchorSettingsDto getAnchorSettings() { return m_anchorSettings; }
        public void setAnchorSettings(NoteAnchorSettingsDto anchorSettings) { m_anchorSettings = anchorSettings; }

        /**
         * Calls the constructor with ids, note fields and anchor settings in that order; any value
         * left unset becomes null.
         */
        public GetNotesRequestDto build()
        {
            return new GetNotesRequestDto(
                getIds(),
                getNoteFields(),
                getAnchorSettings());
        }
    }
}
