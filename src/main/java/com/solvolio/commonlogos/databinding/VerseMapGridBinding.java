/*
 * Wraps a LogosGridView that is itself the whole bound hierarchy: the private constructor stores
 * it as non-null and getRoot returns that same instance.
 */
package com.solvolio.commonlogos.databinding;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.solvolio.utility.android.LogosGridView;

public final class VerseMapGridBinding implements ViewBinding {
  private final LogosGridView rootView;

  private VerseMapGridBinding(@NonNull LogosGridView rootView) {
    this.rootView = rootView;
  }

  @NonNull
  @Override
  public LogosGridView getRoot() {
    return rootView;
  }
}
