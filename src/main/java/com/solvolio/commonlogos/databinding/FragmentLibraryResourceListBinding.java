/*
 * Wraps the library resource list fragment layout, whose root is itself a RecyclerView, as a
 * ViewBinding; getRoot returns that list view directly.
 */
package com.solvolio.commonlogos.databinding;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

public final class FragmentLibraryResourceListBinding implements ViewBinding {
  @NonNull
  private final RecyclerView rootView;

  private FragmentLibraryResourceListBinding(@NonNull RecyclerView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public RecyclerView getRoot() {
    return rootView;
  }
}
