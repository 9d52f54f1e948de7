/*
 * Holds the ConstraintLayout root of its layout as a final field; getRoot returns it with its
 * concrete type, as stored by the private constructor.
 */
package com.solvolio.commonlogos.databinding;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class ReadingPlanGroupReadingsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  private ReadingPlanGroupReadingsBinding(@NonNull ConstraintLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }
}
