/*
 * Maps each weekday to its java.util.Calendar day constant so that its full name can be looked up
 * in the locale's weekday names.
 */
package com.solvolio.commonlogos.readingplan.model

import java.text.DateFormatSymbols
import java.util.Calendar

/**
 * Days of the week with their full names in the default locale.
 */
enum class DayOfWeek(private val calendarDay: Int) {
    Sunday(Calendar.SUNDAY),
    Monday(Calendar.MONDAY),
    Tuesday(Calendar.TUESDAY),
    Wednesday(Calendar.WEDNESDAY),
    Thursday(Calendar.THURSDAY),
    Friday(Calendar.FRIDAY),
    Saturday(Calendar.SATURDAY);

    /**
     * DateFormatSymbols().weekdays is indexed by the Calendar day constants, so calendarDay
     * selects the matching name directly. A new DateFormatSymbols is built on every read, so the
     * name follows whatever the default locale is at that moment.
     */
    val longDayName: String
        get() = DateFormatSymbols().weekdays[calendarDay]
}
