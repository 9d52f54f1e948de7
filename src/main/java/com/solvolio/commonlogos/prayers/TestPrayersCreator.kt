/*
 * Removes matching prayer lists by fetching every list through the DAO, deleting those whose
 * titles carry the test marker, and then showing a toast on the main thread. The work runs as a
 * coroutine in the scope inherited from CoroutineScopeBase, and the toast uses the context passed
 * in at construction. The companion object holds a fixed set of sample day and week frequency
 * definitions.
 */
package com.solvolio.commonlogos.prayers

import android.content.Context
import android.widget.Toast

import com.lansavio.prayersapi.client.PrayersApiClient
import com.lansavio.prayersapi.models.PrayerFrequencyDto
import com.lansavio.prayersapi.models.PrayerFrequencyLimiterDto
import com.lansavio.prayersapi.models.PrayerFrequencyLimiterKind
import com.lansavio.prayersapi.models.PrayerFrequencyLimiterWeekDto
import com.solvolio.architecture.CoroutineScopeBase
import com.solvolio.commonlogos.prayers.model.PrayersDao

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Deletes prayers that have a title starting with "#TEST#"
 */
class TestPrayersCreator(val uiContext: Context) : CoroutineScopeBase() {

    /**
     * Each instance builds its own DAO over a new PrayersApiClient.
     */
    private val prayersDao = PrayersDao(PrayersApiClient())

    fun deleteTestPrayers() {
        // An exception from fetching or deleting ends this coroutine early, so any remaining
        // deletions and the toast are skipped.
        launch(defaultErrorHandler) {
            val existingPrayers = prayersDao.getPrayerLists()
            // Deletions run one at a time in list order. The prefix check is case-sensitive, so
            // "#test#" titles are kept. If nothing matches, nothing is deleted, but the toast
            // still appears.
            existingPrayers.filter { it.title.startsWith("#TEST#") }.forEach {
                prayersDao.deletePrayerList(it.id)
            }

            // Toasts need the main thread, so a child coroutine switches to Dispatchers.Main once
            // the deletion loop has finished.
            launch(Dispatchers.Main) {
                Toast.makeText(uiContext, "Test prayers deleted", Toast.LENGTH_LONG).show()
            }
        }
    }

    companion object {
        /**
         * Nine sample frequencies share one start timestamp. Two are DAY limiters whose last
         * argument is 1 and 2. Seven are WEEK limiters, whose seven-flag week DTO sets one day in
         * the first five and two and three days in the last two.
         */
        private val FREQUENCIES = listOf(
            PrayerFrequencyDto(
                PrayerFrequencyLimiterDto(PrayerFrequencyLimiterKind.DAY, null, null, null, 1),
                true, "2021-08-01T00:00:00Z", false, null
            ),
            PrayerFrequencyDto(
                PrayerFrequencyLimiterDto(PrayerFrequencyLimiterKind.DAY, null, null, null, 2),
                true, "2021-08-01T00:00:00Z", false, null
            ),
            PrayerFrequencyDto(
                PrayerFrequencyLimiterDto(PrayerFrequencyLimiterKind.WEEK, PrayerFrequencyLimiterWeekDto(false, true, false, false, false, false, false), null, null, null),
                true, "2021-08-01T00:00:00Z", false, null
            ),
            PrayerFrequencyDto(
                PrayerFrequencyLimiterDto(PrayerFrequencyLimiterKind.WEEK, PrayerFrequencyLimiterWeekDto(false, false, true, false, false, false, false), null, null, null),
                true, "2021-08-01T00:00:00Z", false, null
            ),
            PrayerFrequencyDto(
                PrayerFrequencyLimiterDto(PrayerFrequencyLimiterKind.WEEK, PrayerFrequencyLimiterWeekDto(false, false, false, true, false, false, false), null, null, null),
                true, "2021-08-01T00:00:00Z", false, null
            ),
            PrayerFrequencyDto(
                PrayerFrequencyLimiterDto(PrayerFrequencyLimiterKind.WEEK, PrayerFrequencyLimiterWeekDto(false, false, false, false, true, false, false), null, null, null),
                true, "2021-08-01T00:00:00Z", false, null
            ),
            PrayerFrequencyDto(
                PrayerFrequencyLimiterDto(PrayerFrequencyLimiterKind.WEEK, PrayerFrequencyLimiterWeekDto(false, false, false, false, false, true, false), null, null, null),
                true, "2021-08-01T00:00:00Z", false, null
            ),
            PrayerFrequencyDto(
                PrayerFrequencyLimiterDto(PrayerFrequencyLimiterKind.WEEK, PrayerFrequencyLimiterWeekDto(true, false, false, false, false, false, true), null, null, null),
                true, "2021-08-01T00:00:00Z", false, null
            ),
            PrayerFrequencyDto(
                PrayerFrequencyLimiterDto(PrayerFrequencyLimiterKind.WEEK, PrayerFrequencyLimiterWeekDto(false, true, false, true, false, true, false), null, null, null),
                true, "2021-08-01T00:00:00Z", false, null
            )
        )
    }
}
