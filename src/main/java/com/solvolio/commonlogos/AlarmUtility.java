/*
 * Schedules or cancels one daily reading-reminder alarm. updateReadingReminder chooses a path from
 * the reminder's enabled flag. Both paths build the same broadcast PendingIntent to
 * ReadingReminderReceiver with request code 1, so a cancel matches the alarm that was set. The
 * trigger is the next occurrence of the reminder's hour and minute.
 */
package com.solvolio.commonlogos;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class AlarmUtility {
    // FLAG_UPDATE_CURRENT; API 31 and later also need a mutability flag. Older versions keep the
    // old flags, so cancel still matches an alarm set by an earlier version.
    private static final int REMINDER_FLAGS = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT;

    public static void updateReadingReminder(Context context, ReadingReminder reminder) {
        if (reminder.getIsEnabled()) {
            putReadingReminder(context, reminder);
        } else {
            cancelReadingReminder(context);
        }
    }

    private static void putReadingReminder(Context context, ReadingReminder reminder) {
        // setExact schedules a single alarm, and because the intent and request code match, it
        // replaces any earlier pending one rather than adding a second.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 1, new Intent(context, ReadingReminderReceiver.class), REMINDER_FLAGS);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setExact(AlarmManager.RTC_WAKEUP, getNextDailyTriggerInMillis(reminder), pendingIntent);
    }

    private static void cancelReadingReminder(Context context) {
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 1, new Intent(context, ReadingReminderReceiver.class), REMINDER_FLAGS);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }

    /**
     * Example: at 21:30 with a reminder of 08:00, today's 08:00 is already past, so one day is
     * added and the alarm falls at 08:00 tomorrow; at 07:15 it stays at 08:00 today.
     */
    private static long getNextDailyTriggerInMillis(ReadingReminder reminder) {
        GregorianCalendar cal = new GregorianCalendar();
        cal.set(Calendar.HOUR_OF_DAY, reminder.getHour());
        cal.set(Calendar.MINUTE, reminder.getMinute());
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        // Seconds and milliseconds are zeroed first, so once the reminder's minute has begun, the
        // time counts as past and moves to the next day.
        if (cal.before(new GregorianCalendar())) {
            cal.add(Calendar.DAY_OF_MONTH, 1);
        }
        return cal.getTimeInMillis();
    }
}
