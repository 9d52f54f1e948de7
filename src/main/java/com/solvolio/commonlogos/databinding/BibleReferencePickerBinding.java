/*
 * Holds a ConstraintLayout as the root of a ViewBinding. Only the private constructor can set it,
 * and getRoot hands back that same view each time.
 */
package com.solvolio.commonlogos.databinding;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class BibleReferencePickerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  private BibleReferencePickerBinding(@NonNull ConstraintLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

}
