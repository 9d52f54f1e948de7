/*
 * Holds the new-plan schedule choice as independent boolean flags, all false by default. Which
 * combinations are meaningful is left to the code that reads them. It is Parcelable through
 * @Parcelize, so it can travel in a Bundle or in saved state.
 */
package com.solvolio.commonlogos.readingplan.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * The schedule chosen for a new reading plan: unscheduled, every day, every weekday, or the days
 * whose flags are set.
 */
@Parcelize
data class ScheduleModel(
    val unscheduled: Boolean = false,
    val everyDay: Boolean = false,
    val everyWeekday: Boolean = false,
    val sunday: Boolean = false,
    val monday: Boolean = false,
    val tuesday: Boolean = false,
    val wednesday: Boolean = false,
    val thursday: Boolean = false,
    val friday: Boolean = false,
    val saturday: Boolean = false
) : Parcelable {
    /**
     * The presets are shared instances. Because data class equality compares every flag, a
     * schedule can be compared with them by value.
     */
    companion object {
        /** Read at one's own pace, with no due dates. */
        @JvmField
        val UNSCHEDULED = ScheduleModel(unscheduled = true)

        /** Nothing chosen; the starting point for picking a preset. */
        @JvmField
        val NIL_SCHEDULED = ScheduleModel()
    }
}
