/*
 * Supplies an IAddPrayerView by taking a fragment from the injected fragment provider and passing
 * it to NewPrayerModule.bindIPrayerListView. The static bindIPrayerListView lets callers that
 * already hold the module and the fragment do the same thing without this factory.
 */
package com.solvolio.commonlogos.prayers.module;

import androidx.fragment.app.Fragment;

import com.solvolio.commonlogos.prayers.viewinterface.IAddPrayerView;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class NewPrayerModule_BindIPrayerListViewFactory implements Provider<IAddPrayerView> {
  private NewPrayerModule module;

  private Provider<Fragment> newPrayerDialogFragmentProvider;

  public NewPrayerModule_BindIPrayerListViewFactory(NewPrayerModule module,
      Provider<Fragment> newPrayerDialogFragmentProvider) {
    this.module = module;
    this.newPrayerDialogFragmentProvider = newPrayerDialogFragmentProvider;
  }

  @Override
  public IAddPrayerView get() {
    return bindIPrayerListView(module, newPrayerDialogFragmentProvider.get());
  }

  public static IAddPrayerView bindIPrayerListView(NewPrayerModule instance,
      Fragment newPrayerDialogFragment) {
    // checkNotNullFromProvides throws if the module method returns null, so no null view is ever
    // handed out from here.
    return Preconditions.checkNotNullFromProvides(instance.bindIPrayerListView(newPrayerDialogFragment));
  }
}
