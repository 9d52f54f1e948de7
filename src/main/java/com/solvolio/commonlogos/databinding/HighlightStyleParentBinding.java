/*
 * Holds a HighlightStyleParentItemView as its root, typed exactly so that getRoot returns it
 * without a cast. It binds no child views and can only be built inside the class.
 */
package com.solvolio.commonlogos.databinding;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.solvolio.notes.view.HighlightStyleParentItemView;

public final class HighlightStyleParentBinding implements ViewBinding {
  @NonNull
  private final HighlightStyleParentItemView rootView;

  private HighlightStyleParentBinding(@NonNull HighlightStyleParentItemView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public HighlightStyleParentItemView getRoot() {
    return rootView;
  }
}
