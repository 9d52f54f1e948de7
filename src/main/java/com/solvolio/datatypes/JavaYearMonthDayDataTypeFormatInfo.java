/*
 * Parses free text into a year, month, day reference and renders such references as text.
 * parseReferenceCore tries tomorrow, today, numeric or named dates, then weekdays, stops at the
 * first that yields a reference, and returns null when none does. Dates with missing parts are
 * completed relative to today: parseRequestedDate splits them, contextualDate fills a lone day or
 * a month and day, and parseYear picks the year. Months pass 0-based between these helpers, as
 * Calendar uses them, while references store them 1-based.
 */
package com.solvolio.datatypes;

import android.util.Log;

import com.solvolio.utility.DateUtility;
import com.solvolio.utility.StringUtility;

import java.util.Calendar;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class JavaYearMonthDayDataTypeFormatInfo extends JavaDataTypeFormatInfo
{
    private final JavaYearMonthDayDataType m_dataType;

    /**
     * Compiled once per instance and reused by every parse; all are used with matches(), so each
     * must cover the whole input.
     */
    private final Pattern m_todayPattern;
    private final Pattern m_tomorrowPattern;
    private final Pattern m_datePattern;
    private final Pattern m_weekdayPattern;

    public JavaYearMonthDayDataTypeFormatInfo(JavaYearMonthDayDataType dataType, Locale locale)
    {
        super(dataType, locale);

        m_dataType = dataType;

        m_todayPattern = Pattern.compile("to.*", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
        m_tomorrowPattern = Pattern.compile("tom.*", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
        // Group 2 is the first token (a month name in groups 3 to 14 or a number in group 15),
        // group 16 the second number and group 17 the third. Separators may be dots, commas,
        // backslashes, dash punctuation, hyphens, spaces or slashes, or be absent, so "jan 5"
        // gives group 2 "jan" and group 16 "5".
        m_datePattern = Pattern.compile("(((jan\\w*)|(feb\\w*)|(mar\\w*)|(ap\\w*)|(may)|(jun\\w*)|(jul\\w*)|(aug\\w*)|(se\\w*)|(oc\\w*)|(no\\w*)|(de\\w*)|([0-9]+))[.,\\\\\\p{Pd}\\- /]*([0-9]*)[.,\\\\\\p{Pd}\\- /]*([0-9]*))", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
        m_weekdayPattern = Pattern.compile("((mon\\w*)|(tue\\w*)|(wed\\w*)|(thu\\w*)|(fri\\w*)|(sat\\w*)|(sun\\w*)).*", Pattern.CASE_INSENSITIVE);
    }

    public String renderPlainText(IDataTypeReference reference)
    {
        // The full form uses the long pattern; the medium form delegates to the short one, so both
        // use the numeric pattern.
        return renderPlainText(((JavaYearMonthDayReference) reference), true);
    }

    public String renderPlainTextMedium(IDataTypeReference reference)
    {
        return renderPlainTextShort(reference);
    }

    public String renderPlainTextShort(IDataTypeReference reference)
    {
        return renderPlainText(((JavaYearMonthDayReference) reference), false);
    }

    @Override
    protected JavaDataTypeReference parseReferenceCore(String strReference)
    {
        JavaYearMonthDayReference reference = null;

        // Tomorrow is tested before today because "to.*" also matches "tomorrow"; each later step
        // runs only while no reference has been found.
        Matcher tomorrowMatch = m_tomorrowPattern.matcher(strReference);
        if (tomorrowMatch.matches())
        {
            Calendar cal = DateUtility.getToday(getLocale());
            cal.add(Calendar.DATE, 1);
            reference = new JavaYearMonthDayReference(m_dataType, cal);
        }

        if (reference == null)
        {
            Matcher todayMatch = m_todayPattern.matcher(strReference);
            if (todayMatch.matches())
            {
                reference = new JavaYearMonthDayReference(m_dataType, DateUtility.getToday(getLocale()));
            }
        }

        Matcher dateMatch = null;
        if (reference == null)
            dateMatch = m_datePattern.matcher(strReference);
        if ((dateMatch != null) && (dateMatch.matches()))
        {
            reference = parseRequestedDate(dateMatch.group(2), dateMatch.group(16), dateMatch.group(17));
        }

        Matcher weekDayMatch = null;
        if (reference == null)
            weekDayMatch = m_weekdayPattern.matcher(strReference);
        if ((weekDayMatch != null) && (weekDayMatch.matches()))
        {
            Calendar today = DateUtility.getToday(getLocale());
            int weekday = today.get(Calendar.DAY_OF_WEEK);
            int requestedWeekDay = parseRequestedDayOfWeek(weekDayMatch.group(1));

            // The difference is wrapped into 0 to 6 days ahead: with today a Friday (6) and Monday
            // (2) requested, 2 - 6 = -4 becomes 3; the same weekday gives today.
            int adjustment = requestedWeekDay - weekday;
            if (adjustment < 0)
            {
                adjustment += 7;
            }

            if (adjustment != 0)
            {
                today.add(Calendar.DATE, adjustment);
            }

            reference = new JavaYearMonthDayReference(m_dataType, today);
        }

        return reference;
    }

    private JavaYearMonthDayReference parseRequestedDate(String month, String day, String year)
    {
        JavaYearMonthDayReference reference = null;

        try
        {
            // Yields a 0-based month, so a number typed as 12 becomes 11; the non-lenient calendar
            // below makes out-of-range fields throw IllegalArgumentException when the reference
            // reads them.
            int requestedMonth = parseIntOrMonth(month);

            Calendar cal = DateUtility.getToday(getLocale());
            cal.setLenient(false);

            if ((StringUtility.isNullOrEmpty(day)) || (StringUtility.isNullOrEmpty(year)))
            {
                // We are not dealing with an explicit year/day/month date.

                // A lone number above 31 cannot be a day of the month.
                if (requestedMonth > 30)
                    return null;

                // A lone number counts as a day of the month; a month with a day but no year gets
                // its year from parseYear.
                cal = contextualDate(requestedMonth, day, year, cal);
            }
            else
            {
                // We are dealing with an explicit year/day/month date.
                int requestedDay = Integer.parseInt(day, 10);
                int requestedYear = parseYear(year, requestedMonth, requestedDay, cal);
                // A one- or two-digit year is taken in the current century, so "1/2/25" means 2025.
                cal.set(requestedYear, requestedMonth, requestedDay);
            }
            // The constructor reads the fields, so an invalid non-lenient date such as day 31 of a
            // 30-day month fails here and is caught below.
            reference = new JavaYearMonthDayReference(m_dataType, cal);

        }
        catch (IllegalArgumentException e)
        {
            // NumberFormatException and the calendar's validation error are both
            // IllegalArgumentException, so any bad part is logged and the method returns null.
            Log.w("YearMonthDayDataTypeFormatInfo", "Failed to parse reference {" + month + "," + day + "," + year + "}", e);
        }

        return reference;
    }

    private Calendar contextualDate(int month, String day, String year, Calendar cal) throws NumberFormatException
    {
        Calendar result = (Calendar) cal.clone();
        result.setLenient(false);
        if (StringUtility.isNullOrEmpty(day) && StringUtility.isNullOrEmpty(year))
        {
            // The lone number passed through parseIntOrMonth, which subtracted one, so adding one
            // restores the typed day.
            int requestedDayOfMonth = month + 1;
            if (requestedDayOfMonth > 31)
            {
                throw new NumberFormatException("Invalid day. Day interpreted as " + requestedDayOfMonth);
            }

            // A day that has passed, or does not exist in the current month, is taken in the
            // next month, advancing the year when needed.
            if ((requestedDayOfMonth < cal.get(Calendar.DAY_OF_MONTH))
                    || (requestedDayOfMonth > result.getActualMaximum(Calendar.DAY_OF_MONTH)))
            {
                // The day of month has past, or does not exist, in the current month.
                // Move to that day in the next month.
                result.set(Calendar.DAY_OF_MONTH, 1);
                // Setting day 1 first keeps the add from clamping a long month's last day; with
                // today the 20th, typing 5 lands on the 5th of the next month.
                result.add(Calendar.MONTH, 1);
                result.set(Calendar.DAY_OF_MONTH, requestedDayOfMonth);
            }
            else if (requestedDayOfMonth > cal.get(Calendar.DAY_OF_MONTH))
            {
                // The day of month has not yet happened in the current month, and exists in it
                // (the branch above took the others). Roll the date up to that date.
                while (result.get(Calendar.DAY_OF_MONTH) != requestedDayOfMonth)
                {
                    // roll changes only the day field, and the requested day lies between today's
                    // day and the month's last day, so the loop stops within the month.
                    result.roll(Calendar.DAY_OF_MONTH, true);
                }
            }
        }
        else if (StringUtility.isNullOrEmpty(year))
        {
            int requestedDay = Integer.parseInt(day, 10);
            int requestedYear = parseYear(year, month, requestedDay, result);
            result.set(requestedYear, month, requestedDay);
        }
        return result;
    }

    private int parseYear(String year, int month, int day, Calendar cal) throws NumberFormatException
    {
        if (StringUtility.isNullOrEmpty(year))
        {
            Calendar result = (Calendar) cal.clone();
            result.setLenient(true);
            // Months are 0-based as in Calendar: with today in April (3), a requested February (1)
            // has passed and moves to next year, while a date equal to today stays in this year.
            int currentMonth = cal.get(Calendar.MONTH);
            int currentDay = cal.get(Calendar.DAY_OF_MONTH);

            if ((month == Calendar.FEBRUARY) && (day == 29))
            {

                // The date is February 29th. Increment the year until we get to a leap year.

                if ((currentMonth > month) || ((currentMonth == month) && (currentDay > day)))
                {
                    // If this year's February 29 has passed, the search starts from next year; a
                    // year of 366 days is one that has that day.
                    result.roll(Calendar.YEAR, true);
                }

                // Find the next leap year
                while (result.getActualMaximum(Calendar.DAY_OF_YEAR) != 366)
                {
                    result.roll(Calendar.YEAR, true);
                }
            }
            else if ((currentMonth > month) || ((currentMonth == month) && (currentDay > day)))
            {
                // The date has occurred already. Increment the year.
                result.roll(Calendar.YEAR, true);
            }

            return result.get(Calendar.YEAR);
        }
        else
        {
            int requestedYear = Integer.parseInt(year, 10);
            // Years of one or two digits are added to the current century, so "7" becomes that
            // century's seventh year; longer years, such as "999", are taken as typed.
            return (year.length() <= 2) ? cal.get(Calendar.YEAR) / 100 * 100 + requestedYear : requestedYear;
        }
    }

    private int parseIntOrMonth(String month) throws NumberFormatException
    {
        try
        {
            // A numeric month is shifted to Calendar's 0-based range, so "3" gives 2, MARCH.
            return Integer.parseInt(month, 10) - 1;
        }
        catch (NumberFormatException e)
        {
            // Names are matched by prefix in lower case, with one letter enough for February,
            // October, November and December and longer prefixes where months share letters;
            // unknown text throws NumberFormatException.
            String lowerCaseMonth = month.toLowerCase(getLocale());
            if (lowerCaseMonth.startsWith("ja"))
                return Calendar.JANUARY;
            if ((lowerCaseMonth.length() > 0) && (lowerCaseMonth.charAt(0) == 'f'))
                return Calendar.FEBRUARY;
            if (lowerCaseMonth.startsWith("mar"))
                return Calendar.MARCH;
            if (lowerCaseMonth.startsWith("ap"))
                return Calendar.APRIL;
            if (lowerCaseMonth.startsWith("may"))
                return Calendar.MAY;
            if (lowerCaseMonth.startsWith("jun"))
                return Calendar.JUNE;
            if (lowerCaseMonth.startsWith("jul"))
                return Calendar.JULY;
            if (lowerCaseMonth.startsWith("au"))
                return Calendar.AUGUST;
            if (lowerCaseMonth.startsWith("se"))
                return Calendar.SEPTEMBER;
            if ((lowerCaseMonth.length() > 0) && (lowerCaseMonth.charAt(0) == 'o'))
                return Calendar.OCTOBER;
            if ((lowerCaseMonth.length() > 0) && (lowerCaseMonth.charAt(0) == 'n'))
                return Calendar.NOVEMBER;
            if ((lowerCaseMonth.length() > 0) && (lowerCaseMonth.charAt(0) == 'd'))
                return Calendar.DECEMBER;

            throw new NumberFormatException("Could not convert " + month + " to a month value");
        }
    }

    private int parseRequestedDayOfWeek(String group)
    {
        // Returns Calendar's day constants, Sunday 1 to Saturday 7, so the result compares
        // directly with DAY_OF_WEEK; the weekday pattern ensures one prefix matches.
        String lowerCaseGroup = group.toLowerCase(getLocale());
        if (lowerCaseGroup.startsWith("su"))
            return Calendar.SUNDAY;
        if (lowerCaseGroup.startsWith("mo"))
            return Calendar.MONDAY;
        if (lowerCaseGroup.startsWith("tu"))
            return Calendar.TUESDAY;
        if (lowerCaseGroup.startsWith("we"))
            return Calendar.WEDNESDAY;
        if (lowerCaseGroup.startsWith("th"))
            return Calendar.THURSDAY;
        if (lowerCaseGroup.startsWith("fr"))
            return Calendar.FRIDAY;
        if (lowerCaseGroup.startsWith("sa"))
            return Calendar.SATURDAY;

        throw new IllegalArgumentException("group");
    }

    private String renderPlainText(JavaYearMonthDayReference ref, boolean longVersion)
    {
        Calendar cal = DateUtility.getToday(getLocale());
        // References store 1-based months while Calendar expects 0-based ones, hence the minus
        // one; other fields keep what getToday returned.
        cal.set(ref.getYear(), ref.getMonth() - 1, ref.getDay());

        String pattern = longVersion ? "MMMM d, yyyy" : "MM-d-yyyy";
        return DateUtility.render(cal.getTime(), pattern, getLocale());
    }
}
