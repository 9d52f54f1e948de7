/*
 * Holds a single tag text fixed at construction; the nested Builder stores the text via setText,
 * and build() passes it on, null if never set.
 */
package com.lansavio.notesapi.v1.models;

/**
 * Represents a plain note tag.
 **/
public class NoteTagPlainDto {
  private String m_text;

  public NoteTagPlainDto(String text) {
    m_text = text;
  }

  /**
   * Tag text.
   **/
  public String getText() {
    return m_text;
  }

  public static class Builder {
    private String m_text = null;

    public String getText() {
      return this.m_text;
    }

    public void setText(String text) {
      this.m_text = text;
    }

    public NoteTagPlainDto build() {
      return new NoteTagPlainDto(
        this.getText()
      );
    }
  }
}
