/*
 * Wraps one LinearLayout as a ViewBinding root: the final field is set only by the private
 * constructor, and getRoot hands back that reference unchanged.
 */
package com.solvolio.commonlogos.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class PresentationGroupListItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private PresentationGroupListItemBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }
}
