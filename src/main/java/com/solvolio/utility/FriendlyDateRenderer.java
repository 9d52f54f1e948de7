package com.solvolio.utility;

import android.content.Context;
import android.text.format.DateFormat;

import com.solvolio.sharedresourcedisplay.R;
import com.solvolio.utility.android.ApplicationUtility;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Utility methods for rendering a Date in a customized way into a user-friendly String that can be
 * displayed in an interface. Example output: "Aug 4", "March 22 2016", "Yesterday"
 */
public final class FriendlyDateRenderer
{
    //
    // Constants

    private final static FriendlyDateRenderingOptions DEFAULT_OPTIONS = new FriendlyDateRenderingOptions();
    /**
     * The defaults are relative words within 7 days and Yesterday and Tomorrow; relative day
     * counts are off.
     */
    static
    {
        DEFAULT_OPTIONS.friendlyDayLimit = 7;
        DEFAULT_OPTIONS.friendlyHourLimit = 12;
        DEFAULT_OPTIONS.useYesterdayAndTomorrow = true;
    }

    //
    // Classes

    public static final class FriendlyDateRenderingOptions
    {
        /** The number of days (absolute value) that beyond which we no longer use relative dates. */
        public int friendlyDayLimit;

        /** The number of hours beyond which we no longer use relative date-times. */
        public int friendlyHourLimit;

        /** Renders yesterday and tomorrow in a friendly manner. */
        public boolean useYesterdayAndTomorrow;

        /** Use the relative day difference value for display. */
        public boolean useRelativeDayDifference;

        /** Use the abbreviated name for the month instead of the full month name. */
        public boolean abbreviateMonth;
    }

    //
    // Constructor

    private FriendlyDateRenderer()
    {

    }

    //
    // Methods

    /**
     * @see #renderFriendlyDateRelativeTo(Date, Date, FriendlyDateRenderingOptions)
     *
     * @param date The date to render
     * @return The friendly manner to represent the date.
     */
    public static String renderFriendlyDate(Date date)
    {
        return renderFriendlyDateRelativeTo(date, new Date(), DEFAULT_OPTIONS);
    }

    /**
     * Renders a friendly user visible string based on a specified date relative to today, rendering options, and
     * system's default locale.
     *
     * Examples: "Today", "Today 10:00 AM", "Yesterday", "Tomorrow", "Aug 1", "March 4", "Mar 4 2016"
     *
     * @param date The date to render
     * @param today The date to consider "today."
     * @param options Rendering options. See {@link FriendlyDateRenderingOptions}.
     * @return The friendly manner to represent the date.
     */
    public static String renderFriendlyDateRelativeTo(Date date, Date today, FriendlyDateRenderingOptions options)
    {
        Context context = ApplicationUtility.getApplicationContext();

        // Both dates go through a day string, which drops the time of day so the subtraction below
        // counts whole days.
        Date currentDay = DateUtility.parseDay(DateUtility.toDayString(today));
        Date targetDay = DateUtility.parseDay(DateUtility.toDayString(date));

        long millisInDay = TimeUtility.daysToMilliseconds(1);
        // Rounding to the nearest whole day keeps the count right when a day is not exactly 24
        // hours long.
        long diffDays = Math.round((double) (targetDay.getTime() - currentDay.getTime()) / millisInDay);

        if (diffDays == -1 && (options.useYesterdayAndTomorrow ||
                (options.useRelativeDayDifference && Math.abs(diffDays) < options.friendlyDayLimit)))
        {
            return options.useYesterdayAndTomorrow
                    ? context.getString(R.string.yesterday)
                    : "1 " + context.getResources().getQuantityString(R.plurals.days, 1);
        }
        else if (diffDays == 0)
        {
            // A date at exactly midnight shows "Today" without a time.
            if (targetDay.getTime() == date.getTime())
            {
                // Today - at midnight
                return context.getString(R.string.today);
            }
            String time = DateUtility.render(date, "h:mm a", Locale.getDefault());
            return context.getString(R.string.today) + " " + time;
        }
        else if (diffDays == 1 && (options.useYesterdayAndTomorrow ||
                (options.useRelativeDayDifference && Math.abs(diffDays) < options.friendlyDayLimit)))
        {
            return options.useYesterdayAndTomorrow
                    ? context.getString(R.string.tomorrow)
                    : "1 " + context.getResources().getQuantityString(R.plurals.days, 1);
        }
        else if (Math.abs(diffDays) < options.friendlyDayLimit && options.useRelativeDayDifference)
        {
            // Uses the plural string for the count, not for the words Yesterday or Tomorrow.
            return Math.abs(diffDays) + " " + context.getResources().getQuantityString(R.plurals.days, (int) Math.abs(diffDays));
        }

        // Check to see how the year of the date compares to the current year
        Calendar cal = new GregorianCalendar();
        cal.setTime(date);
        int dateYear = cal.get(Calendar.YEAR);
        cal.setTime(today);
        int currentYear = cal.get(Calendar.YEAR);

        Locale currentLocale = Locale.getDefault();
        String formatPattern = "MMM d";
        if (dateYear != currentYear)
        {
            // The year is shown only when the date falls in a different calendar year than today.
            formatPattern = "MMM d yyyy";
        }
        else if (!options.abbreviateMonth)
        {
            formatPattern = "MMMM d";
        }
        // The skeleton is reordered to fit the default locale, for example "d MMM" in some
        // locales.
        String localizedFormatPattern = DateFormat.getBestDateTimePattern(currentLocale, formatPattern);
        SimpleDateFormat formatter = new SimpleDateFormat(localizedFormatPattern);
        return formatter.format(date);
    }
}
