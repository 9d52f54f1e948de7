/*
 * Enumerates the orderings a notes query can request, each constant tied to the camel-case string
 * Jackson writes through getValue and parses through fromValue.
 */
package com.lansavio.notesapi.v1.models;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * The sort order of the notes.
 */
public enum NoteSort {

    CREATEDDESC("createdDesc"),
    CREATEDASC("createdAsc"),
    MODIFIEDDESC("modifiedDesc"),
    MODIFIEDASC("modifiedAsc"),
    PLACEMENT("placement"),
    REFERENCE("reference"),
    TEXTRANGE("textRange");

    private String m_value;

    private NoteSort(String value) {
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
    public static NoteSort fromValue(String text) {
        // Case-sensitive exact match in declaration order: "modifiedAsc" yields MODIFIEDASC, but
        // "MODIFIEDASC", an unknown value or null yields null.
        for (NoteSort sort : NoteSort.values()) {
          if (String.valueOf(sort).equals(text)) {
            return sort;
          }
        }
        return null;
    }
}
