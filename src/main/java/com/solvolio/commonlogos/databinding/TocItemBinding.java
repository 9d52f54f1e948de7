/*
 * Stores a LinearLayout root once through the private constructor and returns it from getRoot. No
 * child views are bound here.
 */
package com.solvolio.commonlogos.databinding;

import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

public final class TocItemBinding implements ViewBinding {
  private final LinearLayout rootView;

  private TocItemBinding(LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }
}
