/*
 * Holds a ViewFlipper as the root of a ViewBinding. The private constructor stores it once, and
 * getRoot returns that same instance.
 */
package com.solvolio.commonlogos.databinding;

import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class EditNoteMainBinding implements ViewBinding {
  @NonNull
  private final ViewFlipper rootView;

  private EditNoteMainBinding(@NonNull ViewFlipper rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ViewFlipper getRoot() {
    return rootView;
  }

}
