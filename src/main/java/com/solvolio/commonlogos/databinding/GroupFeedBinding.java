/*
 * Holds only a RelativeLayout root, which getRoot returns. No child views are bound, and the
 * constructor is private.
 */
package com.solvolio.commonlogos.databinding;

import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class GroupFeedBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  private GroupFeedBinding(@NonNull RelativeLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }
}
