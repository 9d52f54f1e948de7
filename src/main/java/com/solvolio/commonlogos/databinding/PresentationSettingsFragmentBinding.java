/*
 * Carries the LinearLayout root of its layout as a final field set by the private constructor;
 * getRoot returns it with its concrete type.
 */
package com.solvolio.commonlogos.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class PresentationSettingsFragmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private PresentationSettingsFragmentBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }
}
