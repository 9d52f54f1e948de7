/*
 * Builds a PrayerPresenter from the view, the PrayersDao and the HistoryManager, which get takes
 * from their providers on each call and hands to newInstance. newInstance calls the constructor
 * directly for callers that already hold all three.
 */
package com.solvolio.commonlogos.prayers.presenter;

import com.solvolio.commonlogos.HistoryManager;
import com.solvolio.commonlogos.prayers.model.PrayersDao;
import com.solvolio.commonlogos.prayers.viewinterface.IPrayerView;

import javax.inject.Provider;

public final class PrayerPresenter_Factory implements Provider<PrayerPresenter> {
  private Provider<IPrayerView> viewProvider;

  private Provider<PrayersDao> prayersDaoProvider;

  private Provider<HistoryManager> historyManagerProvider;

  public PrayerPresenter_Factory(Provider<IPrayerView> viewProvider,
      Provider<PrayersDao> prayersDaoProvider, Provider<HistoryManager> historyManagerProvider) {
    this.viewProvider = viewProvider;
    this.prayersDaoProvider = prayersDaoProvider;
    this.historyManagerProvider = historyManagerProvider;
  }

  @Override
  public PrayerPresenter get() {
    // A separate presenter is created on every call, with the arguments in the constructor's
    // order: view, DAO, history manager.
    return newInstance(viewProvider.get(), prayersDaoProvider.get(), historyManagerProvider.get());
  }

  public static PrayerPresenter newInstance(IPrayerView view, PrayersDao prayersDao,
      HistoryManager historyManager) {
    return new PrayerPresenter(view, prayersDao, historyManager);
  }
}
