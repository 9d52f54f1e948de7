/*
 * Holds only the CardView root of a card layout that binds no children; getRoot returns the card
 * the private constructor received.
 */
package com.solvolio.commonlogos.databinding;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

public final class HomepageCardChristianHistoryTabletBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  private HomepageCardChristianHistoryTabletBinding(@NonNull CardView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }
}
