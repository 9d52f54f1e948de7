package com.solvolio.commonlogos.databinding;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

/**
 * Binding whose only member is the root layout; there is no factory here, and rootView is the view
 * given to the constructor.
 */
public final class ReadingPlanReadingPlansBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  private ReadingPlanReadingPlansBinding(@NonNull ConstraintLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }
}
