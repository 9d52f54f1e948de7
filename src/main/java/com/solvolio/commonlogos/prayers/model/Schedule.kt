/*
 * Describes a repeating schedule as an immutable value: whether it is scheduled, a limiter kind
 * with an interval, a start date and an optional end date, the chosen weekdays, and monthly
 * options by day number or by week number and weekday. The class can travel in a Parcel.
 * writeToParcel and CREATOR.createFromParcel must handle the same fields in the same order, with
 * enums as their names, dates as serializables, and weekdays as a count followed by that many
 * names. DEFAULT is a daily schedule starting today, on today's weekday.
 */
package com.solvolio.commonlogos.prayers.model

import android.os.Parcel
import android.os.Parcelable
import com.lansavio.prayersapi.models.PrayerFrequencyDayOfWeek
import com.lansavio.prayersapi.models.PrayerFrequencyLimiterKind
import com.solvolio.utility.DateUtility
import java.util.Calendar
import java.util.Date

data class Schedule(val isScheduled: Boolean,
                    val limiterKind:PrayerFrequencyLimiterKind,
                    val interval:Int,
                    val from:Date,
                    val until:Date?,
                    val weekOn:List<PrayerFrequencyDayOfWeek>,
                    val isMonthOnMonthDayNumber:Boolean,
                    val monthOnMonthDayNumber:Int,
                    val monthOnWeekNo:Int,
                    val monthOnWeekDay:Int):Parcelable {

    companion object {
        /**
         * DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting 1 gives a 0–6 index into the
         * enum's declaration order. The value is computed once when the companion is set up, so it
         * keeps the weekday of that moment even after midnight passes.
         */
        val PRAYER_FREQUENCY_DAY_TODAY = PrayerFrequencyDayOfWeek.values()[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1]
        /**
         * Built once as well, so its from date is today as of the moment the companion was set up.
         */
        val DEFAULT: Schedule = Schedule(isScheduled = true,
                limiterKind = PrayerFrequencyLimiterKind.DAY,
                interval = 1,
                from = DateUtility.getToday(),
                until = null,
                weekOn = listOf(PRAYER_FREQUENCY_DAY_TODAY),
                isMonthOnMonthDayNumber = true,
                monthOnMonthDayNumber = 1,
                monthOnWeekNo = 1,
                monthOnWeekDay = 0)

        @JvmField val CREATOR: Parcelable.Creator<Schedule> = object : Parcelable.Creator<Schedule> {
            override fun createFromParcel(source:Parcel):Schedule {
                val isScheduled = source.readInt() != 0
                // valueOf throws if the name in the parcel no longer matches a constant.
                val limiterKind = PrayerFrequencyLimiterKind.valueOf(source.readString()!!)
                val interval = source.readInt()
                val from = source.readSerializable() as Date
                // A null until is written by writeSerializable and comes back as null here, so a
                // schedule with no end date survives the round trip.
                val until = source.readSerializable() as Date?
                val weekOnSize = source.readInt()
                val weekOn = mutableListOf<PrayerFrequencyDayOfWeek>()
                // Reads exactly weekOnSize names, the count that writeToParcel wrote just before
                // them.
                weekOn.addAll((0 until weekOnSize).map {PrayerFrequencyDayOfWeek.valueOf(source.readString()!!)})
                val isMonthOnMonthDayNumber = source.readInt() != 0
                val monthOnMonthDay = source.readInt()
                val monthOnWeekNo = source.readInt()
                val monthOnWeekDay = source.readInt()
                return Schedule(isScheduled, limiterKind, interval, from, until, weekOn, isMonthOnMonthDayNumber, monthOnMonthDay, monthOnWeekNo, monthOnWeekDay)
            }

            override fun newArray(size: Int): Array<Schedule?> = arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int = 0

    /**
     * Each field written here must keep its position, because createFromParcel reads them back by
     * order alone. Booleans are stored as 1 or 0.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) =with(dest) {
        writeInt(if (isScheduled) 1 else 0)
        writeString(limiterKind.name)
        writeInt(interval)
        writeSerializable(from)
        writeSerializable(until)
        writeInt(weekOn.size)
        weekOn.forEach{writeString(it.name)}
        writeInt(if (isMonthOnMonthDayNumber) 1 else 0)
        writeInt(monthOnMonthDayNumber)
        writeInt(monthOnWeekNo)
        writeInt(monthOnWeekDay)
        Unit
    }
}
