/*
 * Presents a prayer list to a view and turns the user's actions into prayersDao calls. Each action
 * runs in a coroutine launched with errorHandler. Data work happens there, and view calls are
 * posted back on Dispatchers.Main. Each edit is written through prayersDao and then reported with
 * notifyChanged, which gets the list id and, for prayer-level edits, the prayer id. Loading a list
 * also records it in history.
 */
package com.solvolio.commonlogos.prayers.presenter

import com.solvolio.commonlogos.HistoryManager
import com.solvolio.commonlogos.prayers.model.PrayersDao
import com.solvolio.commonlogos.prayers.model.TODAYS_PRAYERS_ID
import com.solvolio.commonlogos.prayers.model.TodaysPrayerListManager
import com.solvolio.commonlogos.prayers.model.isTodaysPrayers
import com.solvolio.commonlogos.prayers.view.PrayersScreenType
import com.solvolio.commonlogos.prayers.viewinterface.IPrayerListView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class PrayerListPresenter(val view: IPrayerListView,
                          val prayersDao: PrayersDao,
                          val todaysPrayerListManager: TodaysPrayerListManager,
                          historyManager: HistoryManager): PresenterBase(view, historyManager) {

    fun loadPrayerList(id: String) {
        view.progressBarVisible(true)

        launch(errorHandler) {
            // For TODAYS_PRAYERS_ID the list is not fetched by id; todaysPrayerListManager builds
            // it from every stored list.
            val prayerList = if (id != TODAYS_PRAYERS_ID) {
                prayersDao.getPrayerList(id)
            } else {
                todaysPrayerListManager.getTodaysPrayerList(prayersDao.getPrayerLists())
            }
            // Sorts case-insensitively on lowercased titles, so "apple" comes before "Banana";
            // copy keeps the list's other fields.
            val prayerListSorted = prayerList.copy(prayers = prayerList.prayers.sortedBy { it.title.lowercase() })
            launch(Dispatchers.Main) {
                view.loadPrayerList(prayerListSorted)
                view.progressBarVisible(false)
            }
            // History gets the title and id of the list as loaded, and this call is not ordered
            // after the Main launch above, so it may run before the view updates.
            updateHistory(prayerList.title, view.worksheetSectionId, PrayersScreenType.PRAYER_LIST, prayerList.id)
        }
    }

    fun updatePrayerListTitle(prayerListId: String, title: String) {
        launch(errorHandler) {
            prayersDao.updatePrayerListTitle(prayerListId, title)
            notifyChanged(prayerListId)
        }
    }

    /**
     * Touches no data; only deletePrayer removes the prayer.
     */
    fun deletePrayerRequested(prayerId: String, prayerListId: String) {
        launch(Dispatchers.Main) {
            view.deletePrayerRequested(prayerId, prayerListId)
        }
    }

    fun deletePrayer(prayerId: String, prayerListId: String) {
        launch(errorHandler) {
            prayersDao.deletePrayer(prayerId, prayerListId)
            notifyChanged(prayerListId, prayerId)
        }
    }

    fun prayPrayer(prayerId: String, prayerListId: String) {
        launch(errorHandler) {
            prayersDao.prayPrayer(prayerId, prayerListId)
            notifyChanged(prayerListId, prayerId)
        }
    }

    fun answerPrayer(prayerId: String, prayerListId: String) {
        launch(errorHandler) {
            prayersDao.answerPrayer(prayerId, prayerListId)
            notifyChanged(prayerListId, prayerId)
        }
    }

    fun newPrayerRequested(fromPrayerListId: String) {
        launch(errorHandler) {
            // From today's prayers, the dialog is given the last used list's id and title instead.
            val prayerList = if (!isTodaysPrayers(fromPrayerListId)) {
                prayersDao.getPrayerList(fromPrayerListId)
            } else {
                prayersDao.getLastUsedPrayerList()
            }

            launch(Dispatchers.Main) {
                view.showNewPrayerDialog(prayerList.id, prayerList.title)
            }
        }
    }
}
