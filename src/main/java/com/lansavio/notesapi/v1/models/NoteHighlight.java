/*
 * Lists the highlight styles for anchored text, each mapped to a camel-case wire string that
 * Jackson writes through getValue and reads through fromValue.
 */
package com.lansavio.notesapi.v1.models;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * The highlight for text of a valid kind in the anchored content.
 */
public enum NoteHighlight {

    NONE("none"),
    CUSTOM("custom"),
    HIGHLIGHT("highlight"),
    GLOW("glow"),
    UNDERLINE("underline"),
    DOUBLEUNDERLINE("doubleUnderline");

    private String m_value;

    private NoteHighlight(String value) {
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
    public static NoteHighlight fromValue(String text) {
        // Matches the wire string case-sensitively: "doubleUnderline" yields DOUBLEUNDERLINE,
        // while the constant name "DOUBLEUNDERLINE" or an unknown value returns null.
        for (NoteHighlight highlight : NoteHighlight.values()) {
          if (String.valueOf(highlight).equals(text)) {
            return highlight;
          }
        }
        return null;
    }
}
