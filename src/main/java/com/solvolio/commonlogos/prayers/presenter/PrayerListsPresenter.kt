/*
 * Loads prayer lists, splits them into today's, private and group lists, and hands each to the
 * view, while also adding and deleting lists and resolving group names. Each action runs in a
 * coroutine launched with errorHandler. Results that touch the view or a callback go through a
 * nested launch on Dispatchers.Main.
 */
package com.solvolio.commonlogos.prayers.presenter

import com.solvolio.architecture.group.GroupInfoCache
import com.solvolio.commonlogos.HistoryManager
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.app.getString
import com.solvolio.commonlogos.prayers.model.PrayerList
import com.solvolio.commonlogos.prayers.model.PrayersDao
import com.solvolio.commonlogos.prayers.model.TodaysPrayerListManager
import com.solvolio.commonlogos.prayers.view.PrayersScreenType
import com.solvolio.commonlogos.prayers.viewinterface.IPrayerListsView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.Locale

class PrayerListsPresenter(
    val view: IPrayerListsView,
    val prayersDao: PrayersDao,
    val todaysPrayerListManager: TodaysPrayerListManager,
    historyManager: HistoryManager
) : PresenterBase(view, historyManager) {

    fun loadPrayerLists() {
        view.progressBarVisible(true)
        launch(errorHandler) {
            // Lowercasing with Locale.ROOT gives a case-insensitive order that does not change
            // with device locale, so "apple" sorts before "Bible".
            val prayerLists = prayersDao.getPrayerLists().sortedBy {
                it.title.lowercase(Locale.ROOT)
            }
            val todaysPrayerList = todaysPrayerListManager.getTodaysPrayerList(prayerLists)
            // A null or empty groupId counts as private, and the next filter is its exact
            // complement, so each list lands in one section and keeps the sorted order.
            val privatePrayerLists = prayerLists.filter { it.groupId.isNullOrEmpty() }
            val groupPrayerLists = prayerLists.filterNot { it.groupId.isNullOrEmpty() }
            launch(Dispatchers.Main) {
                view.loadTodaysPrayersList(todaysPrayerList)
                view.loadPrivatePrayerLists(privatePrayerLists)
                view.loadGroupPrayerLists(groupPrayerLists)
                // The progress bar is hidden only after all three sections are loaded.
                view.progressBarVisible(false)
            }
            // This runs on the background coroutine without waiting for the main-thread block
            // above.
            updateHistory(
                getString(R.string.prayers_feature_title),
                view.worksheetSectionId,
                PrayersScreenType.PRAYER_LISTS
            )
        }
    }

    fun addPrayerList(title: String) {
        launch(errorHandler) {
            val newPrayerList = prayersDao.addPrayerList(title)
            // A null result from the DAO skips notification.
            newPrayerList?.let {
                notifyChanged(it.id!!)
            }
        }
    }

    fun deletePrayerList(prayerListId: String) {
        launch(errorHandler) {
            prayersDao.deletePrayerList(prayerListId)
            // Notification happens only after the DAO delete returns.
            notifyChanged(prayerListId)
        }
    }

    fun fetchGroupName(groupId: String, useName: (String) -> Unit) {
        launch(errorHandler) {
            val groupName = GroupInfoCache.getGroupName(groupId)
            launch(Dispatchers.Main) {
                // When the cache has no name, useName is never called.
                if (groupName != null) {
                    useName(groupName)
                }
            }
        }
    }
}
