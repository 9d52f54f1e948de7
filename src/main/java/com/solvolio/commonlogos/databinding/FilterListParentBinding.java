/*
 * Wraps a filter list parent layout whose root is a FilterParentItemView as a ViewBinding; getRoot
 * returns that custom view typed as itself, with no children exposed.
 */
package com.solvolio.commonlogos.databinding;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.solvolio.architecture.facetfilter.view.FilterParentItemView;

public final class FilterListParentBinding implements ViewBinding {
  @NonNull
  private final FilterParentItemView rootView;

  private FilterListParentBinding(@NonNull FilterParentItemView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FilterParentItemView getRoot() {
    return rootView;
  }
}
