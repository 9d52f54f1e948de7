/*
 * Wraps the FrameLayout root of its layout; the private constructor sets the final field once and
 * getRoot returns it typed as FrameLayout.
 */
package com.solvolio.commonlogos.databinding;

import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ReadingPlanMainBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  private ReadingPlanMainBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }
}
