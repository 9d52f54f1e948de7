/*
 * Wraps the media overview fragment layout's FrameLayout root as a ViewBinding; the root is the
 * only reference held, and getRoot returns it as set.
 */
package com.solvolio.commonlogos.databinding;

import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class FragmentMediaOverviewBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  private FragmentMediaOverviewBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }
}
