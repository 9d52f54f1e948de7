/*
 * Builds a virtual "today's prayers" list from a set of prayer lists. It gathers the prayers
 * marked for today, sorts them by title without regard to case, and counts the ones that are due.
 */
package com.solvolio.commonlogos.prayers.model

import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.app.getString

class TodaysPrayerListManager(val prayersDao: PrayersDao) {
    suspend fun getTodaysPrayerList(prayerLists: List<PrayerList>): PrayerList {
        // No de-duplication happens, so a prayer found in two lists appears twice.
        val allPrayers = prayerLists.fold(emptyList<Prayer>(), {acc, prayerList -> acc + prayerList.prayers})
        // Comparing with == true excludes both null and false.
        val todaysPrayers = allPrayers.filter {it.todaysPrayer == true}.sortedBy {it.title.lowercase()}
        val dueCount = todaysPrayers.filter {it.isDuePrayer()}.size
        return PrayerList(id = TODAYS_PRAYERS_ID,
                title = getString(R.string.prayers_todays_prayers_title),
                groupId = null,
                todaysPrayers,
                todaysPrayers.size ,
                dueCount)
    }
}

fun isTodaysPrayers(prayerListId: String?): Boolean = prayerListId == TODAYS_PRAYERS_ID
