package com.solvolio.commonlogos.databinding;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

/**
 * Exposes only the root. No inflate or bind is declared; rootView is the view given to the
 * constructor.
 */
public final class WorkspaceLayoutInnerFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  private WorkspaceLayoutInnerFragmentBinding(@NonNull ConstraintLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }
}
