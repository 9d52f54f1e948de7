/*
 * Builds a PrayerListsViewController from a fragment and a PrayerListsPresenter, which get takes
 * fresh from their providers on each call. newInstance does the construction for callers that
 * already hold both objects.
 */
package com.solvolio.commonlogos.prayers.view;

import androidx.fragment.app.Fragment;

import com.solvolio.commonlogos.prayers.presenter.PrayerListsPresenter;

import javax.inject.Provider;

public final class PrayerListsViewController_Factory implements Provider<PrayerListsViewController> {
  private Provider<Fragment> fragmentProvider;

  private Provider<PrayerListsPresenter> presenterProvider;

  public PrayerListsViewController_Factory(Provider<Fragment> fragmentProvider,
      Provider<PrayerListsPresenter> presenterProvider) {
    this.fragmentProvider = fragmentProvider;
    this.presenterProvider = presenterProvider;
  }

  @Override
  public PrayerListsViewController get() {
    // The fragment is fetched before the presenter, matching the constructor's parameter order;
    // every call returns a new controller.
    return newInstance(fragmentProvider.get(), presenterProvider.get());
  }

  public static PrayerListsViewController newInstance(Fragment fragment,
      PrayerListsPresenter presenter) {
    return new PrayerListsViewController(fragment, presenter);
  }
}
