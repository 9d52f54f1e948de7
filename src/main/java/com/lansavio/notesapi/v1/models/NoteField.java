/*
 * Enumerates the note fields a request can name, each constant carrying its camel-case wire
 * string; Jackson writes a constant as that string through getValue and reads it back through
 * fromValue.
 */
package com.lansavio.notesapi.v1.models;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * A note field.
 */
public enum NoteField {

    ID("id"),
    REVISION("revision"),
    CREATED("created"),
    MODIFIED("modified"),
    CREATEDBY("createdBy"),
    MODIFIEDBY("modifiedBy"),
    ISTRASHED("isTrashed"),
    ISDELETED("isDeleted"),
    NOTEKIND("noteKind"),
    CONTENT("content"),
    STYLE("style"),
    ANCHORS("anchors"),
    TAGS("tags"),
    PLACEMENT("placement"),
    LABELS("labels"),
    IMPORTID("importId"),
    CLIPPING("clipping"),
    ROLE("role"),
    ANCHORINDEX("anchorIndex");

    private String m_value;

    private NoteField(String value) {
        m_value = value;
    }

    @JsonValue
    public String getValue() {
        return m_value;
    }

    @Override
    public String toString() {
        return String.valueOf(m_value);
    }

    @JsonCreator
    public static NoteField fromValue(String text) {
        // Scans the constants in declaration order and compares wire strings case-sensitively:
        // fromValue("isTrashed") gives ISTRASHED, while "ISTRASHED", an unknown string or null all
        // fall through to null.
        for (NoteField field : NoteField.values()) {
          if (String.valueOf(field).equals(text)) {
            return field;
          }
        }
        return null;
    }
}
