/*
 * Provides the HistoryManager that LogosServices creates from the application context.
 */
package com.solvolio.commonlogos

import com.solvolio.utility.android.ApplicationUtility

class LogosServicesModule {
    fun provideHistoryManager(): HistoryManager =
        LogosServices.getHistoryManager(ApplicationUtility.getApplicationContext())
}
