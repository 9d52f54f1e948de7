/*
 * Holds an offset and length pair with no note id, in an object fixed at construction; the nested
 * Builder collects both through setters, null until set, and build() forwards them.
 */
package com.lansavio.notesapi.v1.models;

/**
 * Represents a text range without note attached.
 **/
public class NotesMarkupRangeDto {
  private Integer m_offset;
  /**
   * Boxed Integer, so either value may be null, and arithmetic such as offset + length would unbox
   * and throw NullPointerException when one is missing.
   */
  private Integer m_length;

  public NotesMarkupRangeDto(Integer offset, Integer length) {
    m_offset = offset;
    m_length = length;
  }

  /**
   * Markup range offset.
   **/
  public Integer getOffset() {
    return m_offset;
  }

  /**
   * Markup range length.
   **/
  public Integer getLength() {
    return m_length;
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

    public NotesMarkupRangeDto build() {
      return new NotesMarkupRangeDto(
        this.getOffset(),
        this.getLength()
      );
    }
  }
}
