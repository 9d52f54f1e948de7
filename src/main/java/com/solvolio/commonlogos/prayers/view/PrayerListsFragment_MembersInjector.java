/*
 * Sets the presenter and the PrayerListsViewController fields of a PrayerListsFragment by direct
 * assignment, so neither field can be private. Each method sets one field and can be called on its
 * own, in either order.
 */
package com.solvolio.commonlogos.prayers.view;

import com.solvolio.commonlogos.prayers.presenter.PrayerListsPresenter;

public final class PrayerListsFragment_MembersInjector {
  public static void injectPresenter(PrayerListsFragment instance, PrayerListsPresenter presenter) {
    instance.presenter = presenter;
  }

  public static void injectPrayerListsViewController(PrayerListsFragment instance,
      PrayerListsViewController prayerListsViewController) {
    instance.prayerListsViewController = prayerListsViewController;
  }
}
