/*
 * Wraps a ScrollView as a view binding root; the constructor stores it and getRoot returns that
 * same instance, exposing no child fields.
 */
package com.solvolio.commonlogos.databinding;

import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class OnboardingDialogBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  private OnboardingDialogBinding(@NonNull ScrollView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }
}
