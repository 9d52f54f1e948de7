/*
 * Maps data type references such as Bible verses, days of the year and calendar dates to indexed
 * text offsets in a resource, maps offsets back to references, and finds headwords, all by
 * querying a milestone SQLite database read-only. Each public method opens the database file
 * itself through openDatabase and closes it with use, so no connection is kept between calls. A
 * missing file or a failed open gives an empty list or null. Reference tables are named
 * References_ plus the encoded data type name, and each row holds the reference text without its
 * data type prefix, its IndexedOffset and its IndexedLength. The resource turns the stored offsets
 * into positions and text ranges, and the Headwords table lists the per-language headword tables.
 */
package com.solvolio.digitallibrary

import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import android.util.Log

import com.google.common.collect.Lists
import com.solvolio.commonlogos.LogosServices
import com.solvolio.datatypes.CommonDataTypes
import com.solvolio.datatypes.IBibleDataType
import com.solvolio.datatypes.IBibleReference
import com.solvolio.datatypes.IDataType
import com.solvolio.datatypes.IDataTypeReference
import com.solvolio.datatypes.IDataTypeReferenceRange
import com.solvolio.datatypes.IDayOfYearDataType
import com.solvolio.datatypes.IDayOfYearReference
import com.solvolio.datatypes.IYearMonthDayReference
import com.solvolio.utility.StringUtility
import com.solvolio.utility.WorkState
import com.solvolio.utility.android.ApplicationUtility
import com.solvolio.utility.data.CursorUtility

import java.io.File
import java.text.Normalizer
import java.util.Locale
import java.util.regex.Pattern

/**
 * The resource turns stored indexed offsets into positions and text ranges. databasePath names the
 * SQLite file that every query method opens and closes for itself.
 */
