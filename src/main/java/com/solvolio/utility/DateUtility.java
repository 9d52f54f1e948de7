package com.solvolio.utility;

import android.annotation.SuppressLint;
import android.util.Log;

import com.google.common.base.Strings;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

@KeepForProguard
@SuppressLint("SimpleDateFormat")
public final class DateUtility {
    private static final String TAG = "DateUtility";

    /**
     * SimpleDateFormat is not thread safe, so every method using these shared instances is
     * synchronized.
     */
    private static final DateFormat s_ymdFormat = new SimpleDateFormat("yyyy-MM-dd");
    private static final DateFormat s_dateDeserializer = new SimpleDateFormat("yyyy'-'MM'-'dd'T'HH':'mm':'ssZ"); // don't translate literal text

    // TODO: Revise to support HH:mm:ss and HH:mm:ss.SSS which are also defined as allowed parts of ISO8601
    private static final DateFormat s_dateSerializerTimeOffset = new SimpleDateFormat("yyyy'-'MM'-'dd'T'HH':'mm':'ssZ"); // don't translate literal text
    private static final DateFormat s_dateSerializerGmt = new SimpleDateFormat("yyyy'-'MM'-'dd'T'HH':'mm':'ss'Z'"); // don't translate literal text
    private static final DateFormat s_dateSerializerDay = new SimpleDateFormat("yyyy'-'MM'-'dd'T00:00:00Z'"); // don't translate literal text

    private static Calendar s_overrideToday;

    static {
        // Only the GMT serializer is pinned; the others use the default time zone.
        s_dateSerializerGmt.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    /**
     * Formats the specified date using the specified date format pattern and locale.
     *
     * @see SimpleDateFormat
     */
    public static String render(Date date, String datePattern, Locale locale) {
        return new SimpleDateFormat(datePattern, locale).format(date);
    }

    /**
     * Returns today's Calendar date, or a copy of the overridden date if one is set.
     */
    public static Calendar getToday(final Locale astLocale) {
        if (s_overrideToday != null) {
            // A clone is returned so callers cannot change the override.
            return (Calendar)s_overrideToday.clone();
        }

        return Calendar.getInstance(astLocale);
    }

    /**
     * Overrides today's date (for unit testing).
     */
    public static void setToday(Calendar today) {
        s_overrideToday = today;
    }

    /* ********** ISO 8601 Date Conversion Methods ********** */
    /**
     * Parses DateTime in the ISO 8601 date/time format.
     *
     * @param dateTimeIso8601 - an ISO 8601 datetime string
     * @return - a Java date object. Return NULL if invalid string.
     */
    public synchronized static Date parseIso8601(String dateTimeIso8601) {
        if (Strings.isNullOrEmpty(dateTimeIso8601))
            return null;

        try {
            // Normalize the zone designator to a form the deserializer accepts.
            StringBuilder dateCleaner = new StringBuilder(dateTimeIso8601);

            // The deserializer's Z pattern needs a numeric offset: a trailing 'Z' after seconds
            // becomes "+0000", e.g. "2020-01-02T03:04:05Z" to "...05+0000", and a colon offset
            // "+05:30" loses its colon to become "+0530".
            if (dateCleaner.length() > 19 && dateCleaner.charAt(19) == 'Z') { // don't use literal characters
                dateCleaner = dateCleaner.deleteCharAt(19);
                dateCleaner.append("+0000"); // don't translate literal text
            } else if (dateCleaner.length() > 22 && dateCleaner.charAt(22) == ':') { // don't use literal characters
                dateCleaner = dateCleaner.deleteCharAt(22);
            }

            return DateUtility.s_dateDeserializer.parse(dateCleaner.toString());
        } catch (ParseException pexp) {
            Log.e(TAG, "Failed to parse as ISO8601: " + dateTimeIso8601, pexp);
            return null;
        } catch (RuntimeException ex) {
            throw new RuntimeException("Failed to parse as ISO8601: " + dateTimeIso8601, ex);
        }
    }

    /**
     * Serializes a DateTime in the ISO 8601 date/time format.
     *
     * @param millis - milliseconds since Jan 1, 1970
     * @param asGmt - true indicates the date output should be in GM time
     * @return - an ISO 8601 datetime string
     */
    public synchronized static String toIso8601(long millis, boolean asGmt) {
        return toIso8601(new Date(millis), asGmt);
    }

    /**
     * Serializes a DateTime in the ISO 8601 date/time format.
     *
     * @param date - a java Date object
     * @param asGmt - true indicates the date output should be in GM time
     * @return - an ISO 8601 datetime string
     */
    public synchronized static String toIso8601(Date date, boolean asGmt) {
        String formattedDate;
        if (asGmt)
            formattedDate = DateUtility.s_dateSerializerGmt.format(date);
        else
        {
            StringBuilder dateBuilder = new StringBuilder(DateUtility.s_dateSerializerTimeOffset.format(date));
            // Turns the "+hhmm" offset into ISO "+hh:mm", e.g. "...05-0800" to "...05-08:00";
            // length 24 is the 19-character date-time plus a five-character offset.
            if (dateBuilder.length() == 24 && (dateBuilder.charAt(19) == '+' || dateBuilder.charAt(19) == '-')) // don't trust literal text
                dateBuilder.insert(22, ':'); // don't trust literal text
            formattedDate = dateBuilder.toString();
        }

        return formattedDate;
    }

    /**
     * Parses Date in yyyy-MM-dd form.
     * @param dateString - Date in yyyy-MM-dd form.
     * @return - a Java date object, or null if dateString is not formatted per [yyyy-MM-dd]
     */
    public synchronized static Date parseDay(String dateString) {
        try {
            // Throws if dateString is null.
            return DateUtility.s_ymdFormat.parse(dateString);
        }
        catch (ParseException ex) {
            Log.e(TAG, "Failed to parse as day: " + dateString, ex);
            return null;
        }
    }

    /**
     * Returns Date in yyyy-MM-dd form.
     * @param date - a Java date object
     */
    public synchronized static String toDayString(Date date) {
        return DateUtility.s_ymdFormat.format(date);
    }

    /**
     * Returns Date in yyyy-MM-dd form.
     * @param date - a Java date object
     */
    public synchronized static String toMdyDayString(Date date) {
        return DateUtility.s_ymdFormat.format(date);
    }

    public static DateFormat getMonthDayFormat(Locale astLocale) {
        return new SimpleDateFormat("MMMM d", astLocale);
    }

    public static Date getToday() {
        Date toDay = new Date();
        // Drops the time of day using local time, giving midnight today.
        return new Date((toDay.getYear()), ((toDay.getMonth())), toDay.getDate());
    }

    public synchronized static String getTodayAsIso8601() {
        Date toDay = new Date();
        // The time portion is always written as midnight Z, but the date comes from the default
        // zone.
        return DateUtility.s_dateSerializerDay.format(toDay);
    }
}
