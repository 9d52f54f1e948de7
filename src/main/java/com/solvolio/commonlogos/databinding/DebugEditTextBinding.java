/*
 * Holds a LinearLayout as the root of a ViewBinding. The root is stored once by the private
 * constructor and returned unchanged by getRoot.
 */
package com.solvolio.commonlogos.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class DebugEditTextBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private DebugEditTextBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

}
