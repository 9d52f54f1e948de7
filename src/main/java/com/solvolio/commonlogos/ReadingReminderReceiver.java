/*
 * Handles the reading reminder broadcast: it posts a notification that opens the main activity on
 * the Read feature. It then reloads the saved reminder and passes it back to AlarmUtility. Because
 * the reminder is re-read from preferences, the next reminder follows whatever time the settings
 * screen last saved, or the default when nothing is saved.
 */
package com.solvolio.commonlogos;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;

import com.solvolio.commonlogos.app.AppFeature;
import com.solvolio.commonlogos.app.MainActivity;

public class ReadingReminderReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // The feature travels as its enum ordinal under "NavigateToFeature", so the reading side
        // must map the int back through the same AppFeature order.
        Intent mainIntent = MainActivity.newIntent(context).
                putExtra("NavigateToFeature", AppFeature.READ.ordinal());
        // Request code 0 with FLAG_UPDATE_CURRENT reuses any existing matching PendingIntent and
        // refreshes its extras; FLAG_IMMUTABLE is the explicit mutability flag newer Android
        // versions require.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                context, 0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context, "LogosReadingReminderChannel")
                .setContentTitle(context.getString(R.string.app_title))
                .setContentText(context.getString(R.string.reading_reminder_message))
                .setSmallIcon(R.drawable.ic_app_notification)
                .setColor(context.getResources().getColor(R.color.highlight_color_primary))
                .setContentIntent(pendingIntent)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setAutoCancel(true);

        NotificationManager notificationManager = (NotificationManager)context.getSystemService(
                Context.NOTIFICATION_SERVICE);
        // The fixed id 0 makes each new reminder replace the previous notification instead of
        // stacking.
        notificationManager.notify(0, builder.build());

        String reminderJson = PreferenceManager.getDefaultSharedPreferences(context).getString("READING_REMINDER", null);
        ReadingReminder reminder = ReadingReminder.tryLoadOrDefault(reminderJson);
        // Calls AlarmUtility.updateReadingReminder, the same call the settings screen makes after
        // a change.
        AlarmUtility.updateReadingReminder(context, reminder);
    }
}
