/*
 * Wraps a LinearLayout root that the private constructor takes as non-null and stores once.
 * getRoot, also marked non-null, returns it to ViewBinding callers, and no child lookups are made.
 */
package com.solvolio.commonlogos.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class VisualCopyMediaCollectionViewBinding implements ViewBinding {
  private final LinearLayout rootView;

  private VisualCopyMediaCollectionViewBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @NonNull
  @Override
  public LinearLayout getRoot() {
    return rootView;
  }
}
