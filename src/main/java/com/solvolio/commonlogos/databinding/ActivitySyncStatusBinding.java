/*
 * Keeps a plain View root set by the private constructor and returns it from getRoot for the
 * ViewBinding contract.
 */
package com.solvolio.commonlogos.databinding;

import android.view.View;

import androidx.viewbinding.ViewBinding;

public final class ActivitySyncStatusBinding implements ViewBinding {
  private final View rootView;

  private ActivitySyncStatusBinding(View rootView) {
    this.rootView = rootView;
  }

  @Override
  public View getRoot() {
    return rootView;
  }
}
