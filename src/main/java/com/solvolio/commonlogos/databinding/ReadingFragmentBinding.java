/*
 * Wraps the RelativeLayout root of its layout for ViewBinding; the field is final, set in the
 * private constructor, and returned as-is by getRoot.
 */
package com.solvolio.commonlogos.databinding;

import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ReadingFragmentBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  private ReadingFragmentBinding(@NonNull RelativeLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }
}
