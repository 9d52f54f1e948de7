/*
 * Wraps the sermon presenter fragment layout's ConstraintLayout root as a ViewBinding; the root is
 * the only reference held, and getRoot hands it back unchanged.
 */
package com.solvolio.commonlogos.databinding;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class FragmentSermonPresenterBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  private FragmentSermonPresenterBinding(@NonNull ConstraintLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }
}
