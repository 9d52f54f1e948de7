/*
 * Keeps the LinearLayout handed to the private constructor and returns that same object from
 * getRoot, as ViewBinding requires.
 */
package com.solvolio.commonlogos.databinding;

import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

public final class ActivityVersePickerBinding implements ViewBinding {
  private final LinearLayout rootView;

  private ActivityVersePickerBinding(LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }
}
