/*
 * Resolves an IPrayerView by asking PrayerModule.bindIPrayerView to adapt the fragment supplied by
 * the fragment provider.
 */
package com.solvolio.commonlogos.prayers.module;

import androidx.fragment.app.Fragment;

import com.solvolio.commonlogos.prayers.viewinterface.IPrayerView;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class PrayerModule_BindIPrayerViewFactory implements Provider<IPrayerView> {
  private PrayerModule module;

  private Provider<Fragment> prayerFragmentProvider;

  public PrayerModule_BindIPrayerViewFactory(PrayerModule module,
      Provider<Fragment> prayerFragmentProvider) {
    this.module = module;
    this.prayerFragmentProvider = prayerFragmentProvider;
  }

  @Override
  public IPrayerView get() {
    // The fragment is fetched from its provider on each call, before the module is asked for the
    // view.
    return bindIPrayerView(module, prayerFragmentProvider.get());
  }

  public static IPrayerView bindIPrayerView(PrayerModule instance, Fragment prayerFragment) {
    // A null return from the module raises an exception through checkNotNullFromProvides.
    return Preconditions.checkNotNullFromProvides(instance.bindIPrayerView(prayerFragment));
  }
}
