/*
 * Holds two optional Boolean switches, targetFields and referenceField, which
 * NoteAnchorSettingsDto uses as its text range settings. Because they are boxed, each has three
 * states: true, false, or null when the Builder setter was never called or was given null.
 */
package com.lansavio.notesapi.v1.models;

/**
 * Defines an anchor text range settings DTO.
 */
public class NoteAnchorTextRangeSettingsDto {

    private Boolean m_targetFields;
    private Boolean m_referenceField;

    /**
     * Both arguments are Boolean, so the caller must keep the order targetFields then
     * referenceField; auto-unboxing either one throws NullPointerException when it is null.
     */
    public NoteAnchorTextRangeSettingsDto(Boolean targetFields, Boolean referenceField) {
        m_targetFields = targetFields;
        m_referenceField = referenceField;
    }

    public Boolean getTargetFields() {
        return m_targetFields;
    }

    public Boolean getReferenceField() {
        return m_referenceField;
    }

    public static class Builder {

        private Boolean m_targetFields = null;
        private Boolean m_referenceField = null;

        public Boolean getTargetFields() {
            return m_targetFields;
        }

        public void setTargetFields(Boolean value) {
            m_targetFields = value;
        }

        public Boolean getReferenceField() {
            return m_referenceField;
        }

        public void setReferenceField(Boolean value) {
            m_referenceField = value;
        }

        public NoteAnchorTextRangeSettingsDto build() {
            return new NoteAnchorTextRangeSettingsDto(getTargetFields(), getReferenceField());
        }
    }
}
