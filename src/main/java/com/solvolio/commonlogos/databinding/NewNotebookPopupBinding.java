/*
 * Wraps a popup layout rooted at a ConstraintLayout; the private constructor stores the root once
 * and getRoot returns that same instance, with no child views exposed.
 */
package com.solvolio.commonlogos.databinding;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class NewNotebookPopupBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  private NewNotebookPopupBinding(@NonNull ConstraintLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }
}
