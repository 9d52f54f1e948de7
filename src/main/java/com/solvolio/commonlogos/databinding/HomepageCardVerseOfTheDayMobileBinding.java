/*
 * Holds only the CardView root of the mobile verse-of-the-day card and returns it from getRoot; it
 * exposes no child views and no factory methods.
 */
package com.solvolio.commonlogos.databinding;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

public final class HomepageCardVerseOfTheDayMobileBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  private HomepageCardVerseOfTheDayMobileBinding(@NonNull CardView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }
}