class LogosResourceMilestoneIndex internal constructor(private val resource: LogosResource,
                                                       private val databasePath: String) : ResourceMilestoneIndex() {

    /**
     * An offset and length pair read from one reference table row. Length is mutable so that a
     * range lookup can widen the start location to reach the end of the range.
     */
    private inner class ResourceLocation {
        var offset: Int = 0
        var length: Int = 0
    }

    /**
     * Decodes the data type name of each References_ table. The list is empty when the database
     * cannot be opened or when it has no such tables.
     */
    override fun getDataTypeNames(): List<String> {
            val result = ArrayList<String>()
            // The use block closes the database even when the mapping step throws.
            openDatabase()?.use { db ->
                result.addAll(getReferenceTableNames(db).map { getDataTypeName(it) })
            }
            return result
        }

    /**
     * Runs two queries. The first finds the last milestone that starts at or before indexedOffset,
     * so a milestone already open at the start of the range is included. The second reads every
     * milestone from that start up to, but not including, indexedOffset + indexedLength. Example:
     * with milestones at 100, 250 and 400, a request for offset 200 and length 300 starts at 100,
     * ends before 500, and returns all three.
     */
    override fun getMilestonesInRange(dataTypeName: String, indexedOffset: Int, indexedLength: Int): List<Milestone> {
        // Exclusive end of the requested range. The second query compares it with "<".
        val indexedOffsetEnd = indexedOffset + indexedLength
        val dataTypeManager = LogosServices.getDataTypeManager(ApplicationUtility.getApplicationContext())
        val milestones = ArrayList<Milestone>()
        openDatabase()?.use { db ->
            try {
                // The data type name is encoded the same way as in getTableName, so it must name
                // an existing References_ table, or the query fails and is caught below.
                val tableName = getTableName(dataTypeName)
                val sql = "SELECT Reference, IndexedOffset, IndexedLength FROM $tableName WHERE IndexedOffset <= $indexedOffset ORDER BY IndexedOffset DESC LIMIT 1 "
                var startOffset: Int? = null
                // Only the offset of the single nearest preceding row is used. For offset 200 with
                // a milestone at 100, startOffset becomes 100.
                db.rawQuery(sql, null).use { cursor ->
                    startOffset = when {
                        cursor.moveToNext() -> cursor.getInt(1)
                        else -> indexedOffset
                    }
                }
                // When no milestone starts at or before the offset, the range query starts at the
                // requested offset itself, so later milestones inside the range are still found.
                startOffset?.let {
                    val query = "SELECT Reference, IndexedOffset, IndexedLength FROM $tableName WHERE IndexedOffset >= ? AND IndexedOffset < ? ORDER BY IndexedOffset ASC "
                    db.rawQuery(query, arrayOf(it.toString(), indexedOffsetEnd.toString())).use { cursor ->
                        while (cursor.moveToNext()) {
                            // The Reference column stores only the part after the data type name,
                            // so the decoded table name and a period are put back in front to make
                            // a full reference string for tryLoadReference.
                            val refString = String.format("%s.%s", getDataTypeName(tableName), cursor.getString(0))
                            val indexedOffsetOfMilestone = cursor.getInt(1)
                            val indexedLengthOfMilestone = cursor.getInt(2)
                            // A reference that fails to load does not drop the row. Only a missing
                            // position or text range does, and the Milestone is built with
                            // whatever tryLoadReference returned.
                            val reference = dataTypeManager.tryLoadReference(refString)
                            val position = resource.createPositionFromIndexedOffset(indexedOffsetOfMilestone, WorkState.NONE)
                            val textRange = resource.createTextRangeFromIndexedOffset(indexedOffsetOfMilestone, indexedLengthOfMilestone, WorkState.NONE)
                            // Rows whose offset cannot be turned into a position or text range are
                            // logged and skipped, and scanning goes on with the next row.
                            if (position == null || textRange == null) {
                                Log.w(TAG, "Failed to create milestone. Reference: " + reference?.saveToString() + ", Position: " + position + ", TextRange: " + textRange?.saveToString())
                            } else {
                                milestones.add(Milestone(reference, position, textRange))
                            }
                        }
                    }
                }
            } catch (e: SQLiteException) {
                Log.w(TAG, e)
            }
        }
        return milestones
    }

    /**
     * Returns null when the database cannot be opened. Otherwise it tries an exact lookup and, if
     * allowFallback is set, a nearby one.
     */
    override fun getMilestoneTextRange(dataTypeReference: IDataTypeReference, allowFallback: Boolean): ResourceTextRange? =
        openDatabase()?.use { db ->
            getMilestoneTextRange(dataTypeReference, db, allowFallback)
        }

    /**
     * Gives at most one milestone per reference table: the one with the largest start offset that
     * is not past the position. Only start offsets are compared, and the milestone's length is not
     * checked against the position.
     */
    @Throws(ResourcePositionLoadException::class)
    override fun getMilestonesAtPosition(position: ResourcePosition): List<Milestone> {
        val milestones = ArrayList<Milestone>()
        openDatabase()?.use { db ->
            val indexedOffset = position.indexedOffset
            // Each table is queried on its own, so an SQLite error in one table is logged and the
            // remaining tables are still read.
            for (tableName in getReferenceTableNames(db)) {
                val query = String.format("SELECT Reference, IndexedOffset, IndexedLength FROM %s WHERE IndexedOffset <= ? ORDER BY IndexedOffset DESC LIMIT 1 ", tableName)
                try {
                    db.rawQuery(query, arrayOf(indexedOffset.toString())).use { cursor ->
                        if (cursor.moveToFirst()) {
                            val refString = String.format("%s.%s", getDataTypeName(tableName), cursor.getString(0))
                            val indexedOffsetOfMilestone = cursor.getInt(1)
                            val indexedLengthOfMilestone = cursor.getInt(2)
                            val reference = LogosServices.getDataTypeManager(ApplicationUtility.getApplicationContext()).tryLoadReference(refString)
                            val unloadedPosition = resource.createPositionFromIndexedOffset(indexedOffsetOfMilestone, WorkState.NONE)
                            val textRange = resource.createTextRangeFromIndexedOffset(indexedOffsetOfMilestone, indexedLengthOfMilestone, WorkState.NONE)
                            if (unloadedPosition == null || textRange == null) {
                                Log.w(TAG, "Failed to create milestone. Reference: " + reference?.saveToString() + ", Position: " + unloadedPosition + ", TextRange: " + textRange?.saveToString())
                            } else {
                                milestones.add(Milestone(reference, unloadedPosition, textRange))
                            }
                        }
                    }
                } catch (e: SQLiteException) {
                    Log.w(TAG, e)
                }
            }
        }
        return milestones
    }

    /**
     * Makes two passes: first an exact match on HeadwordKey, then a substring LIKE match, and the
     * second pass runs only if the first found nothing. Rows are read in offset order. The first
     * row that yields a range is kept as a fallback, and it is replaced by the first row whose
     * stored Headword equals the request. The search stops at the first table that yields any
     * location. An unopenable database gives null.
     */
    override fun getTextRangeFromHeadword(headword: String, language: String?): ResourceTextRange? {
        val db = openDatabase() ?: return null
        db.use { db ->
            // The chosen location is the one at which the headword first occurs.
            // If the headword is not available, we just take the first occurrence.
            val headwordKey = getHeadwordKeyForHeadword(headword.replace("\"", ""), language)
            var chosenLocation: ResourceTextRange? = null
            for (pattern in arrayOf(
                    "select TextSegmentOffset, TextSegmentPastEnd, Headword from %s where HeadwordKey = '%s' order by TextSegmentOffset;",
                    "select TextSegmentOffset, TextSegmentPastEnd, Headword from %s where HeadwordKey LIKE '%%%s%%' order by TextSegmentOffset;")) {
                if (chosenLocation != null) {
                    break
                }
                for (tableName in getHeadwordTableNamesInDatabase(db, language)) {
                    // Quotes in the key are doubled so it stays inside the SQL string literal
                    val sql = String.format(pattern, tableName, headwordKey.replace("'", "''"))
                    db.rawQuery(sql, null).use { cursor ->
                        while (cursor.moveToNext()) {
                            // Both sides are NFC-normalized, so composed and decomposed spellings
                            // of the same headword count as an exact match.
                            val isHeadwordExactMatch = (Normalizer.normalize(cursor.getString(2), Normalizer.Form.NFC)
                                    == Normalizer.normalize(headword, Normalizer.Form.NFC))
                            if (chosenLocation == null || isHeadwordExactMatch) {
                                val offset = cursor.getInt(0)
                                val endOffset = cursor.getInt(1)
                                // createTextRangeFromIndexedOffset may return null. In that case
                                // chosenLocation stays null, and a later row can still fill it.
                                // The second column is a past-end offset, so the length is its
                                // difference from the start.
                                chosenLocation = resource.createTextRangeFromIndexedOffset(offset, endOffset - offset, WorkState.NONE)
                            }
                            if (isHeadwordExactMatch) {
                                break
                            }
                        }
                    }
                    if (chosenLocation != null) {
                        break
                    }
                }
            }
            return chosenLocation
        }
    }

    /**
     * headwordPattern is used as a SQL LIKE pattern, so a caller's % and _ act as wildcards. Each
     * table's query groups by headword with its smallest offset. The combined result across tables
     * is capped at limit, and rows beyond the cap are read but dropped, so a limit of 0 gives an
     * empty list. An unopenable database is logged and gives an empty list.
     */
    override fun getHeadwordOffsetsMatching(headwordPattern: String, language: String?, limit: Int): List<HeadwordOffset> {
        val db = openDatabase()
        if (db == null) {
            Log.e(TAG, "Error opening milestone database")
            return emptyList()
        }
        db.use { db ->
            val escapedQuery = DatabaseUtils.sqlEscapeString(headwordPattern.replace("\"", ""))
            // The escaped literal is put into NFD form, so accented input is compared in
            // decomposed form.
            val decomposed = Normalizer.normalize(escapedQuery, Normalizer.Form.NFD)
            val result = ArrayList<HeadwordOffset>()
            for (tableName in getHeadwordTableNamesInDatabase(db, language)) {
                val sql = String.format(
                        "select Headword, min(TextSegmentOffset) from %s where Headword LIKE %s group by Headword order by TextSegmentOffset limit %d;",
                        tableName, decomposed, limit)
                db.rawQuery(sql, null).use { cursor ->
                    while (cursor.moveToNext()) {
                        val headword = cursor.getString(0)
                        val offset = cursor.getInt(1)
                        // Keeps the total across all headword tables within limit, since each
                        // table's own LIMIT applies only to that table.
                        if (result.size < limit) {
                            result.add(HeadwordOffset(headword, offset))
                        }
                    }
                }
            }
            return result
        }
    }

    /**
     * With a non-empty language that has a row in Headwords, returns just that one table. With an
     * empty language or no matching row, returns every table listed in Headwords. If the language
     * query itself fails, it returns an empty list without the fallback. If the fallback query
     * fails, it also returns an empty list.
     */
    private fun getHeadwordTableNamesInDatabase(db: SQLiteDatabase, language: String?): Iterable<String> {
        // Use tables for the language we're interested in. In cases where
        // the book's language listing was incorrect or missing, we fall back
        // to all tables in the database instead.
        if (!StringUtility.isNullOrEmpty(language)) {
            try {
                val languageTableQuery = "select TableName from Headwords where Language = ?"
                val tableName = db.rawQuery(languageTableQuery, arrayOf(language)).use { cursor ->
                    when (cursor.moveToNext()) {
                        true -> cursor.getString(0)
                        false -> null
                    }
                }
                if (tableName != null) {
                    // Guava's asList with an empty rest array gives a one-element list holding
                    // tableName.
                    return Lists.asList(tableName, arrayOfNulls<String>(0))
                }
            } catch (e: SQLiteException) {
                Log.w(TAG, e)
                return emptyList()
            }

        }
        val fallbackNames = ArrayList<String>()
        try {
            db.rawQuery("select TableName from Headwords", null).use { fallbackNames.addAll(CursorUtility.toList(it, CursorUtility.toStringScalar())) }
        } catch (e: SQLiteException) {
            Log.w(TAG, e)
        }
        return fallbackNames
    }

    /**
     * Builds the lookup key. The headword is lowercased in the language's locale when a language
     * is given, decomposed to NFD, stripped of nonspacing marks, and each lowercase 'w' is turned
     * into 'v'. Example with language "en": "Ŵord" becomes "ŵord", then "w" plus a combining
     * circumflex plus "ord", then "word", then "vord". Without a language no lowercasing happens,
     * so an uppercase 'W' is left unchanged.
     */
    private fun getHeadwordKeyForHeadword(headword: String, language: String?): String {
        var keyCandidate = headword
        if (language != null) {
            val localeForLanguage = Locale(language)
            keyCandidate = keyCandidate.toLowerCase(localeForLanguage)
        }
        val decomposed = Normalizer.normalize(keyCandidate, Normalizer.Form.NFD)
        keyCandidate = combiningMarksPattern.matcher(decomposed).replaceAll("")
        return keyCandidate.replace('w', 'v')
    }

    /**
     * Returns null for a null reference or database. The exact lookup runs first, and the nearby
     * search runs only when allowFallback is set and the exact lookup failed.
     */
    private fun getMilestoneTextRange(dtr: IDataTypeReference?, db: SQLiteDatabase?, allowFallback: Boolean): ResourceTextRange? {
        if (dtr == null || db == null) {
            return null
        }
        var location = getLocationForReference(dtr, db)
        if (location == null && allowFallback) {
            location = getLocationNearReference(dtr, db)
        }
        if (location != null) {
            return resource.createTextRangeFromIndexedOffset(location.offset, location.length, WorkState.NONE)
        }
        return null
    }

    /**
     * Steps, each tried only when the one before found nothing: the exact reference; for a Bible
     * book-only reference, chapter 1 verse 1; for a chapter-only reference, verse 1; for a range,
     * the start widened to cover the end; and finally the reference converted to another Bible
     * data type found in the database. Only that last step recurses, with depth + 1. A call at
     * depth 2 returns null at once, so converting back and forth between two Bible types stops
     * after one converted lookup.
     */
    private fun getLocationForReference(dtr: IDataTypeReference, db: SQLiteDatabase, depth: Int = 0): ResourceLocation? {
        // Handle infinite recursion gracefully
        if (depth >= 2) {
            return null
        }
        var location = getLocationForExactReference(dtr, db)

        // Handle book or chapter references when the milestones only cover verses
        if (location == null && dtr is IBibleReference) {
            if (dtr.chapter == null) {
                // A reference with a book but no chapter is looked up as chapter 1 verse 1 of that
                // book.
                val partialReference = CommonDataTypes.getInstance().bibleDataType.tryCreateReference(dtr.bibleDataType,
                        dtr.book, 1, 1)
                if (partialReference != null) {
                    location = getLocationForExactReference(partialReference, db)
                }
            } else if (dtr.verse == null) {
                // A reference with a chapter but no verse is looked up as verse 1 of that chapter.
                val partialReference = CommonDataTypes.getInstance().bibleDataType.tryCreateReference(dtr.bibleDataType, dtr.book, dtr.chapter, "1")
                if (partialReference != null) {
                    location = getLocationForExactReference(partialReference, db)
                }
            }
        }

        // Handle reference ranges by combining the start and end locations
        if (location == null && dtr is IDataTypeReferenceRange) {
            val startReference = dtr.startReference
            location = getLocationForExactReference(startReference, db)
            if (location != null) {
                var endReference = dtr.endReference
                var endLocation = getLocationForExactReference(endReference, db)
                if (endLocation != null) {
                    // Widens the location to end where the end reference ends. Example: a start at
                    // 1000 with length 50 and an end at 1400 with length 80 give length 1400 + 80
                    // − 1000 = 480. If the end is not found, the start's own length is kept.
                    location.length = endLocation.offset + endLocation.length - location.offset
                }
            }
        }

        if (location == null && dtr is IBibleReference) {
            // Uses the first other Bible data type that has a reference table, so a database with
            // several alternates is tried with only one of them.
            val otherBible = getOtherBibleDataType(dtr.dataType as IBibleDataType, db)
            if (otherBible != null) {
                val equivalent = dtr.convertToBibleDataType(otherBible)
                if (equivalent != null) {
                    location = getLocationForReference(equivalent, db, depth + 1)
                }
            }
        }

        if (location == null) {
            Log.w(TAG, "Failed to get location of " + dtr.saveToString())
        }

        return location
    }

    /**
     * A range is reduced to its start reference. Bible references try, in order: neighbouring
     * verses, ranges or more detailed entries starting at the reference, the exact chapter, the
     * exact book, any entry under the chapter, and any entry under the book, each also in the
     * alternate Bible data type. Day-of-year references move from the reference to its day and
     * then its month. Date references try the next ten days. Other types give null.
     */
    private fun getLocationNearReference(drIn: IDataTypeReference, db: SQLiteDatabase): ResourceLocation? {
        var dr = drIn
        if (dr is IDataTypeReferenceRange) {
            dr = dr.startReference
        }

        var location: ResourceLocation? = null
        if (dr is IBibleReference) {

            val bibleDr = dr
            val otherBible = getOtherBibleDataType(bibleDr.dataType as IBibleDataType, db)

            if (bibleDr.verse != null) {
                val equivalentReferences = ArrayList<IBibleReference>()

                var prev: IBibleReference? = bibleDr.bibleReferenceAtPreviousVerse
                var next: IBibleReference? = bibleDr.bibleReferenceAtNextVerse
                // Each pass adds the previous neighbour, then the next one, so for verse 5 the
                // lookups run 4, 6, 3, 7, 2, 8, with each converted equivalent right after its
                // source. The i < 2 guard stops the walk after the third neighbour on each side.
                for (i in 0..2) {

                    // Collect up to 3 previous verses
                    if (prev != null) {
                        equivalentReferences.add(prev)
                        if (otherBible != null) {
                            val maybeOther = prev.convertToBibleDataType(otherBible)
                            if (maybeOther != null) {
                                equivalentReferences.add(maybeOther)
                            }
                        }
                        if (i < 2) {
                            prev = prev.bibleReferenceAtPreviousVerse
                        }
                    }

                    // Collect up to 3 next verses
                    if (next != null) {
                        equivalentReferences.add(next)
                        if (otherBible != null) {
                            val maybeOther = next.convertToBibleDataType(otherBible)
                            if (maybeOther != null) {
                                equivalentReferences.add(maybeOther)
                            }
                        }
                        if (i < 2) {
                            next = next.bibleReferenceAtNextVerse
                        }
                    }
                }

                // Try each of the preceding and following verses
                for (ref in equivalentReferences) {
                    if (location != null) {
                        break
                    }
                    location = getLocationForExactReference(ref, db)
                }
            }

            // Try to get a range which starts with the given verse
            if (location == null) {
                // Prefix match: finds a row whose reference is this one followed by "-" (a range
                // that starts here) or by "." (a more detailed reference below it).
                location = getLocationOfReferenceRangeStartOrMoreDetailedReference(bibleDr, db)
                if (location == null && otherBible != null) {
                    val other = bibleDr.convertToBibleDataType(otherBible)
                    if (other != null) {
                        location = getLocationOfReferenceRangeStartOrMoreDetailedReference(other, db)
                    }
                }
            }

            // If it's not a chapter, try the chapter of the verse
            if (location == null && bibleDr.verse != null) {
                // Builds the chapter reference from book and chapter only, dropping the verse.
                val chapterReference = CommonDataTypes.getInstance().bibleDataType.tryCreateReference(
                        bibleDr.bibleDataType, bibleDr.book, bibleDr.chapter)
                location = getLocationForExactReference(chapterReference, db)
                if (location == null && otherBible != null) {
                    val other = chapterReference.convertToBibleDataType(otherBible)
                    if (other != null) {
                        location = getLocationForExactReference(other, db)
                    }
                }
            }

            // If it's not a book, try the book of the chapter
            if (location == null && bibleDr.chapter != null) {
                // Builds the book-only reference, dropping chapter and verse.
                val bookReference = CommonDataTypes.getInstance().bibleDataType.tryCreateReference(bibleDr.bibleDataType, bibleDr.book)
                location = getLocationForExactReference(bookReference, db)
                if (location == null && otherBible != null) {
                    val other = bookReference.convertToBibleDataType(otherBible)
                    if (other != null) {
                        location = getLocationForExactReference(other, db)
                    }
                }
            }

            // Try to get the enclosing chapter
            if (location == null && bibleDr.verse != null) {
                val chapterReference = CommonDataTypes.getInstance().bibleDataType.tryCreateReference(bibleDr.bibleDataType, bibleDr.book, bibleDr.chapter)
                // Unlike the exact chapter lookup above, this takes any row stored under the
                // chapter, such as a verse or a range inside it.
                location = getLocationOfReferenceRangeStartOrMoreDetailedReference(chapterReference, db)
                if (location == null && otherBible != null) {
                    val other = chapterReference.convertToBibleDataType(otherBible)
                    if (other != null) {
                        location = getLocationOfReferenceRangeStartOrMoreDetailedReference(other, db)
                    }
                }
            }

            // Try to get the enclosing book
            if (location == null && bibleDr.chapter != null) {
                val bookReference = CommonDataTypes.getInstance().bibleDataType.tryCreateReference(bibleDr.bibleDataType, bibleDr.book)
                // Takes any row stored under the book, such as a chapter, verse or range inside
                // it.
                location = getLocationOfReferenceRangeStartOrMoreDetailedReference(bookReference, db)
                if (location == null && otherBible != null) {
                    val other = bookReference.convertToBibleDataType(otherBible)
                    if (other != null) {
                        location = getLocationOfReferenceRangeStartOrMoreDetailedReference(other, db)
                    }
                }
            }
        } else if (dr is IDayOfYearReference) {
            // Try to get a range which starts with this reference or a more detailed one
            location = getLocationOfReferenceRangeStartOrMoreDetailedReference(dr, db)

            // When a reading is given, the day without the reading is tried next.
            if (location == null && dr.reading != null) {
                val dayReference = CommonDataTypes.getInstance().dayOfYearDataType.tryCreateReference(dr.dataType as IDayOfYearDataType, dr.month, dr.day, null)
                location = getLocationForExactReference(dayReference, db)
            }

            // When a day is given, the whole month is tried next.
            if (location == null && dr.day != null) {
                val monthReference = CommonDataTypes.getInstance().dayOfYearDataType.tryCreateReference(dr.dataType as IDayOfYearDataType, dr.month, null, null)
                location = getLocationForExactReference(monthReference, db)
            }

            if (location == null && dr.reading != null) {
                val dayReference = CommonDataTypes.getInstance().dayOfYearDataType.tryCreateReference(dr.dataType as IDayOfYearDataType, dr.month, dr.day, null)
                location = getLocationOfReferenceRangeStartOrMoreDetailedReference(dayReference, db)
            }

            if (location == null && dr.day != null) {
                val monthReference = CommonDataTypes.getInstance().dayOfYearDataType.tryCreateReference(dr.dataType as IDayOfYearDataType, dr.month, null, null)
                location = getLocationOfReferenceRangeStartOrMoreDetailedReference(monthReference, db)
            }

        } else if (dr is IYearMonthDayReference) {
            var counter = 0
            var shiftDr = dr as IYearMonthDayReference
            // Starts from tomorrow, because the date itself was already tried by the exact lookup.
            // Example: if the next stored date is three days later, the third pass finds it. After
            // ten days with no entry the result is null.
            while (counter < 10 && location == null) {
                shiftDr = shiftDr.tomorrow()
                location = getLocationForExactReference(shiftDr, db)
                ++counter
            }
        }

        return location
    }

    /**
     * Finds the table from the reference's data type and gives null without querying when that
     * table does not exist. The Reference column is matched against the saved string with
     * everything up to and including its first period removed, and only the first matching row is
     * used.
     */
    private fun getLocationForExactReference(dtr: IDataTypeReference, db: SQLiteDatabase): ResourceLocation? {
        val dataTypeName = dtr.dataType.name
        val referenceString = dtr.saveToString()
        val tableName = getTableName(dataTypeName)
        if (!doesTableExist(tableName, db)) {
            return null
        }
        val query = String.format("SELECT IndexedOffset, IndexedLength FROM %s WHERE Reference = ? LIMIT 1", tableName)
        try {
            db.rawQuery(query, arrayOf(getDataTypeData(referenceString)))?.use { cursor ->
                return when {
                    cursor.moveToFirst() -> ResourceLocation().apply {
                        offset = cursor.getInt(0)
                        length = cursor.getInt(1)
                    }
                    else -> null
                }
            }
        } catch (e: SQLiteException) {
            Log.w(TAG, e)
        }
        return null
    }


    /**
     * Matches rows whose reference begins with this reference's data followed by "-" or by ".".
     * The query has no ORDER BY, so when several rows match, which one comes back depends on
     * SQLite's scan order. A missing table gives null without querying.
     */
    private fun getLocationOfReferenceRangeStartOrMoreDetailedReference(dtr: IDataTypeReference, db: SQLiteDatabase): ResourceLocation? {
        val dataTypeName = dtr.dataType.name
        val tableName = getTableName(dataTypeName)
        if (!doesTableExist(tableName, db)) {
            return null
        }
        val referenceString = dtr.saveToString()
        val query = String.format("SELECT IndexedOffset, IndexedLength FROM %s WHERE Reference LIKE ? OR Reference LIKE ? LIMIT 1", tableName)
        try {
            // The doubled "%%" becomes a literal LIKE wildcard, giving the two patterns "data-%"
            // and "data.%".
            db.rawQuery(query, arrayOf(String.format("%s-%%", getDataTypeData(referenceString)), String.format("%s.%%", getDataTypeData(referenceString))))?.use { cursor ->
                return when {
                    cursor.moveToFirst() -> ResourceLocation().apply {
                        offset = cursor.getInt(0)
                        length = cursor.getInt(1)
                    }
                    else -> null
                }
            }
        } catch (e: SQLiteException) {
            Log.w(TAG, e)
        }
        return null
    }

    /**
     * Drops the data type prefix. For example, "A.b.c" becomes "b.c". Without a period, indexOf
     * returns −1, so substring(0) returns the whole string.
     */
    private fun getDataTypeData(reference: String): String {
        val indexOfPeriod = reference.indexOf('.')
        return reference.substring(indexOfPeriod + 1)
    }

    /**
     * Lists the tables whose names begin with References_. An SQLite error is logged and gives the
     * names read so far, which may be none.
     */
    private fun getReferenceTableNames(db: SQLiteDatabase): List<String> {
        val tableNames = ArrayList<String>()
        try {
            db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name LIKE 'References_%'", null)?.use { cursor ->
                while (cursor.moveToNext()) {
                    tableNames.add(cursor.getString(0))
                }
            }
        } catch (e: SQLiteException) {
            Log.w(TAG, e)
        }
        return tableNames
    }

    /**
     * The inverse of getDataTypeName: it adds the References_ prefix to the encoded name.
     */
    private fun getTableName(dataTypeName: String): String {
        val sqlDataTypeName = StringUtility.sqlEncodeTableName(dataTypeName)
        return String.format("References_%s", sqlDataTypeName)
    }

    private fun getDataTypeName(tableName: String): String {
        // 11 is the length of "References_", so only the encoded data type name remains to be
        // decoded.
        val sqlDataTypeName = tableName.substring(11)
        return StringUtility.sqlDecodeTableName(sqlDataTypeName)
    }

    /**
     * Scans the reference tables in sqlite_master order and returns the first Bible data type that
     * is not equal to originalDataType. It gives null when there is none, when the manager does
     * not know the name as a Bible type, or on an SQLite error.
     */
    private fun getOtherBibleDataType(originalDataType: IBibleDataType, db: SQLiteDatabase): IBibleDataType? {
        var result: IDataType? = null
        try {
            val dataTypeManager = LogosServices.getDataTypeManager(ApplicationUtility.getApplicationContext())
            db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name LIKE 'References_%'", null)?.use { cursor ->
                while (cursor.moveToNext()) {
                    val tableName = cursor.getString(0)
                    // Remove 'References_' from string
                    val dtn = getDataTypeName(tableName)
                    val bibleDataType = dataTypeManager.getDataType(dtn)
                    if (bibleDataType is IBibleDataType
                            && bibleDataType != originalDataType) {
                        result = bibleDataType
                        break
                    }
                }
            }
        } catch (e: SQLiteException) {
            Log.w(TAG, e)
        }
        return result as IBibleDataType?
    }

    /**
     * The name is escaped as a SQL string literal and compared with sqlite_master entries of type
     * table. It gives true only when such a row exists, and false on an SQLite error.
     */
    private fun doesTableExist(tableName: String, db: SQLiteDatabase): Boolean {
        try {
            val tableNameEscapedSql = DatabaseUtils.sqlEscapeString(tableName)
            val query = String.format("select 1 from sqlite_master where type='table' and name=%s", tableNameEscapedSql)
            db.rawQuery(query, null)?.use { cursor ->
                return cursor.moveToFirst()
            }
        } catch (e: SQLiteException) {
            Log.w(TAG, e)
        }
        return false
    }

    /**
     * Opens the file read-only and without localized collators, and gives null if the file is
     * missing or opening fails. Callers close the returned database, which they do with use.
     */
    private fun openDatabase(): SQLiteDatabase? {
        val dbFile = File(databasePath)
        if (!dbFile.exists()) {
            Log.w(TAG, "Database file did not exist " + dbFile.absolutePath)
            return null
        }
        try {
            return SQLiteDatabase.openDatabase(dbFile.absolutePath, null,
                    SQLiteDatabase.NO_LOCALIZED_COLLATORS or SQLiteDatabase.OPEN_READONLY)
        } catch (e: SQLiteException) {
            Log.w(TAG, e)
            return null
        }
    }

    companion object {

        /**
         * The fully qualified class name, used as the log tag.
         */
        private val TAG = LogosResourceMilestoneIndex::class.java.name
        /**
         * Matches runs of Unicode nonspacing marks (category Mn), which the key builder removes
         * after NFD decomposition.
         */
        private val combiningMarksPattern = Pattern.compile("\\p{Mn}+")
    }
}
