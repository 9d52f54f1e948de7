/*
 * Turns a PrayerListDto into the text shown on the prayer list card, with separate methods for the
 * mobile and the tablet layouts. Resources are taken once from the application context when the
 * presenter is created. Each method checks the day flag and the status, and returns an empty
 * string or an empty list when its case does not apply.
 */
package com.solvolio.commonlogos.homepage.presenter

import android.content.res.Resources

import com.lansavio.homepageprayerlistapi.PrayerListDto
import com.lansavio.homepageprayerlistapi.PrayerListStatus
import com.solvolio.commonlogos.R
import com.solvolio.utility.android.ApplicationUtility

class PrayerListPresenter {
    private val resources: Resources

    init {
        resources = ApplicationUtility.getApplicationContext().resources
    }

    fun isCompleted(prayerListDto: PrayerListDto): Boolean {
        return prayerListDto.statusEnum() == PrayerListStatus.Complete
    }

    fun getMobileMessage(prayerListDto: PrayerListDto): String {
        // Cases are tried in order, with Complete first. Today with Remaining gives a plural count
        // of prayers.size plus moreCount, so 3 listed plus 2 more shows 5. Not today and not
        // complete gives the none-today text. Anything else, such as today with another status,
        // gives "".
        return if (isCompleted(prayerListDto)) {
            resources.getString(R.string.homepage_prayer_list_completed_today)
        } else if (prayerListDto.isToday && prayerListDto.statusEnum() == PrayerListStatus.Remaining) {
            val numPrayers = prayerListDto.prayers.size + prayerListDto.moreCount
            resources.getQuantityString(R.plurals.homepage_prayer_list_prayers_today, numPrayers, numPrayers)
        } else if (!prayerListDto.isToday && !isCompleted(prayerListDto)) {
            resources.getString(R.string.homepage_prayer_list_none_today)
        } else {
            ""
        }
    }

    fun getMobilePrompt(prayerListDto: PrayerListDto): String {
        // The prompt is shown only in the same case that gets a prayer count in getMobileMessage.
        return if (prayerListDto.isToday && prayerListDto.statusEnum() == PrayerListStatus.Remaining) {
            resources.getString(R.string.homepage_prayer_list_view_now)
        } else {
            ""
        }
    }

    fun getTabletMessage(prayerListDto: PrayerListDto): String {
        return if (isCompleted(prayerListDto)) {
            resources.getString(R.string.homepage_prayer_list_completed_today)
        } else ""
    }

    fun getGrayTabletMessage(prayerListDto: PrayerListDto): String {
        // Non-empty only when the list is not for today and is not complete, the same case as the
        // none-today mobile message.
        return if (prayerListDto.isToday || isCompleted(prayerListDto)) {
            ""
        } else {
            resources.getString(R.string.homepage_prayer_list_none_today)
        }
    }

    fun getTabletPrayers(prayerListDto: PrayerListDto): List<String> {
        return if (prayerListDto.isToday && prayerListDto.statusEnum() == PrayerListStatus.Remaining) {
            // Each listed prayer is prefixed with a bullet and a space. The prayers counted in
            // moreCount are not listed, and getTabletMorePrayers reports them instead.
            prayerListDto.prayers.map { ("\u2022 " + it) }
        } else {
            listOf()
        }
    }

    fun getTabletMorePrayers(prayerListDto: PrayerListDto): String {
        // Also needs moreCount above 0, so no "more" line appears when every prayer is already
        // listed.
        return if (prayerListDto.isToday && prayerListDto.statusEnum() == PrayerListStatus.Remaining && prayerListDto.moreCount > 0) {
            resources.getString(R.string.homepage_card_number_more, prayerListDto.moreCount)
        } else ""
    }
}
