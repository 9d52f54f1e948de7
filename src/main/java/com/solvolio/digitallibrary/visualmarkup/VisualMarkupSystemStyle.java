/*
 * Holds a style whose title is a string resource id and whose markup this style keeps and closes
 * in finalize().
 */
package com.solvolio.digitallibrary.visualmarkup;

import android.content.Context;

public class VisualMarkupSystemStyle extends VisualMarkupNamedStyle {
  private final ResourceMarkup m_resourceMarkup;
  private final int m_title;

  VisualMarkupSystemStyle(VisualMarkupNamedStyleCategory category, String name, int title, ResourceMarkup resourceMarkup) {
    super(category, name);
    m_resourceMarkup = resourceMarkup;
    m_title = title;
  }

  @Override
  public String getPlainTitle(Context context) {
    return context.getString(m_title);
  }

  @Override
  public String getStylePath() {
    return getName();
  }

  @Override
  public ResourceMarkup getResourceMarkup() {
    // Callers receive a wrapper that shares the native handle, and the stored markup is never
    // exposed through this method.
    return m_resourceMarkup == null ? null : new SystemMarkup(m_resourceMarkup);
  }

  public ResourceMarkup getPrivateMarkup() {
    return m_resourceMarkup;
  }

  @Override
  protected void finalize() throws Throwable {
    if (m_resourceMarkup != null) {
      m_resourceMarkup.close();
    }
  }

  private static class SystemMarkup extends ResourceMarkup {
    private ResourceMarkup m_wrappedMarkup;

    public SystemMarkup(ResourceMarkup wrappedMarkup) {
      m_wrappedMarkup = wrappedMarkup;
      m_nativeMarkup = m_wrappedMarkup.m_nativeMarkup;
    }

    @Override
    public void close() {
      // Only the wrapper's own copy of the handle and reference are cleared. The wrapped markup
      // stays open for the style that owns it.
      m_nativeMarkup = 0;
      m_wrappedMarkup = null;
    }
  }
}
