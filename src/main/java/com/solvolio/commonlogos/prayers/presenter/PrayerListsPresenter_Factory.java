/*
 * Creates a PrayerListsPresenter from the lists view, the PrayersDao, the TodaysPrayerListManager
 * and the HistoryManager. get asks each provider in turn and forwards the results to newInstance,
 * which passes them to the constructor in that same order.
 */
package com.solvolio.commonlogos.prayers.presenter;

import com.solvolio.commonlogos.HistoryManager;
import com.solvolio.commonlogos.prayers.model.PrayersDao;
import com.solvolio.commonlogos.prayers.model.TodaysPrayerListManager;
import com.solvolio.commonlogos.prayers.viewinterface.IPrayerListsView;

import javax.inject.Provider;

public final class PrayerListsPresenter_Factory implements Provider<PrayerListsPresenter> {
  private Provider<IPrayerListsView> viewProvider;

  private Provider<PrayersDao> prayersDaoProvider;

  private Provider<TodaysPrayerListManager> todaysPrayerListManagerProvider;

  private Provider<HistoryManager> historyManagerProvider;

  /**
   * The providers are kept as given and only asked for values inside get, so constructing this
   * factory creates no dependencies yet.
   */
  public PrayerListsPresenter_Factory(Provider<IPrayerListsView> viewProvider,
      Provider<PrayersDao> prayersDaoProvider,
      Provider<TodaysPrayerListManager> todaysPrayerListManagerProvider,
      Provider<HistoryManager> historyManagerProvider) {
    this.viewProvider = viewProvider;
    this.prayersDaoProvider = prayersDaoProvider;
    this.todaysPrayerListManagerProvider = todaysPrayerListManagerProvider;
    this.historyManagerProvider = historyManagerProvider;
  }

  @Override
  public PrayerListsPresenter get() {
    // Each call yields a fresh presenter; sharing of the view, DAO, list manager or history
    // manager is decided by their providers.
    return newInstance(viewProvider.get(), prayersDaoProvider.get(), todaysPrayerListManagerProvider.get(), historyManagerProvider.get());
  }

  public static PrayerListsPresenter newInstance(IPrayerListsView view, PrayersDao prayersDao,
      TodaysPrayerListManager todaysPrayerListManager, HistoryManager historyManager) {
    return new PrayerListsPresenter(view, prayersDao, todaysPrayerListManager, historyManager);
  }
}
