/*
 * Formats a lectionary date for display. Dates two to seven whole days ahead show a weekday name,
 * and all others go to FriendlyDateRenderer.
 */
package com.solvolio.commonlogos.homepage.view.cardview

import com.solvolio.utility.DateUtility
import com.solvolio.utility.FriendlyDateRenderer

import java.util.Calendar
import java.util.Date
import java.util.Locale

fun convertDateToFriendlyDateFormat(date: Date, locale: Locale): String {
    val todaysCalendar = DateUtility.getToday(locale)
    // shouldUseWeekdayName moves this shared calendar, so the weekday branch sets its time again
    // before reading.
    return if (shouldUseWeekdayName(date, todaysCalendar)) {
        todaysCalendar.time = date
        // getDisplayName can return null, and then "Error" is shown.
        todaysCalendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, locale) ?: "Error"
    } else {
        FriendlyDateRenderer.renderFriendlyDate(date)
    }
}

private fun shouldUseWeekdayName(date: Date, todaysCalendar: Calendar): Boolean {
    todaysCalendar.time = date
    val nextDate = todaysCalendar.time

    todaysCalendar.time = Date()
    val today = todaysCalendar.time
    // 86,400,000 ms per day. Division truncates: 3.5 days ahead gives 3 (weekday), 1.9 gives 1,
    // and past dates go negative.
    val daysDiff = (nextDate.time - today.time) / (24 * 60 * 60 * 1000)

    return if (2 <= daysDiff && daysDiff <= 7) {
        true
    } else {
        false
    }
}
