/*
 * Assigns a PrayerPresenter straight to a PrayerFragment's presenter field, so that field cannot
 * be private.
 */
package com.solvolio.commonlogos.prayers.view;

import com.solvolio.commonlogos.prayers.presenter.PrayerPresenter;

public final class PrayerFragment_MembersInjector {
  public static void injectPresenter(PrayerFragment instance, PrayerPresenter presenter) {
    instance.presenter = presenter;
  }
}
