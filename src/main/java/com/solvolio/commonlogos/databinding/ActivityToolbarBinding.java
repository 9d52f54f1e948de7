/*
 * Holds a Material AppBarLayout as its root, fixed by the private constructor, and returns it from
 * getRoot for ViewBinding.
 */
package com.solvolio.commonlogos.databinding;

import androidx.viewbinding.ViewBinding;

import com.google.android.material.appbar.AppBarLayout;

public final class ActivityToolbarBinding implements ViewBinding {
  private final AppBarLayout rootView;

  private ActivityToolbarBinding(AppBarLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  public AppBarLayout getRoot() {
    return rootView;
  }
}
