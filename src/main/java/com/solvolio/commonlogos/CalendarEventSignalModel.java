/*
 * Wraps a calendar-event signal for display, giving its title and icon and, when executed, a
 * dialog that describes the event. The dialog message is built line by line: title, description,
 * location, then a date range that reads differently for same-day, multi-day and all-day events,
 * plus a repeat line when the event repeats. Its buttons cancel, copy the message text to the
 * clipboard with a toast on success or failure, or hand the event to a calendar app through an
 * ACTION_EDIT intent. One SpannableStringBuilder serves as both the dialog message and the copied
 * text.
 */
package com.solvolio.commonlogos;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.common.base.Strings;
import com.solvolio.commonlogos.signals.CalendarEventSignal;
import com.solvolio.commonlogos.signals.SignalCalendarEvent;
import com.solvolio.commonlogos.signals.SignalCalendarRepeatInterval;
import com.solvolio.utility.RunnableOfT;
import com.solvolio.utility.android.BitmapUtility;
import com.solvolio.utility.android.ClipboardUtility;

import java.text.DateFormat;

public final class CalendarEventSignalModel extends SignalModel {
    private static final String TAG = CalendarEventSignalModel.class.getName();

    private final CalendarEventSignal m_signal;

    public CalendarEventSignalModel(CalendarEventSignal signal) {
        super(signal);
        m_signal = signal;
    }

    @Override
    public String getTitle() {
        // A null or empty signal title falls back to the generic event title resource.
        String title = m_signal.getTitle();
        if (!Strings.isNullOrEmpty(title)) return title;
        return getResourceString(R.string.signal_calendar_event_title);
    }

    @Override
    public int getIconId() {
        return R.drawable.ic_menu_signal_calendar;
    }

    @Override
    public boolean equals(Object obj) {
        // Two models are equal when they wrap equal signals; nothing else is compared.
        return obj instanceof CalendarEventSignalModel && m_signal.equals(((CalendarEventSignalModel)obj).m_signal);
    }

    @Override
    public boolean execute(Activity activity, RunnableOfT<Dialog> showDialogAction) {
        SignalCalendarEvent event = m_signal.getCalendarEvent();
        if (event == null) return false;
        showDialogAction.run(createDialog(activity, event));
        return true;
    }

    private Dialog createDialog(final Activity activity, final SignalCalendarEvent event) {
        final SpannableStringBuilder builder = new SpannableStringBuilder();
        appendLine(builder, event.title, false);
        appendLine(builder, event.description, false);
        appendLine(builder, event.location, false);
        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
        DateFormat dateTimeFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
        DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
        // Same-day test on year, month and day fields. For example, 9:00 to 17:00 on one day gives
        // the date on one line and then, in a US locale, "9:00 AM - 5:00 PM"; a one-day all-day
        // event gives the date alone.
        if (event.start.getYear() == event.end.getYear() &&
            event.start.getMonth() == event.end.getMonth() &&
            event.start.getDate() == event.end.getDate()) {
                appendLine(builder, dateFormat.format(event.start), true);
                if (!event.allDay) appendLine(builder, timeFormat.format(event.start) + " - " + timeFormat.format(event.end), false);
            } else {
                // Across days, all-day events show dates only at both ends and timed events show
                // date and time at both ends.
                DateFormat format = event.allDay ? dateFormat : dateTimeFormat;
                appendLine(builder, format.format(event.start) + " - " + format.format(event.end), true);
            }
        if (event.repeat) {
            // The repeat-until date follows the same all-day rule as the range, so an all-day
            // event shows no time there.
            DateFormat format = event.allDay ? dateFormat : dateTimeFormat;
            appendLine(builder, getResourceString(R.string.signal_calendar_repeat_frequency_until_date,
                                                  getRepeatString(event.repeatInterval), format.format(event.repeatUntil)), false);
        }
        // builder is final and captured by the copy button, so the clipboard receives exactly the
        // text the dialog shows.
        return new AlertDialog.Builder(activity)
            .setTitle(R.string.signal_calendar_event_title)
            .setIcon(BitmapUtility.createTintedDrawableFromResource(activity.getResources(), getIconId(), R.color.highlight_color_primary))
            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            })
            .setNeutralButton(R.string.signal_copy, new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int which) {
                   if (ClipboardUtility.setPrimaryClip(builder))
                       Toast.makeText(activity, R.string.copy_to_clipboard_success, Toast.LENGTH_SHORT).show();
                   else
                       Toast.makeText(activity, R.string.copy_to_clipboard_failure, Toast.LENGTH_SHORT).show();
                }
            })
            .setPositiveButton(R.string.signal_add, new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int which) {
                   addCalendarEvent(activity, event);
                }
            })
            .setMessage(builder)
            .create();
    }

    /**
     * Maps each interval to its localized phrase; the throw after the switch is reached only by a
     * constant the switch does not name.
     */
    private String getRepeatString(SignalCalendarRepeatInterval interval) {
        switch (interval) {
            case EveryDay:
                return getResourceString(R.string.signal_calendar_repeat_frequency_every_day);
            case EveryWeek:
                return getResourceString(R.string.signal_calendar_repeat_frequency_every_week);
            case EveryTwoWeeks:
                return getResourceString(R.string.signal_calendar_repeat_frequency_every_two_weeks);
            case EveryMonth:
                return getResourceString(R.string.signal_calendar_repeat_frequency_every_month);
            case EveryYear:
                return getResourceString(R.string.signal_calendar_repeat_frequency_every_year);
        }
        throw new IllegalArgumentException(interval.name());
    }

    /**
     * Opens an event editor prefilled with the event instead of writing to the calendar provider,
     * so the user confirms the entry; start and end are passed as epoch milliseconds.
     */
    private boolean addCalendarEvent(Activity activity, SignalCalendarEvent event) {
        Intent intent = new Intent(Intent.ACTION_EDIT);
        intent.setType("vnd.android.cursor.item/event");
        intent.putExtra(Events.TITLE, event.title);
        // Empty or null description and location are left out of the intent rather than sent as
        // blanks.
        if (!Strings.isNullOrEmpty(event.description)) intent.putExtra(Events.DESCRIPTION, event.description);
        if (!Strings.isNullOrEmpty(event.location)) intent.putExtra(Events.EVENT_LOCATION, event.location);
        intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, event.start.getTime());
        intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, event.end.getTime());
        intent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, event.allDay);
        if (event.repeat) {
            String frequency = null;
            // Only daily and yearly repeats become a recurrence rule, such as FREQ=DAILY; weekly,
            // two-weekly and monthly are logged, and the event is added without recurrence.
            switch (event.repeatInterval) {
                case EveryDay:
                    frequency = "DAILY";
                    break;
                case EveryWeek:
                case EveryTwoWeeks:
                case EveryMonth:
                    Log.w(TAG, "Calendar repeat type " + event.repeatInterval + " not currently supported.");
                    break;
                case EveryYear:
                    frequency = "YEARLY";
                    break;
            }
            if (frequency != null) {
                intent.putExtra(Events.RRULE, "FREQ=" + frequency);
            }
        }
        // startActivity throws ActivityNotFoundException if no installed app handles the event
        // intent.
        activity.startActivity(intent);
        return true;
    }

}
