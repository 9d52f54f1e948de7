/*
 * Wraps a FrameLayout as the root of a ViewBinding: the private constructor stores it once and
 * getRoot returns that same view on each call.
 */
package com.solvolio.commonlogos.databinding;

import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class IntroPagerFragmentBinding implements ViewBinding {
  private final FrameLayout rootView;

  private IntroPagerFragmentBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

}
