package com.solvolio.commonlogos.databinding;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

/**
 * The root is the final view given to the constructor, which getRoot returns as the NonNull
 * annotation promises.
 */
public final class NoteEditTagsBinding implements ViewBinding {
  private final ConstraintLayout rootView;

  private NoteEditTagsBinding(@NonNull ConstraintLayout rootView) {
    this.rootView = rootView;
  }

  @NonNull
  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }
}
