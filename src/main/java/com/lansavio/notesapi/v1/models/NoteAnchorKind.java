/*
 * Enum of anchor kinds whose Jackson form is the string each constant carries, such as "textRange"
 * for TEXTRANGE, written by getValue and read by fromValue.
 */
package com.lansavio.notesapi.v1.models;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum NoteAnchorKind
{
    UNANCHORED("unanchored"), REFERENCE("reference"), HEADWORD("headword"), TEXTRANGE("textRange"), WORKFLOW("workflow"), GUIDE("guide");

    private String m_value;

    private NoteAnchorKind(String value)
    {
        m_value = value;
    }

    @JsonValue
    public String getValue() { return m_value; }

    @Override public String toString()
    {
        return String.valueOf(m_value);
    }

    /**
     * Matches text against each constant's toString value, so fromValue("textRange") returns
     * TEXTRANGE, while "TEXTRANGE" or an unknown string returns null instead of throwing.
     */
    @JsonCreator
    public static NoteAnchorKind fromValue(String text)
    {
        for (NoteAnchorKind v : values())
        {
            if (String.valueOf(v).equals(text))
                return v;
        }
        return null;
    }
}
