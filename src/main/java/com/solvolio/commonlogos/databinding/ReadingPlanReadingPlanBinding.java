package com.solvolio.commonlogos.databinding;

import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

/**
 * Exposes only a root of type LinearLayout, with no inflate or bind shown; getRoot returns the
 * view given to the constructor.
 */
public final class ReadingPlanReadingPlanBinding implements ViewBinding {
  private final LinearLayout rootView;

  private ReadingPlanReadingPlanBinding(LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }
}
