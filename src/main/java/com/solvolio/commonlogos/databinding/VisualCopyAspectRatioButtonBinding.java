/*
 * Wraps a single RadioButton as the binding root, so the bound hierarchy is one view: the private
 * constructor stores it and getRoot returns it.
 */
package com.solvolio.commonlogos.databinding;

import android.widget.RadioButton;

import androidx.viewbinding.ViewBinding;

public final class VisualCopyAspectRatioButtonBinding implements ViewBinding {
  private final RadioButton rootView;

  private VisualCopyAspectRatioButtonBinding(RadioButton rootView) {
    this.rootView = rootView;
  }

  @Override
  public RadioButton getRoot() {
    return rootView;
  }
}
