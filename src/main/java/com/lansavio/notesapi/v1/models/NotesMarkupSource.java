/*
 * Enumerates four markup source kinds as JSON strings; getValue supplies the serialized form and
 * fromValue maps a string back by exact, case-sensitive comparison, so "TextRange" yields null
 * while "textRange" yields TEXTRANGE.
 */
package com.lansavio.notesapi.v1.models;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * Kind of content selection behind a markup.
 **/
public enum NotesMarkupSource {
  TEXTRANGE("textRange"),
  REFERENCE("reference"),
  HEADWORD("headword"),
  CORRESPONDING("corresponding");

  private String m_value;

  NotesMarkupSource(String value) {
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
  public static NotesMarkupSource fromValue(String text) {
    for (NotesMarkupSource source : NotesMarkupSource.values()) {
      if (String.valueOf(source).equals(text)) {
        return source;
      }
    }
    return null;
  }
}
