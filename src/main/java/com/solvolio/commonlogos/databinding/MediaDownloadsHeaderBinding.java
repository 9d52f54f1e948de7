/*
 * Wraps a header layout rooted at a FrameLayout; the private constructor stores the root and
 * getRoot returns that same view, exposing no children.
 */
package com.solvolio.commonlogos.databinding;

import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class MediaDownloadsHeaderBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  private MediaDownloadsHeaderBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }
}
