/*
 * Represents a user-defined style in the Custom category. Its title and palette name come from the
 * constructor rather than from resources.
 */
package com.solvolio.digitallibrary.visualmarkup;

import android.content.Context;

public class VisualMarkupCustomStyle extends VisualMarkupNamedStyle {
  private final String m_paletteName;
  private final String m_title;
  private final String m_importVersion;
  private final ResourceMarkup m_resourceMarkup;

  public VisualMarkupCustomStyle(String styleId, String paletteName, String title, String importVersion, ResourceMarkup resourceMarkup) {
    super(VisualMarkupNamedStyleCategory.Custom, styleId);

    m_paletteName = paletteName;
    m_title = title;
    m_importVersion = importVersion;
    m_resourceMarkup = resourceMarkup;
  }

  @Override
  public String getPlainTitle(Context context) {
    return m_title;
  }

  public String getPaletteTitle() {
    return m_paletteName;
  }

  @Override
  public String getStylePath() {
    // Escaping keeps a slash inside a name distinct from the separator. For example, palette "P/1"
    // and title "T" give "P\/1/T".
    return encodePart(m_paletteName) + "/" + encodePart(m_title);
  }

  public String getImportVersion() {
    return m_importVersion;
  }

  @Override
  public ResourceMarkup getResourceMarkup() {
    return m_resourceMarkup;
  }

  private static String encodePart(String part) {
    // Backslashes are doubled first. If slashes were escaped first, their new backslashes would be
    // doubled as well.
    return part.replace("\\", "\\\\").replace("/", "\\/");
  }
}
