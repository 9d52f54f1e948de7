/*
 * Lists the notebook orderings (by creation or modification time in either direction, or by title)
 * as JSON strings; fromValue matches a string exactly against each constant's value and returns
 * null when nothing matches.
 */
package com.lansavio.notesapi.v1.models;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum NotebookSort {
  CREATEDDESC("createdDesc"),
  CREATEDASC("createdAsc"),
  MODIFIEDDESC("modifiedDesc"),
  MODIFIEDASC("modifiedAsc"),
  TITLE("title");

  private String m_value;

  NotebookSort(String value) {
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
  public static NotebookSort fromValue(String text) {
    for (NotebookSort sort : NotebookSort.values()) {
      if (String.valueOf(sort).equals(text)) {
        return sort;
      }
    }
    return null;
  }
}
