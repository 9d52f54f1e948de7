/*
 * Wraps the community wizard fragment layout, whose root is a ViewFlipper, as a ViewBinding;
 * getRoot returns that flipper and no child views are exposed.
 */
package com.solvolio.commonlogos.databinding;

import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class FragmentLansavioCommunityWizardBinding implements ViewBinding {
  @NonNull
  private final ViewFlipper rootView;

  private FragmentLansavioCommunityWizardBinding(@NonNull ViewFlipper rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ViewFlipper getRoot() {
    return rootView;
  }
}
