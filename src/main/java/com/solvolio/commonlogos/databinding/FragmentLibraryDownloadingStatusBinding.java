/*
 * Wraps the library downloading status layout, whose root is typed only as a plain View, as a
 * ViewBinding; getRoot returns it without a narrower type.
 */
package com.solvolio.commonlogos.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class FragmentLibraryDownloadingStatusBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  private FragmentLibraryDownloadingStatusBinding(@NonNull View rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }
}
