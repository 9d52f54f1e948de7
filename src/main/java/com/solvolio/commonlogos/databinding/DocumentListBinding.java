/*
 * Holds a ListView as the root of a ViewBinding. It is stored once by the private constructor and
 * returned by getRoot.
 */
package com.solvolio.commonlogos.databinding;

import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class DocumentListBinding implements ViewBinding {
  @NonNull
  private final ListView rootView;

  private DocumentListBinding(@NonNull ListView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ListView getRoot() {
    return rootView;
  }

}
