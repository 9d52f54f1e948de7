/*
 * Wraps a layout whose root is a single ImageView and has no children to bind; getRoot returns
 * that stored view.
 */
package com.solvolio.commonlogos.databinding;

import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class HomepageCardHeaderBinding implements ViewBinding {
  @NonNull
  private final ImageView rootView;

  private HomepageCardHeaderBinding(@NonNull ImageView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ImageView getRoot() {
    return rootView;
  }
}
