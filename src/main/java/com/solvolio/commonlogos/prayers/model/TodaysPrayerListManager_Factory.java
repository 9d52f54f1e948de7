/*
 * A Provider that creates a new TodaysPrayerListManager on every get, passing in the PrayersDao
 * the supplied provider returns at that moment. newInstance skips the provider.
 */
package com.solvolio.commonlogos.prayers.model;

import javax.inject.Provider;

/** Factory for instances of TodaysPrayerListManager. */
public final class TodaysPrayerListManager_Factory implements Provider<TodaysPrayerListManager> {
    private Provider<PrayersDao> prayersDaoProvider;

    public TodaysPrayerListManager_Factory(Provider<PrayersDao> prayersDaoProvider) {
        this.prayersDaoProvider = prayersDaoProvider;
    }

    @Override
    public TodaysPrayerListManager get() {
        return newInstance(prayersDaoProvider.get());
    }

    public static TodaysPrayerListManager newInstance(PrayersDao prayersDao) {
        return new TodaysPrayerListManager(prayersDao);
    }
}
