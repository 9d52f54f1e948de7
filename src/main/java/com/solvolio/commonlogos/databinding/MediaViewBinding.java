/*
 * Wraps a layout rooted at a RelativeLayout; the private constructor stores the root once and
 * getRoot returns that same view, exposing no children.
 */
package com.solvolio.commonlogos.databinding;

import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class MediaViewBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  private MediaViewBinding(@NonNull RelativeLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }
}
