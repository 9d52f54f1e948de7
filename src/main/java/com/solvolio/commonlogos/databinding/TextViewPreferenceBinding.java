/*
 * Wraps a single LogosRichTextView as the whole bound hierarchy: the private constructor stores it
 * once and getRoot returns that same view.
 */
package com.solvolio.commonlogos.databinding;

import androidx.viewbinding.ViewBinding;

import com.solvolio.commonlogos.view.LogosRichTextView;

public final class TextViewPreferenceBinding implements ViewBinding {
  private final LogosRichTextView rootView;

  private TextViewPreferenceBinding(LogosRichTextView rootView) {
    this.rootView = rootView;
  }

  @Override
  public LogosRichTextView getRoot() {
    return rootView;
  }
}
