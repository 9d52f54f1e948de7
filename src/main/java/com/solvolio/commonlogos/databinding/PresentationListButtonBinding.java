/*
 * Binds just the root LinearLayout of its layout; the reference is fixed at construction and
 * getRoot returns it typed as LinearLayout, annotated NonNull.
 */
package com.solvolio.commonlogos.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class PresentationListButtonBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private PresentationListButtonBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }
}
