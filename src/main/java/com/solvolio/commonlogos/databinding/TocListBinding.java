/*
 * Wraps a ListView that is itself the binding root: the private constructor takes it as non-null
 * and getRoot returns it unchanged.
 */
package com.solvolio.commonlogos.databinding;

import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class TocListBinding implements ViewBinding {
  private final ListView rootView;

  private TocListBinding(@NonNull ListView rootView) {
    this.rootView = rootView;
  }

  @NonNull
  @Override
  public ListView getRoot() {
    return rootView;
  }
}
