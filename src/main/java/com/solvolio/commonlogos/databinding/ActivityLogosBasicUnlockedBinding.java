/*
 * Returns the FrameLayout held in its rootView field from getRoot, the method ViewBinding
 * requires.
 */
package com.solvolio.commonlogos.databinding;

import android.widget.FrameLayout;

import androidx.viewbinding.ViewBinding;

public final class ActivityLogosBasicUnlockedBinding implements ViewBinding {
  private FrameLayout rootView;

  @Override
  public FrameLayout getRoot() {
    return rootView;
  }
}
