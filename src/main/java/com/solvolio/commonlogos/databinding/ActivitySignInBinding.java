/*
 * Stores a FrameLayout root once, through the private constructor, and gives it back from getRoot
 * as ViewBinding demands.
 */
package com.solvolio.commonlogos.databinding;

import android.widget.FrameLayout;

import androidx.viewbinding.ViewBinding;

public final class ActivitySignInBinding implements ViewBinding {
  private final FrameLayout rootView;

  private ActivitySignInBinding(FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  public FrameLayout getRoot() {
    return rootView;
  }
}
