/*
 * Wraps the history detail fragment layout, whose root is itself a ListView, as a ViewBinding;
 * getRoot returns that list and no other views are exposed.
 */
package com.solvolio.commonlogos.databinding;

import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class FragmentHistoryDetailBinding implements ViewBinding {
  @NonNull
  private final ListView rootView;

  private FragmentHistoryDetailBinding(@NonNull ListView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ListView getRoot() {
    return rootView;
  }
}
