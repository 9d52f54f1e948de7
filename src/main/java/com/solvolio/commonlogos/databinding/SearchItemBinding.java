/*
 * Keeps a ConstraintLayout as the binding's root view; the private constructor sets it and getRoot
 * returns that instance.
 */
package com.solvolio.commonlogos.databinding;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class SearchItemBinding implements ViewBinding {
  private final ConstraintLayout rootView;

  private SearchItemBinding(ConstraintLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }
}
