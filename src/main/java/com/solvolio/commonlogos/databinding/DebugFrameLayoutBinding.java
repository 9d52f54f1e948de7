/*
 * Holds a FrameLayout as the root of a ViewBinding. The private constructor fixes the root, and
 * getRoot returns the same instance on every call.
 */
package com.solvolio.commonlogos.databinding;

import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class DebugFrameLayoutBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  private DebugFrameLayoutBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

}
