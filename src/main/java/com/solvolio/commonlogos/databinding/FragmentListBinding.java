/*
 * Wraps the list fragment layout's FrameLayout root as a ViewBinding; the root is the only
 * reference held, and getRoot returns it as set.
 */
package com.solvolio.commonlogos.databinding;

import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class FragmentListBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  private FragmentListBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }
}
