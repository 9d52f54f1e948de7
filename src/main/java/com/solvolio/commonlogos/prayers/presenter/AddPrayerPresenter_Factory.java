/*
 * Builds an AddPrayerPresenter by pulling the view, the PrayersDao and the HistoryManager from
 * their providers on each get call and passing them, in that order, to the presenter's
 * constructor. newInstance does the same construction when the three objects are already in hand.
 */
package com.solvolio.commonlogos.prayers.presenter;

import com.solvolio.commonlogos.HistoryManager;
import com.solvolio.commonlogos.prayers.model.PrayersDao;
import com.solvolio.commonlogos.prayers.viewinterface.IAddPrayerView;

import javax.inject.Provider;

public final class AddPrayerPresenter_Factory implements Provider<AddPrayerPresenter> {
  private Provider<IAddPrayerView> viewProvider;

  private Provider<PrayersDao> prayersDaoProvider;

  private Provider<HistoryManager> historyManagerProvider;

  public AddPrayerPresenter_Factory(Provider<IAddPrayerView> viewProvider,
      Provider<PrayersDao> prayersDaoProvider, Provider<HistoryManager> historyManagerProvider) {
    this.viewProvider = viewProvider;
    this.prayersDaoProvider = prayersDaoProvider;
    this.historyManagerProvider = historyManagerProvider;
  }

  @Override
  public AddPrayerPresenter get() {
    // Every call creates a new presenter; whether the view, DAO or history manager are shared
    // between presenters depends on their providers.
    return newInstance(viewProvider.get(), prayersDaoProvider.get(), historyManagerProvider.get());
  }

  public static AddPrayerPresenter newInstance(IAddPrayerView view, PrayersDao prayersDao,
      HistoryManager historyManager) {
    return new AddPrayerPresenter(view, prayersDao, historyManager);
  }
}
