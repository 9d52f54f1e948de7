/*
 * Holds one FrameLayout, assigned once by the private constructor, and hands it back from getRoot
 * as the ViewBinding root. No child views are bound.
 */
package com.solvolio.commonlogos.databinding;

import android.widget.FrameLayout;

import androidx.viewbinding.ViewBinding;

public final class TextComparison3PanelViewBinding implements ViewBinding {
  private final FrameLayout rootView;

  private TextComparison3PanelViewBinding(FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  public FrameLayout getRoot() {
    return rootView;
  }
}
