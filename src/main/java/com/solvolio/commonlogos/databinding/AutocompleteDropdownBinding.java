/*
 * Holds a TextView as the root of a ViewBinding. The only constructor is private and there is no
 * factory method, so only this class can create it.
 */
package com.solvolio.commonlogos.databinding;

import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class AutocompleteDropdownBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  private AutocompleteDropdownBinding(@NonNull TextView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

}
