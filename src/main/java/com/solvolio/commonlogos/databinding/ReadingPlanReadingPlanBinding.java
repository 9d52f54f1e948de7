package com.solvolio.commonlogos.databinding;

import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

/**
 * Exposes only a root of type LinearLayout, with no inflate or bind shown; getRoot returns the
 * field as it stands, which is null unless it has been assigned.
 */
public final class ReadingPlanReadingPlanBinding implements ViewBinding {
  private LinearLayout rootView;

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }
}
