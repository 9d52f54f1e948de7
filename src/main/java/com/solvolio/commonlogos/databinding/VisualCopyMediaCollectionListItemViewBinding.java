/*
 * Holds a FrameLayout as the ViewBinding root, stored once through the private constructor and
 * returned unchanged by getRoot. This binding maps no child views.
 */
package com.solvolio.commonlogos.databinding;

import android.widget.FrameLayout;

import androidx.viewbinding.ViewBinding;

public final class VisualCopyMediaCollectionListItemViewBinding implements ViewBinding {
  private final FrameLayout rootView;

  private VisualCopyMediaCollectionListItemViewBinding(FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  public FrameLayout getRoot() {
    return rootView;
  }
}
