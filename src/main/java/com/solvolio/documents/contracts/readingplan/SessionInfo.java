/*
 * Holds one reading-plan session read from JSON, with its day string, title and readings, and
 * compares that day with a given date. Each comparison parses the stored day, passes the given
 * date through its day string so both sides are built the same way, and returns a neutral value
 * when either is missing.
 */
package com.solvolio.documents.contracts.readingplan;

import android.util.Log;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.type.TypeReference;
import com.solvolio.utility.DateUtility;
import com.solvolio.utility.FriendlyDateRenderer;
import com.solvolio.utility.KeepForProguard;

import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

@KeepForProguard
public final class SessionInfo {
    private static final String TAG = "SessionInfo";

    public static final TypeReference<SessionInfo> SessionInfoTypeReference = new TypeReference<SessionInfo>(){};

    @JsonProperty("date")
    public String date;
    @JsonProperty("readings")
    public List<ReadingInfo> readings;
    @JsonProperty("title")
    public String title;

    /**
     * True only when the given date's day is later than the session day; false for a null date or
     * an unparsable session day.
     */
    public boolean shouldReadBeforeDate(Date date) {
        if (date == null)
            return false;

        Date sessionDate = DateUtility.parseDay(this.date);
        if (sessionDate == null)
            return false;

        Date dateToCheck = DateUtility.parseDay(DateUtility.toDayString(date));

        return dateToCheck.compareTo(sessionDate) > 0;
    }

    public boolean shouldReadAfterDate(Date date) {
        if (date == null)
            return false;

        Date sessionDate = DateUtility.parseDay(this.date);
        if (sessionDate == null)
            return false;

        Date dateToCheck = DateUtility.parseDay(DateUtility.toDayString(date));

        return dateToCheck.compareTo(sessionDate) < 0;
    }

    public int daysUntil(Date date) {
        if (date == null)
            return -1;

        Date sessionDate = DateUtility.parseDay(this.date);
        if (sessionDate == null)
            return -1;

        Date dateToCheck = DateUtility.parseDay(DateUtility.toDayString(date));

        // Given-day count minus session-day count, so a date three days after the session gives 3
        // and one day before gives -1, the same value returned above for a missing date.
        long daysUntil = TimeUnit.MILLISECONDS.toDays(dateToCheck.getTime()) - TimeUnit.MILLISECONDS.toDays(sessionDate.getTime());

        return (int)daysUntil;
    }

    public String friendlyDate() {
        Date sessionDate = DateUtility.parseDay(this.date);
        if (sessionDate == null) {
            Log.w(TAG, "Error parsing date: " + date);
            return "";
        }

        return FriendlyDateRenderer.renderFriendlyDate(sessionDate);
    }
}
