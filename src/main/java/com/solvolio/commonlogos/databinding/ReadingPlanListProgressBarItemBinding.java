/*
 * Keeps only the ConstraintLayout root of its layout for ViewBinding; the private constructor
 * fixes the reference and getRoot returns that same object on every call.
 */
package com.solvolio.commonlogos.databinding;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class ReadingPlanListProgressBarItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  private ReadingPlanListProgressBarItemBinding(@NonNull ConstraintLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }
}
