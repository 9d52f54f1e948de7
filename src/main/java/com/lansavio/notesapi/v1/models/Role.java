/*
 * Maps the four notebook roles to JSON strings; fromValue scans values() in declaration order and
 * returns the first constant whose value equals the input exactly, or null when none does.
 */
package com.lansavio.notesapi.v1.models;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * Notebook role.
 **/
public enum Role {
  NONE("none"),
  OWNER("owner"),
  EDITOR("editor"),
  VIEWER("viewer");

  private String m_value;

  Role(String value) {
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
  public static Role fromValue(String text) {
    for (Role role : Role.values()) {
      if (String.valueOf(role).equals(text)) {
        return role;
      }
    }
    return null;
  }
}
