/*
 * Converts prayer-list and prayer DTOs from the prayers API into view-model objects, and converts
 * a prayer's frequency both ways between the API DTO and the editable Schedule model.
 * prayerListFromDto sends every prayer through prayerFromDto. For prayers the current user does
 * not own, prayerFromDto looks up the group name and the author's user record to build a display
 * name, avatar URL and localized creation line. scheduleFromPrayer fills a default for every
 * missing frequency field. frequencyFromSchedule builds the DTO back and fills only the limiter
 * block that matches the schedule's kind. The three SimpleDateFormat fields belong to one mapper
 * instance, and SimpleDateFormat is not thread-safe, so calls on one instance must not overlap.
 */
package com.solvolio.commonlogos.prayers.model

import com.lansavio.prayersapi.models.PrayerDto
import com.lansavio.prayersapi.models.PrayerFrequencyDayOfWeek
import com.lansavio.prayersapi.models.PrayerFrequencyDto
import com.lansavio.prayersapi.models.PrayerFrequencyLimiterDto
import com.lansavio.prayersapi.models.PrayerFrequencyLimiterKind
import com.lansavio.prayersapi.models.PrayerFrequencyLimiterMonthDto
import com.lansavio.prayersapi.models.PrayerFrequencyLimiterMonthOption
import com.lansavio.prayersapi.models.PrayerFrequencyLimiterWeekDto
import com.lansavio.prayersapi.models.PrayerFrequencyLimiterYearDto
import com.lansavio.prayersapi.models.PrayerListDto
import com.solvolio.architecture.group.GroupInfoCache
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.app.getString
import com.solvolio.utility.DateUtility
import com.solvolio.utility.TimeUtility
import java.text.SimpleDateFormat
import java.util.Date

// transform a PrayerListDto object into view model objects
class PrayerMapper {

    /**
     * Both display formats use the default locale and time zone; formatDate picks this one for
     * dates modified at most 300 days ago.
     */
    private val DATE_FORMAT = SimpleDateFormat("MMM d")
    private val DATE_FORMAT_YEAR = SimpleDateFormat("MMM d yyyy")
    // date format for day (no time) in ISO 8601 format
    private val SIMPLE_DAY_DATE_FORMAT = SimpleDateFormat("yyyy'-'MM'-'dd'T'00':'00':'00'Z'")

    /**
     * dto.id must be non-null, or `!!` throws. A null prayers list gives an empty list with both
     * counts 0. The list's id, group id and title are passed to every prayer so each one can show
     * where it belongs.
     */
    fun prayerListFromDto(dto: PrayerListDto): PrayerList {
        val allPrayers = dto.prayers?.map {
            prayerFromDto(it, dto.id!!, dto.groupId, dto.title)
        } ?: emptyList()
        // Counted once here so the list carries both totals without filtering again later.
        val duePrayers = allPrayers.filter { it.isDuePrayer() }
        val duePrayerCount = duePrayers.size
        val allPrayerCount = allPrayers.size

        return PrayerList(
            id = dto.id!!,
            title = dto.title ?: "",
            groupId = dto.groupId,
            prayers = allPrayers,
            duePrayersCount = duePrayerCount,
            prayersCount = allPrayerCount
        )
    }

    /**
     * dto.id must be non-null, or `!!` throws. A missing prayer or list title becomes "Error", and
     * a null needsPrayerToday becomes false.
     */
    fun prayerFromDto(dto: PrayerDto, prayerListId: String, groupId: String?, prayerListTitle: String?): Prayer {
        val groupName = GroupInfoCache.getGroupName(groupId)
        // Prayers owned by the current user skip the user lookup, so user stays null and the name,
        // avatar and creation helpers all take their owner branch.
        val user = if (dto.prayerOwner == true) {
            null
        } else {
            UserManager.getUser(dto.userId)
        }
        val userNameText = getUserNameText(dto.prayerOwner, user)
        val avatarUrl = getAvatarUrl(dto.prayerOwner, user)
        val creationDescription = getCreationDetails(dto.prayerOwner, userNameText, dto.modified, prayerListTitle)

        return Prayer(
            id = dto.id!!,
            prayerListId = prayerListId,
            userId = dto.userId,
            prayerOwner = dto.prayerOwner == true,
            title = dto.title ?: "Error",
            notes = dto.notes,
            answer = dto.answer,
            tags = dto.tags,
            lastPrayed = dto.lastPrayed,
            modified = dto.modified,
            status = dto.status,
            repeats = dto.repeats,
            needsPrayerToday = dto.needsPrayerToday ?: false,
            todaysPrayer = dto.todaysPrayer,
            frequency = dto.frequency,
            groupId = groupId,
            groupName = groupName,
            userName = userNameText,
            avatarUrl = avatarUrl,
            creationDetails = creationDescription,
            prayerListTitle = prayerListTitle ?: "Error"
        )
    }

    /**
     * The owner gets the "me" string. Anyone else gets the looked-up user name, or the
     * unknown-user string when the lookup returned no user or a null name.
     */
    private fun getUserNameText(prayerOwner: Boolean?, user: User?) : String {
        return if (prayerOwner == true) {
            getString(R.string.prayers_owner_me)
        } else {
            user?.userName ?: getString(R.string.prayers_unknown_user)
        }
    }

