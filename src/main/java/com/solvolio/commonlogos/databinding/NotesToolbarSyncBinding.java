/*
 * Keeps a ConstraintLayout as the root of a view binding; the private constructor stores it and
 * getRoot returns that same object, exposing no children.
 */
package com.solvolio.commonlogos.databinding;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class NotesToolbarSyncBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  private NotesToolbarSyncBinding(@NonNull ConstraintLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }
}
