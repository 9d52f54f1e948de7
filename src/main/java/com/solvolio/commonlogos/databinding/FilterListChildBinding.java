/*
 * Wraps a filter list child layout whose root is a FilterChildItemView as a ViewBinding; getRoot
 * returns that custom view typed as itself, with no children exposed.
 */
package com.solvolio.commonlogos.databinding;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.solvolio.architecture.facetfilter.view.FilterChildItemView;

public final class FilterListChildBinding implements ViewBinding {
  @NonNull
  private final FilterChildItemView rootView;

  private FilterListChildBinding(@NonNull FilterChildItemView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FilterChildItemView getRoot() {
    return rootView;
  }
}
