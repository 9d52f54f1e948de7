/*
 * Last-edit time units, valued from SECONDS 0 up to YEARS 5.
 */
package com.solvolio.notes.model

enum class LastEditUnit(val value: Int) {
    YEARS(5),
    MONTHS(4),
    DAYS(3),
    HOURS(2),
    MINUTES(1),
    SECONDS(0)
}
