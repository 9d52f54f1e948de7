/*
 * Stores a single LinearLayout as the binding root through the private constructor and returns it
 * from getRoot. No child view references are kept.
 */
package com.solvolio.commonlogos.databinding;

import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

public final class VisualCopyMediaItemViewBinding implements ViewBinding {
  private final LinearLayout rootView;

  private VisualCopyMediaItemViewBinding(LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }
}
