/*
 * Converts between milliseconds and nanoseconds, seconds, minutes, hours, days and years with
 * fixed factors. Conversions into milliseconds multiply in long arithmetic and chain through the
 * next smaller unit, so very large inputs wrap around silently. Conversions out of milliseconds
 * return doubles so fractions survive.
 */
package com.solvolio.utility;

/**
 * Convert time units to milliseconds and vice versa.
 */
public final class TimeUtility {
    public static long nanosecondsToMilliseconds(long nanoseconds) {
        // Integer division truncates toward zero, e.g. 1,999,999 ns gives 1 ms.
        return nanoseconds / 1000 / 1000;
    }

    public static long minutesToMilliseconds(long minutes) {
        return secondsToMilliseconds(minutes * 60);
    }

    public static long hoursToMilliseconds(long hours) {
        return minutesToMilliseconds(hours * 60);
    }

    public static long daysToMilliseconds(long days) {
        return hoursToMilliseconds(days * 24);
    }

    public static double millisecondsToMinutes(long milliseconds) {
        // Stays fractional, e.g. 90,000 ms gives 90.0 s and then 1.5 minutes.
        return millisecondsToSeconds(milliseconds) / 60;
    }

    public static double millisecondsToHours(long milliseconds) {
        return millisecondsToMinutes(milliseconds) / 60;
    }

    public static double millisecondsToDays(long milliseconds) {
        return millisecondsToHours(milliseconds) / 24;
    }

    public static double millisecondsToSeconds(long milliseconds) {
        return milliseconds / 1000.0;
    }

    public static long secondsToMilliseconds(long seconds) {
        return seconds * 1000;
    }

    // A year is counted as 365 days.
    public static long yearsToMilliseconds(long years) {
        // 365 days × 86,400,000 ms per day = 31,536,000,000 ms.
        return years * 31536000000L;
    }
}
