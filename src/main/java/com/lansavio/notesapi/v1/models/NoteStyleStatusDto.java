/*
 * Pairs a note style with a note count in an object fixed at construction; the nested Builder
 * gathers the two values through setters, and build() passes them to the constructor, null where
 * unset.
 */
package com.lansavio.notesapi.v1.models;

public class NoteStyleStatusDto {
  private NoteStyleDto m_style;
  /**
   * Boxed Integer, so a missing count stays null rather than becoming 0.
   */
  private Integer m_noteCount;

  public NoteStyleStatusDto(NoteStyleDto style, Integer noteCount) {
    m_style = style;
    m_noteCount = noteCount;
  }

  public NoteStyleDto getStyle() {
    return m_style;
  }

  public Integer getNoteCount() {
    return m_noteCount;
  }

  public static class Builder {
    private NoteStyleDto m_style = null;

    public NoteStyleDto getStyle() {
      return this.m_style;
    }

    public void setStyle(NoteStyleDto style) {
      this.m_style = style;
    }

    private Integer m_noteCount = null;

    public Integer getNoteCount() {
      return this.m_noteCount;
    }

    public void setNoteCount(Integer noteCount) {
      this.m_noteCount = noteCount;
    }

    public NoteStyleStatusDto build() {
      return new NoteStyleStatusDto(
        this.getStyle(),
        this.getNoteCount()
      );
    }
  }
}
