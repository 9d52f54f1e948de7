/*
 * Keeps a single LinearLayout as the binding root, assigned once in the private constructor and
 * returned by getRoot without any further lookup.
 */
package com.solvolio.commonlogos.databinding;

import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

public final class TwopaneWithToolbarBinding implements ViewBinding {
  private final LinearLayout rootView;

  private TwopaneWithToolbarBinding(LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }
}
