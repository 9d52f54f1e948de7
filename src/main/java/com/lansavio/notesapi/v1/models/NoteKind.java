/*
 * Names the four kinds of note, mapping each to the lower-case string Jackson reads through
 * fromValue and writes through getValue.
 */
package com.lansavio.notesapi.v1.models;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * Note kind.
 */
public enum NoteKind {

    NOTE("note"),
    HIGHLIGHT("highlight"),
    CLIPPING("clipping"),
    RESPONSE("response");

    private String m_value;

    private NoteKind(String value) {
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
    public static NoteKind fromValue(String text) {
        // Requires an exact match on the wire string; "Note", or any other unrecognized text,
        // returns null rather than throwing.
        for (NoteKind kind : NoteKind.values()) {
          if (String.valueOf(kind).equals(text)) {
            return kind;
          }
        }
        return null;
    }
}
