/*
 * Enumerates notebook property names as the strings Jackson writes and reads. getValue is the JSON
 * form, and fromValue maps an incoming string back by exact, case-sensitive comparison with each
 * constant's toString. It returns null instead of failing on an unknown or null text.
 */
package com.lansavio.notesapi.v1.models;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum NotebookField {
  ID("id"),
  REVISION("revision"),
  CREATED("created"),
  MODIFIED("modified"),
  CREATEDBY("createdBy"),
  MODIFIEDBY("modifiedBy"),
  ISTRASHED("isTrashed"),
  ISDELETED("isDeleted"),
  TITLE("title"),
  IMPORTID("importId"),
  NOTECOUNT("noteCount"),
  DOCUMENTID("documentId"),
  ROLE("role");

  private String m_value;

  NotebookField(String value) {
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
  public static NotebookField fromValue(String text) {
    for (NotebookField field : NotebookField.values()) {
      if (String.valueOf(field).equals(text)) {
        return field;
      }
    }
    return null;
  }
}
