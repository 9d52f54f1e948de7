/*
 * Holds a CardView root and returns it from getRoot. It declares no child view fields, and its
 * constructor is private to this class.
 */
package com.solvolio.commonlogos.databinding;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

public final class FragmentWordLookupPageBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  private FragmentWordLookupPageBinding(@NonNull CardView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }
}
