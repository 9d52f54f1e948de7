/*
 * Describes a markup span tied to a note: a starting offset and length, the note's id, and a
 * NotesMarkupOverflow value. The four values are fixed at construction. The nested Builder gathers
 * them through setters, each null until set, and build() passes them on in constructor order.
 * Offset and length are stored as given, with no range checks.
 */
package com.lansavio.notesapi.v1.models;

public class NotesMarkupDto {
  private Integer m_offset;
  private Integer m_length;
  private String m_noteId;
  /**
   * Left unset or given an unrecognized JSON string, this is null, since
   * NotesMarkupOverflow.fromValue returns null on no match.
   */
  private NotesMarkupOverflow m_overflow;

  public NotesMarkupDto(Integer offset, Integer length, String noteId, NotesMarkupOverflow overflow) {
    m_offset = offset;
    m_length = length;
    m_noteId = noteId;
    m_overflow = overflow;
  }

  public Integer getOffset() {
    return m_offset;
  }

  public Integer getLength() {
    return m_length;
  }

  public String getNoteId() {
    return m_noteId;
  }

  public NotesMarkupOverflow getOverflow() {
    return m_overflow;
  }

  public static class Builder {
    private Integer m_offset = null;

    public Integer getOffset() {
      return this.m_offset;
    }

    public void setOffset(Integer offset) {
      this.m_offset = offset;
    }

    private Integer m_length = null;

    public Integer getLength() {
      return this.m_length;
    }

    public void setLength(Integer length) {
      this.m_length = length;
    }

    private String m_noteId = null;

    public String getNoteId() {
      return this.m_noteId;
    }

    public void setNoteId(String noteId) {
      this.m_noteId = noteId;
    }

    private NotesMarkupOverflow m_overflow = null;

    public NotesMarkupOverflow getOverflow() {
      return this.m_overflow;
    }

    public void setOverflow(NotesMarkupOverflow overflow) {
      this.m_overflow = overflow;
    }

    public NotesMarkupDto build() {
      return new NotesMarkupDto(
        this.getOffset(),
        this.getLength(),
        this.getNoteId(),
        this.getOverflow()
      );
    }
  }
}
