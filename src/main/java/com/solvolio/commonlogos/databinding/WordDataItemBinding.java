/*
 * Holds a LinearLayout as the binding root, assigned once in the private constructor and returned
 * by getRoot. This class maps no child views.
 */
package com.solvolio.commonlogos.databinding;

import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

public final class WordDataItemBinding implements ViewBinding {
  private final LinearLayout rootView;

  private WordDataItemBinding(LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }
}
