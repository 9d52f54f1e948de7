/*
 * Wraps a list of tags; the constructor and the Builder keep the very list reference they receive,
 * so later changes to that list show through getItems().
 */
package com.lansavio.notesapi.v1.models;

import java.util.List;

public class NoteTagsDto {
  private List<NoteTagDto> m_items;

  public NoteTagsDto(List<NoteTagDto> items) {
    m_items = items;
  }

  /**
   * Note tags.
   **/
  public List<NoteTagDto> getItems() {
    return m_items;
  }

  public static class Builder {
    private List<NoteTagDto> m_items = null;

    public List<NoteTagDto> getItems() {
      return this.m_items;
    }

    public void setItems(List<NoteTagDto> items) {
      this.m_items = items;
    }

    public NoteTagsDto build() {
      return new NoteTagsDto(
        this.getItems()
      );
    }
  }
}
