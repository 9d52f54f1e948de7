/*
 * Assigns a PrayerListPresenter straight to a PrayerListFragment's presenter field, so that field
 * cannot be private.
 */
package com.solvolio.commonlogos.prayers.view;

import com.solvolio.commonlogos.prayers.presenter.PrayerListPresenter;

public final class PrayerListFragment_MembersInjector {
  public static void injectPresenter(PrayerListFragment instance, PrayerListPresenter presenter) {
    instance.presenter = presenter;
  }
}
