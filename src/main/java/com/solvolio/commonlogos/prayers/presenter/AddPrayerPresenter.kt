/*
 * Handles add-prayer screen requests: it saves a new prayer through PrayersDao, and it loads the
 * prayer lists for a selection dialog. Each request runs in a coroutine launched with the
 * inherited errorHandler, and the dialog is shown on Dispatchers.Main.
 */
package com.solvolio.commonlogos.prayers.presenter

import com.solvolio.commonlogos.HistoryManager
import com.solvolio.commonlogos.prayers.model.PrayerMapper
import com.solvolio.commonlogos.prayers.model.PrayersDao
import com.solvolio.commonlogos.prayers.model.Schedule
import com.solvolio.commonlogos.prayers.viewinterface.IAddPrayerView
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class AddPrayerPresenter(
        val view: IAddPrayerView,
        val prayersDao: PrayersDao,
        historyManager: HistoryManager,
) : PresenterBase(view, historyManager) {

    private val prayerMapper = PrayerMapper()

    fun addPrayer(prayerListId: String, title: String, notes: String, schedule: Schedule) {
        launch(errorHandler) {
            val scheduled = schedule.isScheduled
            // The schedule is stored as a scheduled flag plus a mapped frequency, and
            // notifyChanged runs only after the DAO call returns.
            val frequency = prayerMapper.frequencyFromSchedule(schedule)
            prayersDao.addPrayer(prayerListId, title, notes, scheduled, frequency)
            notifyChanged(prayerListId)
        }
    }

    fun selectPrayerListRequested(currentPrayerListId: String) {
        launch(errorHandler) {
            val prayerLists = prayersDao.getPrayerLists()
                    .sortedBy { it.title.toLowerCase(Locale.ROOT) }
            // This is -1 when no list has the current id.
            val selectedIndex = prayerLists.indexOfFirst { it.id == currentPrayerListId }
            launch(Dispatchers.Main) { view.showSelectPrayerListDialog(prayerLists, selectedIndex) }
        }
    }
}
