/*
 * Serves as the base for named markup styles, holding a category and a name. Subclasses supply the
 * title, style path and markup, and the preview defaults to ApplyMarkup.
 */
package com.solvolio.digitallibrary.visualmarkup;

import android.content.Context;

public abstract class VisualMarkupNamedStyle {
  private final VisualMarkupNamedStyleCategory m_category;
  private final String m_name;

  @Override
  public String toString() {
    return getClass().getName() + "[category=" + m_category + ", name=" + m_name + "]";
  }

  protected VisualMarkupNamedStyle(VisualMarkupNamedStyleCategory category, String name) {
    m_category = category;
    m_name = name;
  }

  public VisualMarkupNamedStyleCategory getCategory() {
    return m_category;
  }

  /**
   * VisualMarkupSystemStyle still returns this as its style path.
   */
  @Deprecated
  public String getName() {
    return m_name;
  }

  public abstract String getPlainTitle(Context context);

  public VisualMarkupPreview getMarkupPreview() {
    return VisualMarkupPreview.ApplyMarkup;
  }

  public abstract String getStylePath();

  public abstract ResourceMarkup getResourceMarkup();
}
