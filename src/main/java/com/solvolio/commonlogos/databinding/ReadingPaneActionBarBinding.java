/*
 * Keeps the ConstraintLayout root of its layout; the private constructor stores it once and
 * getRoot returns it typed as ConstraintLayout rather than plain View.
 */
package com.solvolio.commonlogos.databinding;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class ReadingPaneActionBarBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  private ReadingPaneActionBarBinding(@NonNull ConstraintLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }
}
