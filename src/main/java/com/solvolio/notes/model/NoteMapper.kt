/*
 * Maps note DTOs into Note models and attaches a relative "last edited" value and unit. It uses
 * the modified timestamp, or the created one when modified is null, and it drops unsupported
 * anchors. The elapsed time is bucketed into seconds, minutes, hours, days, months or years.
 */
package com.solvolio.notes.model

import android.annotation.SuppressLint
import com.lansavio.notesapi.v1.models.NoteAnchorDto
import com.lansavio.notesapi.v1.models.NoteDto
import com.solvolio.notes.view.NotesScreenType
import com.solvolio.notestool.NoteAnchorUtility
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import kotlin.math.round

class NoteMapper {

    fun fromNoteDtoList(noteDtoList: List<NoteDto>): List<Note> {
        val noteList: MutableList<Note> =
            ArrayList(noteDtoList.size)

        for (noteDto in noteDtoList) {
            noteList.add(fromNoteDto(noteDto))
        }

        return noteList
    }

    fun fromNoteDto(
        noteDto: NoteDto
    ): Note {
        val noteContent = noteDto.content?.richText

        // The modified time wins, and created is only used when modified is null.
        val editTime = noteDto.modified?.let { modifiedDate ->
            getLastEditTimeDifferenceString(modifiedDate)
        } ?: run {
            getLastEditTimeDifferenceString(
                noteDto.created
            )
        }

        // Anchors the utility rejects never reach the Note.
        val filteredAnchors: List<NoteAnchorDto>? = NoteAnchorUtility.filterOutUnsupportedAnchors(
            noteDto.anchors
        )

        return Note(
            id = noteDto.id,
            noteContents = noteContent,
            noteStyle = noteDto.style,
            noteAnchors = filteredAnchors,
            noteKind = noteDto.noteKind,
            lastEditValue = editTime.value,
            lastEditUnit = editTime.unit,
            notesScreenType = NotesScreenType.NOTE
        )
    }

    @SuppressLint("SimpleDateFormat")
    private fun getLastEditTimeDifferenceString(lastEdit: String): EditTime {
        val currentDate = Calendar.getInstance().time

        // The quoted 'Z' is a literal, so lastEdit must be a UTC string such as
        // 2020-01-01T10:00:00Z. Any other shape makes parse throw.
        val pattern = "yyyy-MM-dd'T'HH:mm:ss'Z'"
        val formatter = SimpleDateFormat(pattern)
        formatter.timeZone = TimeZone.getTimeZone("UTC")

        // Formatting and re-parsing "now" trims the milliseconds, so both dates have whole-second
        // precision before they are subtracted.
        val currentDateString = formatter.format(currentDate)
        val currentDateFormatted = checkNotNull(formatter.parse(currentDateString))
        val lastEditDate = checkNotNull(formatter.parse(lastEdit))

        val duration = currentDateFormatted.time - lastEditDate.time

        // round() rounds half to even
        val seconds = TimeUnit.MILLISECONDS.toSeconds(duration).toInt()
        // Every unit is rounded from the total seconds. For example, 100 s gives round(1.67) = 2
        // minutes, and 5400 s gives round(1.5) = 2 hours.
        val minutes = round(seconds / 60.0).toInt()
        val hours = round(seconds / 3600.0).toInt()
        val days = round(seconds / (3600.0 * 24)).toInt()
        val months = round(days / AVERAGE_DAYS_PER_MONTH).toInt()
        val years = round(days / DAYS_PER_YEAR).toInt()

        // Each threshold tops up a range with a "1" bucket. For example, 60 s gives "1 MINUTES",
        // 100 days gives round(3.29) = "3 MONTHS", 400 days gives "1 YEARS", and 600 days gives
        // round(1.64) = "2 YEARS". A lastEdit in the future yields negative seconds and falls into
        // the first branch.
        return when {
            seconds < 45 -> EditTime(seconds.toString(), LastEditUnit.SECONDS)
            seconds < 90 -> EditTime("1", LastEditUnit.MINUTES)

            minutes < 45 -> EditTime(minutes.toString(), LastEditUnit.MINUTES)
            minutes < 90 -> EditTime("1", LastEditUnit.HOURS)

            hours < 22 -> EditTime(hours.toString(), LastEditUnit.HOURS)
            hours < 36 -> EditTime("1", LastEditUnit.DAYS)

            days < 26 -> EditTime(days.toString(), LastEditUnit.DAYS)
            days < 45 -> EditTime("1", LastEditUnit.MONTHS)

            days < 320 -> EditTime(months.toString(), LastEditUnit.MONTHS)
            days < 548 -> EditTime("1", LastEditUnit.YEARS)

            else -> EditTime(years.toString(), LastEditUnit.YEARS)
        }
    }

    /**
     * The value is kept as a string so it can be shown as is next to its unit.
     */
    data class EditTime(val value: String, val unit: LastEditUnit)

    companion object {
        // average days per month
        private const val AVERAGE_DAYS_PER_MONTH = 365 / 12.0

        // days per year
        private const val DAYS_PER_YEAR = 365.0
    }
}
