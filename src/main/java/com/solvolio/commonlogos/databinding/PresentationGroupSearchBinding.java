/*
 * Keeps a single LinearLayout root for ViewBinding; getRoot narrows the return type to
 * LinearLayout, so callers get it without a cast.
 */
package com.solvolio.commonlogos.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class PresentationGroupSearchBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private PresentationGroupSearchBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }
}
