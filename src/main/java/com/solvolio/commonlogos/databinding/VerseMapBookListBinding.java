/*
 * Holds a LinearLayout root, set by the private constructor and final afterwards, which getRoot
 * returns to satisfy the ViewBinding interface.
 */
package com.solvolio.commonlogos.databinding;

import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

public final class VerseMapBookListBinding implements ViewBinding {
  private final LinearLayout rootView;

  private VerseMapBookListBinding(LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }
}
