/*
 * Wraps a plain tag together with an untyped extra payload, both stored as given; the Builder's
 * build() forwards whatever its setters last received, null by default.
 */
package com.lansavio.notesapi.v1.models;

public class NoteTagDto {
  private NoteTagPlainDto m_plain;
  /**
   * Declared as Object, so callers must check its runtime type before casting it.
   */
  private Object m_extra;

  public NoteTagDto(NoteTagPlainDto plain, Object extra) {
    m_plain = plain;
    m_extra = extra;
  }

  public NoteTagPlainDto getPlain() {
    return m_plain;
  }

  public Object getExtra() {
    return m_extra;
  }

  public static class Builder {
    private NoteTagPlainDto m_plain = null;

    public NoteTagPlainDto getPlain() {
      return this.m_plain;
    }

    public void setPlain(NoteTagPlainDto plain) {
      this.m_plain = plain;
    }

    private Object m_extra = null;

    public Object getExtra() {
      return this.m_extra;
    }

    public void setExtra(Object extra) {
      this.m_extra = extra;
    }

    public NoteTagDto build() {
      return new NoteTagDto(
        this.getPlain(),
        this.getExtra()
      );
    }
  }
}