    /**
     * Null both for the owner's prayers and when no user record was found.
     */
    private fun getAvatarUrl(prayerOwner: Boolean?, user: User?) : String? {
        return if (prayerOwner == true) {
            null
        } else {
            if (user != null) {
                user.avatarUrl
            } else {
                null
            }
        }
    }

    /**
     * Null for the owner. Otherwise a localized line built from the user name, the formatted
     * modified date and the list title. A missing modified date or title fills its slot with an
     * empty string.
     */
    private fun getCreationDetails(prayerOwner: Boolean?, userName: String, modified: String?, prayerListTitle: String?): String? {
        return if (prayerOwner == true) {
            null
        } else {
            val formattedModifiedDate = if (modified != null) {
                val modifiedDate = toDate(modified)
                formatDate(modifiedDate)
            } else {
                ""
            }

            // The argument order must match the placeholders in prayers_creation_description.
            val description = getString(R.string.prayers_creation_description, userName, formattedModifiedDate, prayerListTitle ?: "")
            description
        }
    }

    /**
     * Measured against the current time, a date more than 300 days old gets the year. For example,
     * 301 days back includes the year, while exactly 300 days back does not, because the test is
     * strictly greater. A future date gives a negative difference and shows no year.
     */
    private fun formatDate(modifiedDate: Date) : String {
        val todaysDate = Date()
        val timeSinceLastUpdate = todaysDate.time - modifiedDate.time
        val dateFormat: SimpleDateFormat = if (timeSinceLastUpdate > TimeUtility.daysToMilliseconds(300L) ) {
            DATE_FORMAT_YEAR
        } else {
            // modified no more than 300 days ago
            DATE_FORMAT
        }
        return dateFormat.format(modifiedDate)
    }

    /**
     * All incoming date strings in this mapper are parsed by DateUtility.parseDay.
     */
    private fun toDate(dateString: String) = DateUtility.parseDay(dateString)

    /**
     * A null date passes through, so a schedule with no end produces no end-date string.
     */
    private fun toDateString(date: Date?) :  String? {
        if (date == null) {
            return null
        }

        // The date part comes from the default time zone, but the time and 'Z' are literal text.
        // Any moment on a given local day therefore formats as that day at T00:00:00Z.
        return SIMPLE_DAY_DATE_FORMAT.format(date)
    }

    /**
     * isScheduled is true only when the prayer repeats and its limiter has a kind. Missing values
     * become defaults: DAY kind, interval 1, start today, no end, the today weekday marker, the
     * ordinal-weekday month option, day 1, week 1 and weekday ordinal 0.
     */
    fun scheduleFromPrayer(prayer: Prayer): Schedule {

        val repeats = (prayer.repeats && prayer.frequency?.limiter?.kind != null)
        val limiterKind = prayer.frequency?.limiter?.kind ?: PrayerFrequencyLimiterKind.DAY
        val interval = prayer.frequency?.limiter?.recurrenceInterval ?: 1
        val beginningDate: Date = if (prayer.frequency?.startDateSelected == true) {
            // If startDateSelected is true while startDate is null, `!!` throws. The same holds
            // for the end date below.
            toDate(prayer.frequency?.startDate!!)
        } else {
            DateUtility.getToday()
        }

        val endingDate: Date? = if (prayer.frequency?.endDateSelected == true) {
            toDate(prayer.frequency?.endDate!!)
        } else {
            null
        }

        // A week limiter with no days set gives an empty list, not the today default.
        val weekOnDays =
            prayer.frequency?.limiter?.week
                ?.let { // if frequency recurs weekly, copy the weekday values
                    dayListFromWeekOnDays(
                        it
                    )
                }
                ?: // otherwise use the default today weekday
                listOf(Schedule.PRAYER_FREQUENCY_DAY_TODAY)

        val monthOnDayNumber = prayer.frequency?.limiter?.month?.option == PrayerFrequencyLimiterMonthOption.DAYNUMBER
        val monthOnMonthDayNumber = prayer.frequency?.limiter?.month?.dayOfMonth ?: 1
        val monthOnWeekNo = prayer.frequency?.limiter?.month?.ordinalDayInMonth ?: 1
        // The weekday is stored as its enum ordinal. frequencyFromSchedule maps it back through
        // values()[ordinal], so both directions depend on the declaration order of
        // PrayerFrequencyDayOfWeek.
        val monthOnWeekDay = prayer.frequency?.limiter?.month?.dayOfWeekInMonth?.ordinal ?: 0

        return Schedule(
            isScheduled = repeats,
            limiterKind = limiterKind,
            interval = interval,
            from = beginningDate,
            until = endingDate,
            weekOn = weekOnDays,
            isMonthOnMonthDayNumber = monthOnDayNumber,
            monthOnMonthDayNumber = monthOnMonthDayNumber,
            monthOnWeekNo = monthOnWeekNo,
            monthOnWeekDay = monthOnWeekDay
        )
    }

