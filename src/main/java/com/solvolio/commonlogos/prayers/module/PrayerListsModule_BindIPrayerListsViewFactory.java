/*
 * Turns a fragment from the injected provider into an IPrayerListsView through
 * PrayerListsModule.bindIPrayerListsView; get and the static bindIPrayerListsView share this one
 * code path.
 */
package com.solvolio.commonlogos.prayers.module;

import androidx.fragment.app.Fragment;

import com.solvolio.commonlogos.prayers.viewinterface.IPrayerListsView;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class PrayerListsModule_BindIPrayerListsViewFactory implements Provider<IPrayerListsView> {
  private PrayerListsModule module;

  private Provider<Fragment> prayerListsFragmentProvider;

  public PrayerListsModule_BindIPrayerListsViewFactory(PrayerListsModule module,
      Provider<Fragment> prayerListsFragmentProvider) {
    this.module = module;
    this.prayerListsFragmentProvider = prayerListsFragmentProvider;
  }

  @Override
  public IPrayerListsView get() {
    return bindIPrayerListsView(module, prayerListsFragmentProvider.get());
  }

  public static IPrayerListsView bindIPrayerListsView(PrayerListsModule instance,
      Fragment prayerListsFragment) {
    // checkNotNullFromProvides makes a null from the module fail here with an exception instead of
    // reaching the caller.
    return Preconditions.checkNotNullFromProvides(instance.bindIPrayerListsView(prayerListsFragment));
  }
}
