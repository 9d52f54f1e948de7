/*
 * Wraps a ConstraintLayout root that getRoot returns as is. No child views are bound, and
 * instances can only be made inside the class.
 */
package com.solvolio.commonlogos.databinding;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class FragmentWorksheetPickerToolsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  private FragmentWorksheetPickerToolsBinding(@NonNull ConstraintLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }
}
