package com.solvolio.commonlogos.databinding;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

/**
 * Exposes only the root. No lookup methods are declared here; rootView is the view given to the
 * constructor.
 */
public final class WorkspaceLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  private WorkspaceLayoutBinding(@NonNull ConstraintLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }
}
