/*
 * Wraps the word lookup fragment layout's RelativeLayout root as a ViewBinding; the root is the
 * only reference held, and getRoot hands it back unchanged.
 */
package com.solvolio.commonlogos.databinding;

import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class FragmentWordLookupBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  private FragmentWordLookupBinding(@NonNull RelativeLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }
}
