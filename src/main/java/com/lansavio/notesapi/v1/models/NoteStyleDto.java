/*
 * Carries the display style of a note (an indicator, a color, a highlight and a free-form markup
 * style string) in an object whose four fields are set once by the constructor and only read
 * afterwards. The nested Builder collects the same four values through setters, each starting as
 * null. Its build() hands them to the constructor in declaration order, so any value left unset
 * reaches the result as null.
 */
package com.lansavio.notesapi.v1.models;

public class NoteStyleDto {
  private NoteIndicator m_indicator;
  private NoteColor m_color;
  private NoteHighlight m_highlight;
  private String m_markupStyle;

  public NoteStyleDto(NoteIndicator indicator, NoteColor color, NoteHighlight highlight, String markupStyle) {
    m_indicator = indicator;
    m_color = color;
    m_highlight = highlight;
    m_markupStyle = markupStyle;
  }

  /**
   * Note indicator style.
   **/
  public NoteIndicator getIndicator() {
    return m_indicator;
  }

  /**
   * Note color.
   **/
  public NoteColor getColor() {
    return m_color;
  }

  /**
   * Note highlight style.
   **/
  public NoteHighlight getHighlight() {
    return m_highlight;
  }

  /**
   * Note markup style.
   **/
  public String getMarkupStyle() {
    return m_markupStyle;
  }

  /**
   * Setters may be called in any order and more than once, and only the last value set for each
   * field is used.
   */
  public static class Builder {
    private NoteIndicator m_indicator = null;

    public NoteIndicator getIndicator() {
      return this.m_indicator;
    }

    public void setIndicator(NoteIndicator indicator) {
      this.m_indicator = indicator;
    }

    private NoteColor m_color = null;

    public NoteColor getColor() {
      return this.m_color;
    }

    public void setColor(NoteColor color) {
      this.m_color = color;
    }

    private NoteHighlight m_highlight = null;

    public NoteHighlight getHighlight() {
      return this.m_highlight;
    }

    public void setHighlight(NoteHighlight highlight) {
      this.m_highlight = highlight;
    }

    private String m_markupStyle = null;

    public String getMarkupStyle() {
      return this.m_markupStyle;
    }

    public void setMarkupStyle(String markupStyle) {
      this.m_markupStyle = markupStyle;
    }

    /**
     * Creates a new object from the current values on every call, so the Builder can be changed
     * and reused afterwards without affecting objects already built.
     */
    public NoteStyleDto build() {
      return new NoteStyleDto(
        this.getIndicator(),
        this.getColor(),
        this.getHighlight(),
        this.getMarkupStyle()
      );
    }
  }
}
