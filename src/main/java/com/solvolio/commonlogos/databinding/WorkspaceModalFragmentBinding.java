package com.solvolio.commonlogos.databinding;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

/**
 * Exposes only the root. Only the constructor assigns rootView, the view it is given.
 */
public final class WorkspaceModalFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  private WorkspaceModalFragmentBinding(@NonNull ConstraintLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }
}
