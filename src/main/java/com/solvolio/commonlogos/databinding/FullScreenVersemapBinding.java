/*
 * Holds a LinearLayout root, returned by getRoot, and binds no child views. Construction is
 * limited to the class itself.
 */
package com.solvolio.commonlogos.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class FullScreenVersemapBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private FullScreenVersemapBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }
}
