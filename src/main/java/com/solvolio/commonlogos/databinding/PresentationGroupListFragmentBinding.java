/*
 * Holds the LinearLayout that serves as the root view of its layout; the private constructor
 * stores it once and getRoot returns that same instance.
 */
package com.solvolio.commonlogos.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class PresentationGroupListFragmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private PresentationGroupListFragmentBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }
}
