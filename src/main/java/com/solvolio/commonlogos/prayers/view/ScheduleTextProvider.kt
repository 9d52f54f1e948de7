package com.solvolio.commonlogos.prayers.view

import com.lansavio.prayersapi.models.PrayerFrequencyDayOfWeek
import com.lansavio.prayersapi.models.PrayerFrequencyLimiterKind
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.app.getString
import com.solvolio.utility.FriendlyDateRenderer
import com.solvolio.utility.android.ApplicationUtility
import java.text.DateFormatSymbols
import java.util.Date

class ScheduleTextProvider {

    /**
     * Returns a string resource id rather than text, unlike the sibling methods.
     */
    fun getRepeatKindText(limiterKind: PrayerFrequencyLimiterKind) = when (limiterKind) {
        PrayerFrequencyLimiterKind.DAY -> R.string.prayers_schedule_daily
        PrayerFrequencyLimiterKind.WEEK -> R.string.prayers_schedule_weekly
        PrayerFrequencyLimiterKind.MONTH -> R.string.prayers_schedule_monthly
        PrayerFrequencyLimiterKind.YEAR -> R.string.prayers_schedule_yearly
    }

    fun getRepeatKindTextValues(): List<Pair<String, PrayerFrequencyLimiterKind>> {
        return listOf(
                Pair(getString(R.string.prayers_schedule_daily), PrayerFrequencyLimiterKind.DAY),
                Pair(getString(R.string.prayers_schedule_weekly), PrayerFrequencyLimiterKind.WEEK),
                Pair(getString(R.string.prayers_schedule_monthly), PrayerFrequencyLimiterKind.MONTH),
                Pair(getString(R.string.prayers_schedule_yearly), PrayerFrequencyLimiterKind.YEAR))
    }

    fun getIntervalText(interval: Int, limiterKind: PrayerFrequencyLimiterKind) = when (limiterKind) {
        PrayerFrequencyLimiterKind.DAY -> getQtyString(R.plurals.prayer_schedule_days, interval)
        PrayerFrequencyLimiterKind.WEEK -> getQtyString(R.plurals.prayer_schedule_weeks, interval)
        PrayerFrequencyLimiterKind.MONTH -> getQtyString(R.plurals.prayer_schedule_months, interval)
        PrayerFrequencyLimiterKind.YEAR -> getQtyString(R.plurals.prayer_schedule_years, interval)
    }

    /**
     * Offers intervals 1 through 10, each labelled with its plural text for the given kind.
     */
    fun getIntervalTextValues(limiterKind: PrayerFrequencyLimiterKind) = (1..10).map { Pair(getIntervalText(it, limiterKind), it) }

    fun getOnText(weekOn: List<PrayerFrequencyDayOfWeek>, isMonthOnMonthDayNumber: Boolean,
                  monthOnMonthDayNumber: Int, monthOnWeekNo: Int, monthOnWeekDay: Int,
                  limiterKind: PrayerFrequencyLimiterKind) =
        when (limiterKind) {
            // Daily and yearly schedules have no "on" part and yield an empty string.
            PrayerFrequencyLimiterKind.DAY, PrayerFrequencyLimiterKind.YEAR -> ""
            PrayerFrequencyLimiterKind.WEEK -> weekOn.map { dayOfWeekName(it, true) }.joinToString("/")
            PrayerFrequencyLimiterKind.MONTH -> getMonthOnText(
                isMonthOnMonthDayNumber, monthOnMonthDayNumber, monthOnWeekNo, monthOnWeekDay)
        }

    private fun getMonthOnText(isMonthOnMonthDayNumber: Boolean, monthOnMonthDayNumber: Int,
                               monthOnWeekNo: Int, monthOnWeekDay: Int): String =
        if (isMonthOnMonthDayNumber)
            resources.getString(R.string.prayers_schedule_monthly_day_n, monthOnMonthDayNumber)
        else
            FIRST_TO_FIFTH[monthOnWeekNo - 1] + " " + dayNames[monthOnWeekDay]

    fun getWeekOnTextValues() = PrayerFrequencyDayOfWeek.values().map { Pair(dayOfWeekName(it), it) }

    fun getFromText(from: Date): String = FriendlyDateRenderer.renderFriendlyDate(from)

    /**
     * A null end date renders as the "forever" string.
     */
    fun getUntilText(until: Date?) = until?.let { FriendlyDateRenderer.renderFriendlyDate(it) }
        ?: getString(R.string.prayers_forever)

    // DateFormatSymbols weekday arrays are 1-based, hence the offset from the enum ordinal
    private fun dayOfWeekName(day: PrayerFrequencyDayOfWeek, isShort: Boolean = false) =
        (if (isShort) DateFormatSymbols().shortWeekdays[day.ordinal + 1] else DateFormatSymbols().weekdays[day.ordinal + 1]) ?: ""

    /**
     * qty is passed twice, once to pick the plural form and once as the format argument. An
     * interval of 3 selects the form for 3 and fills its placeholder with 3.
     */
    private fun getQtyString(rId: Int, qty: Int): String = resources.getQuantityString(rId, qty, qty)

    companion object {

        // Read once on first use of the class, so FIRST_TO_FIFTH keeps the strings of the locale
        // active at that moment.
        private val resources = ApplicationUtility.getApplicationContext().resources
        val FIRST_TO_FIFTH = resources.getStringArray(R.array.ordinals)
        private val DAYS = (1..7).asIterable().map { it }

        // Rebuilt on every access from a new DateFormatSymbols, giving seven full weekday names
        // from indexes 1..7 of its array.
        val dayNames get() = DAYS.map { DateFormatSymbols().weekdays[it] }.toTypedArray()
    }

}
