/*
 * Holds a RelativeLayout as a ViewBinding root: the private constructor assigns the final field
 * once, and getRoot returns it.
 */
package com.solvolio.commonlogos.databinding;

import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class LibraryMainBinding implements ViewBinding {
  private final RelativeLayout rootView;

  private LibraryMainBinding(@NonNull RelativeLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

}
