/*
 * Stores a LinearLayout root once, through the private constructor, and gives it back from getRoot
 * as ViewBinding demands.
 */
package com.solvolio.commonlogos.databinding;

import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

public final class ActivitySettingsBinding implements ViewBinding {
  private final LinearLayout rootView;

  private ActivitySettingsBinding(LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }
}
