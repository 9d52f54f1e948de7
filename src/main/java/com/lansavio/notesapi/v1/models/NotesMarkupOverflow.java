/*
 * Names the four overflow cases (none, start, end, both) as JSON strings; Jackson writes getValue
 * and reads through fromValue, which compares exactly against each value and yields null for
 * anything else.
 */
package com.lansavio.notesapi.v1.models;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum NotesMarkupOverflow {
  NONE("none"),
  START("start"),
  END("end"),
  BOTH("both");

  private String m_value;

  NotesMarkupOverflow(String value) {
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
  public static NotesMarkupOverflow fromValue(String text) {
    for (NotesMarkupOverflow overflow : NotesMarkupOverflow.values()) {
      if (String.valueOf(overflow).equals(text)) {
        return overflow;
      }
    }
    return null;
  }
}
