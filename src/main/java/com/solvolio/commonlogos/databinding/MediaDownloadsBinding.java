/*
 * Wraps a layout whose root is a ListView; the root is stored once at construction and getRoot
 * returns it unchanged, with no children exposed.
 */
package com.solvolio.commonlogos.databinding;

import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class MediaDownloadsBinding implements ViewBinding {
  @NonNull
  private final ListView rootView;

  private MediaDownloadsBinding(@NonNull ListView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ListView getRoot() {
    return rootView;
  }
}
