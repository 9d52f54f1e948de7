/*
 * Binds the ConstraintLayout root of its layout and nothing else; getRoot returns the reference
 * the private constructor stored, typed as ConstraintLayout.
 */
package com.solvolio.commonlogos.databinding;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class ReadingPaneOmniboxItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  private ReadingPaneOmniboxItemBinding(@NonNull ConstraintLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }
}
