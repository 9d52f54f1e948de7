/*
 * Creates a PrayerListPresenter from four dependencies: the list view, the PrayersDao, the
 * TodaysPrayerListManager and the HistoryManager. get asks each provider in turn and forwards the
 * results to newInstance, which calls the constructor with the arguments in the same order.
 */
package com.solvolio.commonlogos.prayers.presenter;

import com.solvolio.commonlogos.HistoryManager;
import com.solvolio.commonlogos.prayers.model.PrayersDao;
import com.solvolio.commonlogos.prayers.model.TodaysPrayerListManager;
import com.solvolio.commonlogos.prayers.viewinterface.IPrayerListView;

import javax.inject.Provider;

public final class PrayerListPresenter_Factory implements Provider<PrayerListPresenter> {
  private Provider<IPrayerListView> viewProvider;

  private Provider<PrayersDao> prayersDaoProvider;

  private Provider<TodaysPrayerListManager> todaysPrayerListManagerProvider;

  private Provider<HistoryManager> historyManagerProvider;

  /**
   * The four providers are stored unchanged and are only asked for values when get runs, so
   * building this factory creates none of the dependencies.
   */
  public PrayerListPresenter_Factory(Provider<IPrayerListView> viewProvider,
      Provider<PrayersDao> prayersDaoProvider,
      Provider<TodaysPrayerListManager> todaysPrayerListManagerProvider,
      Provider<HistoryManager> historyManagerProvider) {
    this.viewProvider = viewProvider;
    this.prayersDaoProvider = prayersDaoProvider;
    this.todaysPrayerListManagerProvider = todaysPrayerListManagerProvider;
    this.historyManagerProvider = historyManagerProvider;
  }

  @Override
  public PrayerListPresenter get() {
    // A new presenter is made on every call; whether the dependencies themselves are shared is up
    // to each provider.
    return newInstance(viewProvider.get(), prayersDaoProvider.get(), todaysPrayerListManagerProvider.get(), historyManagerProvider.get());
  }

  public static PrayerListPresenter newInstance(IPrayerListView view, PrayersDao prayersDao,
      TodaysPrayerListManager todaysPrayerListManager, HistoryManager historyManager) {
    return new PrayerListPresenter(view, prayersDao, todaysPrayerListManager, historyManager);
  }
}
