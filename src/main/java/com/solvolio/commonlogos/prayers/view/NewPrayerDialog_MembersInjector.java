/*
 * Assigns an AddPrayerPresenter straight to a NewPrayerDialog's presenter field, so that field
 * cannot be private.
 */
package com.solvolio.commonlogos.prayers.view;

import com.solvolio.commonlogos.prayers.presenter.AddPrayerPresenter;

public final class NewPrayerDialog_MembersInjector {
  public static void injectPresenter(NewPrayerDialog instance, AddPrayerPresenter presenter) {
    instance.presenter = presenter;
  }
}
