/*
 * Wraps the LinearLayout root of its layout; getRoot returns the same LinearLayout the private
 * constructor stored, and no child views are bound.
 */
package com.solvolio.commonlogos.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ReadingPlanErrorBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private ReadingPlanErrorBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }
}
