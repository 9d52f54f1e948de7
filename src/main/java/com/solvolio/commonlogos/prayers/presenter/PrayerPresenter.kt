/*
 * Runs the single-prayer screen. It loads a prayer through PrayersDao, turns it into a Schedule
 * with PrayerMapper for the view, and writes edits or deletions back through the same DAO. Each
 * call runs in a coroutine launched with the inherited errorHandler, so a failing DAO call shows
 * an error instead of updating anything.
 */
package com.solvolio.commonlogos.prayers.presenter

import com.solvolio.commonlogos.HistoryManager
import com.solvolio.commonlogos.prayers.model.PrayerMapper
import com.solvolio.commonlogos.prayers.model.PrayersDao
import com.solvolio.commonlogos.prayers.model.Schedule
import com.solvolio.commonlogos.prayers.view.PrayersScreenType
import com.solvolio.commonlogos.prayers.viewinterface.IPrayerView

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class PrayerPresenter(
    val view: IPrayerView,
    private val prayersDao: PrayersDao,
    historyManager: HistoryManager
) : PresenterBase(view, historyManager) {
    /**
     * Converts in both directions: a prayer to a Schedule for display, and a Schedule to a
     * frequency DTO for saving.
     */
    private val mapper = PrayerMapper()

    fun loadPrayer(prayerId: String, prayerListId: String, navigatedFromPrayerListId: String) {
        // Shown before the coroutine starts. It is hidden only on success, so a failed load leaves
        // it visible next to the error.
        view.progressBarVisible(true)
        launch(errorHandler) {
            val prayer = prayersDao.getPrayer(prayerId, prayerListId)
            val schedule = mapper.scheduleFromPrayer(prayer)
            // View calls are posted to the main dispatcher. The history update below runs in the
            // outer coroutine and does not wait for them.
            launch(Dispatchers.Main) {
                view.loadPrayer(prayer, schedule)
                view.progressBarVisible(false)
            }

            updateHistory(
                prayer.title, view.worksheetSectionId, PrayersScreenType.PRAYER,
                prayerId, prayerListId, navigatedFromPrayerListId
            )
        }
    }

    fun updatePrayer(
        prayerId: String,
        prayerListId: String,
        title: String,
        notes: String,
        answer: String,
        schedule: Schedule
    ) {
        launch(errorHandler) {
            val prayerFrequencyDto = mapper.frequencyFromSchedule(schedule)
            // Whether the schedule is set is saved as a separate flag next to the frequency.
            val isManualSchedule = schedule.isScheduled

            prayersDao.updatePrayer(
                prayerId,
                prayerListId,
                title,
                notes,
                answer,
                isManualSchedule,
                prayerFrequencyDto
            )
            // Reached only if the DAO call returned without throwing, so listeners never hear
            // about a write that failed.
            notifyChanged(prayerListId, prayerId)
        }
    }

    fun deletePrayer(prayerId: String, prayerListId: String) {
        launch(errorHandler) {
            prayersDao.deletePrayer(prayerId, prayerListId)
            notifyChanged(prayerListId, prayerId)
        }
    }
}
