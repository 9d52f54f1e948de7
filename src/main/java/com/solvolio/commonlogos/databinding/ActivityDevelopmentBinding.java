/*
 * Keeps a plain View as the root, set once through the private constructor, and returns it
 * unchanged from getRoot for ViewBinding.
 */
package com.solvolio.commonlogos.databinding;

import android.view.View;

import androidx.viewbinding.ViewBinding;

public final class ActivityDevelopmentBinding implements ViewBinding {
  private final View rootView;

  private ActivityDevelopmentBinding(View rootView) {
    this.rootView = rootView;
  }

  @Override
  public View getRoot() {
    return rootView;
  }
}
