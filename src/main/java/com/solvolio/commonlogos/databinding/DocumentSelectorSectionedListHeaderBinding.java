/*
 * Holds a TextView as the root of a ViewBinding. The root is set once through the private
 * constructor and returned unchanged by getRoot on every call.
 */
package com.solvolio.commonlogos.databinding;

import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class DocumentSelectorSectionedListHeaderBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  private DocumentSelectorSectionedListHeaderBinding(@NonNull TextView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

}
