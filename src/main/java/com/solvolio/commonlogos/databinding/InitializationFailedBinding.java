/*
 * Holds only the LinearLayout root of the initialization-failed layout, returned by getRoot; no
 * child views or factory methods are exposed.
 */
package com.solvolio.commonlogos.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class InitializationFailedBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private InitializationFailedBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }
}
