/*
 * Holds a plain View as the root of a ViewBinding. It is set once in the private constructor and
 * returned by getRoot.
 */
package com.solvolio.commonlogos.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class CoverImageViewBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  private CoverImageViewBinding(@NonNull View rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

}
