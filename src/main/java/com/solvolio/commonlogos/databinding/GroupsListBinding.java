/*
 * Holds a ListView as its root, returned unchanged by getRoot. No other views are bound, and only
 * the class can construct it.
 */
package com.solvolio.commonlogos.databinding;

import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class GroupsListBinding implements ViewBinding {
  @NonNull
  private final ListView rootView;

  private GroupsListBinding(@NonNull ListView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ListView getRoot() {
    return rootView;
  }
}
