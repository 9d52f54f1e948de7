/*
 * Wraps one LinearLayout, stored once by the private constructor, and returns it from getRoot as
 * the ViewBinding root. No children are mapped.
 */
package com.solvolio.commonlogos.databinding;

import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

public final class UpdatesInstallingNewsItemBinding implements ViewBinding {
  private final LinearLayout rootView;

  private UpdatesInstallingNewsItemBinding(LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }
}
