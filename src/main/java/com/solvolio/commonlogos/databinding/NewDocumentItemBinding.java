/*
 * Wraps a layout whose root is a single TextView; the private constructor stores the root and
 * getRoot returns that same view, with no child fields.
 */
package com.solvolio.commonlogos.databinding;

import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class NewDocumentItemBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  private NewDocumentItemBinding(@NonNull TextView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }
}
