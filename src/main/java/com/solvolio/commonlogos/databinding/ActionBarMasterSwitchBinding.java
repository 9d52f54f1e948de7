/*
 * Holds the RelativeLayout passed to the private constructor and returns it from getRoot, the
 * single method the ViewBinding interface requires.
 */
package com.solvolio.commonlogos.databinding;

import android.widget.RelativeLayout;

import androidx.viewbinding.ViewBinding;

public final class ActionBarMasterSwitchBinding implements ViewBinding {
  private final RelativeLayout rootView;

  private ActionBarMasterSwitchBinding(RelativeLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  public RelativeLayout getRoot() {
    return rootView;
  }
}
