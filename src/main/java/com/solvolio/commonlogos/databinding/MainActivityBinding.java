/*
 * Wraps a layout rooted at an OurDrawerLayout; the private constructor stores the root once and
 * getRoot returns it, with no child views exposed.
 */
package com.solvolio.commonlogos.databinding;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.solvolio.commonlogos.view.OurDrawerLayout;

public final class MainActivityBinding implements ViewBinding {
  @NonNull
  private final OurDrawerLayout rootView;

  private MainActivityBinding(@NonNull OurDrawerLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public OurDrawerLayout getRoot() {
    return rootView;
  }
}
