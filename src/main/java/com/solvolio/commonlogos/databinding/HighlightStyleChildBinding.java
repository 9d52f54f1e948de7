/*
 * Holds a HighlightStyleChildItemView as its root, typed exactly so that getRoot needs no cast. No
 * children are bound, and the constructor is private.
 */
package com.solvolio.commonlogos.databinding;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.solvolio.notes.view.HighlightStyleChildItemView;

public final class HighlightStyleChildBinding implements ViewBinding {
  @NonNull
  private final HighlightStyleChildItemView rootView;

  private HighlightStyleChildBinding(@NonNull HighlightStyleChildItemView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public HighlightStyleChildItemView getRoot() {
    return rootView;
  }
}
