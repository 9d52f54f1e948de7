/*
 * Wraps a RelativeLayout as a view binding root; the constructor stores it and getRoot returns
 * that same instance, exposing no child fields.
 */
package com.solvolio.commonlogos.databinding;

import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class NotificationItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  private NotificationItemBinding(@NonNull RelativeLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }
}
