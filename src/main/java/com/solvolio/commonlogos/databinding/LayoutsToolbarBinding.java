/*
 * Holds a Material AppBarLayout as a ViewBinding root, set once by the private constructor and
 * returned by getRoot each time.
 */
package com.solvolio.commonlogos.databinding;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.appbar.AppBarLayout;

public final class LayoutsToolbarBinding implements ViewBinding {
  private final AppBarLayout rootView;

  private LayoutsToolbarBinding(@NonNull AppBarLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public AppBarLayout getRoot() {
    return rootView;
  }

}
