/*
 * Wraps an ImageButton that is itself the binding root; the constructor stores it and getRoot
 * returns that same instance, with no children.
 */
package com.solvolio.commonlogos.databinding;

import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class PaneMenuItemBinding implements ViewBinding {
  @NonNull
  private final ImageButton rootView;

  private PaneMenuItemBinding(@NonNull ImageButton rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ImageButton getRoot() {
    return rootView;
  }
}
