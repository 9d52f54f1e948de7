/*
 * Wraps a FrameLayout as a view binding root; the private constructor stores it and getRoot
 * returns that same instance, with no child fields.
 */
package com.solvolio.commonlogos.databinding;

import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class NoteIndicatorIconBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  private NoteIndicatorIconBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }
}
