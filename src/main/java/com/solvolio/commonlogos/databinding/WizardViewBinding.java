/*
 * Keeps one LinearLayout root, fixed by the private constructor, and reports it from getRoot as
 * ViewBinding requires. No children are bound.
 */
package com.solvolio.commonlogos.databinding;

import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

public final class WizardViewBinding implements ViewBinding {
  private final LinearLayout rootView;

  private WizardViewBinding(LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }
}
