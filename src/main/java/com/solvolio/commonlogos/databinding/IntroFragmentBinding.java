/*
 * Holds only the RelativeLayout root of the intro fragment layout, returned by getRoot; no child
 * views or factory methods are exposed.
 */
package com.solvolio.commonlogos.databinding;

import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class IntroFragmentBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  private IntroFragmentBinding(@NonNull RelativeLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }
}
