/*
 * A Provider that builds a new PrayersDao on each get call, passing in whatever PrayersApiClient
 * the injected provider returns. newInstance builds one directly from an existing client.
 */
package com.solvolio.commonlogos.prayers.model;

import com.lansavio.prayersapi.client.PrayersApiClient;

import javax.inject.Provider;

/**
 * Factory for instances of PrayersDao
 */
public final class PrayersDao_Factory implements Provider<PrayersDao>
{
    private Provider<PrayersApiClient> prayersApiClientProvider;

    public PrayersDao_Factory(Provider<PrayersApiClient> prayersApiClientProvider)
    {
        this.prayersApiClientProvider = prayersApiClientProvider;
    }

    @Override
    public PrayersDao get()
    {
        return newInstance(prayersApiClientProvider.get());
    }

    public static PrayersDao newInstance(PrayersApiClient apiClient)
    {
        return new PrayersDao(apiClient);
    }
}
