/*
 * Stores one LinearLayout root through the private constructor and hands it back from getRoot.
 * This binding exposes no child view fields.
 */
package com.solvolio.commonlogos.databinding;

import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

public final class VerseMapGridListBinding implements ViewBinding {
  private final LinearLayout rootView;

  private VerseMapGridListBinding(LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }
}
