package com.solvolio.commonlogos.databinding;

import android.widget.RadioButton;

import androidx.viewbinding.ViewBinding;

/**
 * Binding whose root view is a single RadioButton with nothing around it.
 */
public final class VisualCopyAspectRatioButtonBinding implements ViewBinding {
  private RadioButton rootView;

  @Override
  public RadioButton getRoot() {
    return rootView;
  }
}
