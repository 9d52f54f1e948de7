/*
 * Holds a ListView as the whole root of its layout; getRoot returns that same ListView, set once
 * by the private constructor.
 */
package com.solvolio.commonlogos.databinding;

import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class PriviledgedResourceListBinding implements ViewBinding {
  @NonNull
  private final ListView rootView;

  private PriviledgedResourceListBinding(@NonNull ListView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ListView getRoot() {
    return rootView;
  }
}
