/*
 * Holds one NoteAnchorTextRangeSettingsDto that cannot be changed after construction, since the
 * class has no setter. The nested Builder collects the value through a setter, and build passes it
 * to the constructor, null if it was never set.
 */
package com.lansavio.notesapi.v1.models;

/**
 * Defines an anchor settings DTO.
 */
public class NoteAnchorSettingsDto {

    private NoteAnchorTextRangeSettingsDto m_textRange;

    public NoteAnchorSettingsDto(NoteAnchorTextRangeSettingsDto textRange) {
        m_textRange = textRange;
    }

    public NoteAnchorTextRangeSettingsDto getTextRange() {
        return m_textRange;
    }

    public static class Builder {

        private NoteAnchorTextRangeSettingsDto m_textRange = null;

        public NoteAnchorTextRangeSettingsDto getTextRange() {
            return m_textRange;
        }

        public void setTextRange(NoteAnchorTextRangeSettingsDto value) {
            m_textRange = value;
        }

        public NoteAnchorSettingsDto build() {
            return new NoteAnchorSettingsDto(getTextRange());
        }
    }
}
