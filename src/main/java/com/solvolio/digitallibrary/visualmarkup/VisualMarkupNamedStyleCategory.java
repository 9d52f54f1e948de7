/*
 * Lists the style categories, each with a string resource for its display name.
 */
package com.solvolio.digitallibrary.visualmarkup;

import android.content.Context;

import com.solvolio.sharedresourcedisplay.R;

public enum VisualMarkupNamedStyleCategory {
  /**
   * Custom has no resource id, so asking for its localized name throws.
   */
  Custom(0) {
    @Override
    public String localizedName(Context context) {
      throw new IllegalStateException("Custom highlights should get their palette name from the " +
          "title property");
    }
  },
  SolidColor(R.string.note_solid_colors),
  Emphasis(R.string.note_emphasis_markup),
  Highlighter(R.string.note_highlight),
  Inductive(R.string.note_inductive);

  private final int m_resId;

  VisualMarkupNamedStyleCategory(int resId) {
    m_resId = resId;
  }

  public String localizedName(Context context) {
    return context.getString(m_resId);
  }

  /**
   * Returns a legacy name only for Inductive and null for every other category.
   */
  public String localizedLegacyName(Context context) {
    if (m_resId == R.string.note_inductive) {
      return context.getString(R.string.note_inductive_legacy);
    }

    return null;
  }
}
