/*
 * Keeps a LinearLayout as a ViewBinding root, stored by the private constructor in a final field
 * that getRoot returns.
 */
package com.solvolio.commonlogos.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ListPopupWindowItemBinding implements ViewBinding {
  private final LinearLayout rootView;

  private ListPopupWindowItemBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

}
