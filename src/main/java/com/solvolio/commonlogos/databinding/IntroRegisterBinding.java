/*
 * Holds a LinearLayout as a ViewBinding root, assigned once in the private constructor and
 * returned unchanged by getRoot.
 */
package com.solvolio.commonlogos.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class IntroRegisterBinding implements ViewBinding {
  private final LinearLayout rootView;

  private IntroRegisterBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

}
