/*
 * Exposes only the LinearLayout root of its layout through ViewBinding; the private constructor
 * fixes the field and getRoot returns that exact object on each call.
 */
package com.solvolio.commonlogos.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class PresentationNearbyGroupsFragmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private PresentationNearbyGroupsFragmentBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }
}
