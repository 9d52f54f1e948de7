/*
 * Holds a non-null LinearLayout root, fixed once by the private constructor, and meets the
 * ViewBinding contract by returning it from getRoot.
 */
package com.solvolio.commonlogos.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class TocMainBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private TocMainBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }
}
