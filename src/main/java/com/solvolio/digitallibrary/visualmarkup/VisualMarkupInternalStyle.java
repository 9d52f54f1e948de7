/*
 * Provides two internal styles, "____highlight" and "____noHighlight". Both are built with the
 * Custom category, and the two is-checks identify them by type and style path.
 */
package com.solvolio.digitallibrary.visualmarkup;

import android.graphics.Color;

import com.google.common.collect.Lists;
import com.solvolio.sharedresourcedisplay.R;
import com.solvolio.utility.android.ColorUtility;

import java.util.List;

public final class VisualMarkupInternalStyle extends VisualMarkupSystemStyle {
  public static final VisualMarkupInternalStyle HighlightWithColorStyleDefault = createHighlightWithStyleColor(null);
  public static final VisualMarkupInternalStyle NoHighlightStyle = new VisualMarkupInternalStyle("____noHighlight", R.string.note_no_highlight, null);

  /**
   * With a null color, the result is a group with only a white font. A color whose luma is at most
   * 0.5 gives a group of highlight plus white font. A lighter color gives the highlight alone.
   */
  public static VisualMarkupInternalStyle createHighlightWithStyleColor(Integer color) {
    ResourceMarkup highlightMarkup = null;

    ResourceMarkup markup = null;
    if (color != null) {
      highlightMarkup = new TextEffectResourceMarkup(color, TextEffect.Highlight);
    }

    if (color == null || ColorUtility.luma(color) <= 0.5) {
      FontPropertiesResourceMarkup fontMarkup = new FontPropertiesResourceMarkup(Color.WHITE);
      List<ResourceMarkup> components = Lists.newArrayList();
      if (highlightMarkup != null) {
        components.add(highlightMarkup);
      }
      components.add(fontMarkup);
      markup = new ResourceMarkupGroup(components);
    } else {
      markup = highlightMarkup;
    }

    // Every call uses the same id, so isInternalHighlightStyle matches a highlight style of any
    // color.
    return new VisualMarkupInternalStyle("____highlight",
        R.string.note_highlight_with_note_color, markup);
  }

  public static boolean isInternalHighlightStyle(VisualMarkupNamedStyle style) {
    return (style instanceof VisualMarkupInternalStyle && style.getStylePath().equals("____highlight"));
  }

  public static boolean isInternalNoHighlightStyle(VisualMarkupNamedStyle style) {
    return (style instanceof VisualMarkupInternalStyle && style.getStylePath().equals("____noHighlight"));
  }

  private VisualMarkupInternalStyle(String styleId, int title, ResourceMarkup resourceMarkup) {
    super(VisualMarkupNamedStyleCategory.Custom, styleId, title, resourceMarkup);
  }
}
