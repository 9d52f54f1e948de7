/*
 * Keeps one RelativeLayout, set by the private constructor and never reassigned, as the root that
 * getRoot reports to ViewBinding callers.
 */
package com.solvolio.commonlogos.databinding;

import android.widget.RelativeLayout;

import androidx.viewbinding.ViewBinding;

public final class TimePreferenceBinding implements ViewBinding {
  private final RelativeLayout rootView;

  private TimePreferenceBinding(RelativeLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  public RelativeLayout getRoot() {
    return rootView;
  }
}
