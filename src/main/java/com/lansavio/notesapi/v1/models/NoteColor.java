/*
 * Lists thirty-two note colors, eight hues each in dark, normal, light and pale shades, and ties
 * each one to a camelCase string. Jackson writes a color as that string through getValue and reads
 * it back through fromValue.
 */
package com.lansavio.notesapi.v1.models;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * Defines a note color.
 */
public enum NoteColor {

    DARKGRAY ("darkGray"),
    GRAY ("gray"),
    LIGHTGRAY ("lightGray"),
    PALEGRAY ("paleGray"),

    DARKRED ("darkRed"),
    RED ("red"),
    LIGHTRED ("lightRed"),
    PALERED ("paleRed"),

    DARKORANGE ("darkOrange"),
    ORANGE ("orange"),
    LIGHTORANGE ("lightOrange"),
    PALEORANGE ("paleOrange"),

    DARKYELLOW ("darkYellow"),
    YELLOW ("yellow"),
    LIGHTYELLOW ("lightYellow"),
    PALEYELLOW ("paleYellow"),

    DARKGREEN ("darkGreen"),
    GREEN ("green"),
    LIGHTGREEN ("lightGreen"),
    PALEGREEN ("paleGreen"),

    DARKBLUE ("darkBlue"),
    BLUE ("blue"),
    LIGHTBLUE ("lightBlue"),
    PALEBLUE ("paleBlue"),

    DARKPURPLE ("darkPurple"),
    PURPLE ("purple"),
    LIGHTPURPLE ("lightPurple"),
    PALEPURPLE ("palePurple"),

    DARKVIOLET ("darkViolet"),
    VIOLET ("violet"),
    LIGHTVIOLET ("lightViolet"),
    PALEVIOLET ("paleViolet");

    private String m_value;

    /**
     * Internal constructor.
     */
    NoteColor(String value) {
        m_value = value;
    }

    @JsonValue
    public String getValue() {
        return m_value;
    }

    @Override
    public String toString() {
        // Returns the wire string, not the constant name; for example, LIGHTBLUE gives lightBlue,
        // and fromValue relies on this to match input.
        return String.valueOf(m_value);
    }

    @JsonCreator
    public static NoteColor fromValue(String text) {
        for (NoteColor color : NoteColor.values()) {
            if (String.valueOf(color).equals(text)) {
                return color;
            }
        }
        return null;
    }
}
