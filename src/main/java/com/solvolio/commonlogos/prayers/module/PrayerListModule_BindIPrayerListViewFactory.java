/*
 * Supplies an IPrayerListView by handing a fragment from the fragment provider to
 * PrayerListModule.bindIPrayerListView, asking the provider for that fragment again on every get
 * call.
 */
package com.solvolio.commonlogos.prayers.module;

import androidx.fragment.app.Fragment;

import com.solvolio.commonlogos.prayers.viewinterface.IPrayerListView;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class PrayerListModule_BindIPrayerListViewFactory implements Provider<IPrayerListView> {
  private PrayerListModule module;

  private Provider<Fragment> prayerListFragmentProvider;

  public PrayerListModule_BindIPrayerListViewFactory(PrayerListModule module,
      Provider<Fragment> prayerListFragmentProvider) {
    this.module = module;
    this.prayerListFragmentProvider = prayerListFragmentProvider;
  }

  @Override
  public IPrayerListView get() {
    return bindIPrayerListView(module, prayerListFragmentProvider.get());
  }

  public static IPrayerListView bindIPrayerListView(PrayerListModule instance,
      Fragment prayerListFragment) {
    // A null result from the module method is rejected with an exception by
    // checkNotNullFromProvides rather than returned to the caller.
    return Preconditions.checkNotNullFromProvides(instance.bindIPrayerListView(prayerListFragment));
  }
}