    // collect the weekdays that are set in the week limiter
    private fun dayListFromWeekOnDays(limiterWeek: PrayerFrequencyLimiterWeekDto): List<PrayerFrequencyDayOfWeek> {

        // Days are added Sunday through Saturday, so the result is always in that order.
        var weekdays = mutableListOf<PrayerFrequencyDayOfWeek>()
        if (limiterWeek.sunday == true) {
            weekdays.add(PrayerFrequencyDayOfWeek.SUNDAY)
        }

        if (limiterWeek.monday == true) {
            weekdays.add(PrayerFrequencyDayOfWeek.MONDAY)
        }

        if (limiterWeek.tuesday == true) {
            weekdays.add(PrayerFrequencyDayOfWeek.TUESDAY)
        }

        if (limiterWeek.wednesday == true) {
            weekdays.add(PrayerFrequencyDayOfWeek.WEDNESDAY)
        }

        if (limiterWeek.thursday == true) {
            weekdays.add(PrayerFrequencyDayOfWeek.THURSDAY)
        }

        if (limiterWeek.friday == true) {
            weekdays.add(PrayerFrequencyDayOfWeek.FRIDAY)
        }

        if (limiterWeek.saturday == true) {
            weekdays.add(PrayerFrequencyDayOfWeek.SATURDAY)
        }

        return weekdays.toList()
    }

    /**
     * Only the limiter block that matches limiterKind is filled; for DAY or any other kind, week,
     * month and year all stay null. The start date is always marked selected, taken from `from`.
     * The result does not depend on isScheduled.
     */
    fun frequencyFromSchedule(model: Schedule): PrayerFrequencyDto {

        var week : PrayerFrequencyLimiterWeekDto? = null
        var month : PrayerFrequencyLimiterMonthDto? = null
        var year : PrayerFrequencyLimiterYearDto? = null

        when (model.limiterKind) {
            PrayerFrequencyLimiterKind.WEEK -> week = prayerFrequencyLimiterWeekDtoFromViewModel(model)
            PrayerFrequencyLimiterKind.MONTH -> month = prayerFrequencyLimiterMonthDtoFromViewModel(model)
            // A yearly limiter carries the start date, converted by DateUtility.toIso8601.
            PrayerFrequencyLimiterKind.YEAR -> year = PrayerFrequencyLimiterYearDto(DateUtility.toIso8601(model.from, true))
            else -> {}
        }

        val limiter = PrayerFrequencyLimiterDto(
            kind = model.limiterKind,
            week = week,
            month = month,
            year = year,
            recurrenceInterval = model.interval
        )

        // An end date is marked selected only when the schedule has one.
        val inSchedule = model.until != null

        val frequency = PrayerFrequencyDto(
            limiter = limiter,
            startDateSelected = true,
            startDate = toDateString(model.from),
            endDateSelected = inSchedule,
            endDate = toDateString(model.until)
        )

        return frequency
    }

    /**
     * This repeats the caller's kind check, so it returns null for any kind other than WEEK.
     */
    private fun prayerFrequencyLimiterWeekDtoFromViewModel(model: Schedule): PrayerFrequencyLimiterWeekDto? {
        var week : PrayerFrequencyLimiterWeekDto?
        if (model.limiterKind == PrayerFrequencyLimiterKind.WEEK) {
            val viewModelDays = model.weekOn
            week = PrayerFrequencyLimiterWeekDto(
                sunday = viewModelDays.contains(PrayerFrequencyDayOfWeek.SUNDAY),
                monday = viewModelDays.contains(PrayerFrequencyDayOfWeek.MONDAY),
                tuesday =  viewModelDays.contains(PrayerFrequencyDayOfWeek.TUESDAY),
                wednesday = viewModelDays.contains(PrayerFrequencyDayOfWeek.WEDNESDAY),
                thursday =  viewModelDays.contains(PrayerFrequencyDayOfWeek.THURSDAY),
                friday = viewModelDays.contains(PrayerFrequencyDayOfWeek.FRIDAY),
                saturday = viewModelDays.contains(PrayerFrequencyDayOfWeek.SATURDAY)
            )
        } else {
            week = null
        }
        return week
    }

    /**
     * All three month fields are sent whichever option is chosen. If monthOnWeekDay is outside the
     * enum's ordinal range, values()[...] throws ArrayIndexOutOfBoundsException.
     */
    private fun prayerFrequencyLimiterMonthDtoFromViewModel(model: Schedule): PrayerFrequencyLimiterMonthDto {
        val monthOnOption = if (model.isMonthOnMonthDayNumber) {
            PrayerFrequencyLimiterMonthOption.DAYNUMBER
        } else {
            PrayerFrequencyLimiterMonthOption.ORDINALWEEKDAY
        }

        return PrayerFrequencyLimiterMonthDto(
            option = monthOnOption,
            dayOfMonth = model.monthOnMonthDayNumber,
            ordinalDayInMonth = model.monthOnWeekNo,
            dayOfWeekInMonth = PrayerFrequencyDayOfWeek.values()[model.monthOnWeekDay],
        )
    }
}
