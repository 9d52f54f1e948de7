/*
 * Wraps the CardView root of a card layout that exposes no child views; getRoot returns the card
 * stored by the private constructor.
 */
package com.solvolio.commonlogos.databinding;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

public final class HomepageCardChristianHistoryMobileBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  private HomepageCardChristianHistoryMobileBinding(@NonNull CardView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }
}
