/*
 * Posts a status-bar notice that an update is available, under one fixed notification id, so a new
 * post replaces the previous one. notifyUpdateAvailable builds the title, text and ticker from
 * string resources and the manifest's version name. It wraps the caller's intent in a
 * PendingIntent that is opened on tap, makes sure the notification channel exists on API 26 and
 * later, and posts through the NotificationManager that create obtains from the system.
 */
package com.solvolio.commonlogos.update;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.solvolio.commonlogos.R;

public class UpdateNotifier {
    private final NotificationManager m_notificationManager;
    private final UpdateManifest m_updateManifest;
    /**
     * Read by UpdateService from its "notificationId" meta-data; posts that share an id replace
     * each other.
     */
    private final int m_notificationId;
    private final Context m_context;

    public UpdateNotifier(Context context, NotificationManager notificationManager, int notificationId, UpdateManifest updateManifest) {
        m_notificationManager = notificationManager;
        m_updateManifest = updateManifest;
        m_notificationId = notificationId;
        m_context = context;
    }

    public void notify(Notification notification) {
        m_notificationManager.notify(m_notificationId, notification);
    }

    public void notifyUpdateAvailable(Intent notifyIntent) {
        String title = m_context.getString(R.string.update_available_title);
        String text = m_context.getString(R.string.update_available_text, m_updateManifest.getVersionName());
        String ticker = m_context.getString(R.string.update_available_ticker);
        // Request code 0 and no update flags mean repeated calls reuse the same PendingIntent; it is
        // marked immutable, as newer platform versions require a mutability flag.
        PendingIntent contentIntent = PendingIntent.getActivity(m_context, 0, notifyIntent, PendingIntent.FLAG_IMMUTABLE);

        // Must match the id registered in createNotificationChannel, or the notification won't
        // appear on API 26 and later.
        String channelId = "LogosUpdateNotifierChannel";
        NotificationCompat.Builder builder = new NotificationCompat.Builder(m_context, channelId);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel();
        }
        builder.setSmallIcon(android.R.drawable.stat_sys_download_done);
        builder.setColor(m_context.getResources().getColor(R.color.highlight_color_primary));
        builder.setTicker(ticker);
        builder.setWhen(System.currentTimeMillis());
        builder.setContentTitle(title);
        builder.setContentText(text);
        builder.setContentIntent(contentIntent);
        // Tapping the notification removes it from the status bar.
        builder.setAutoCancel(true);

        notify(builder.build());
    }

    @TargetApi(26)
    private synchronized void createNotificationChannel() {
        String channelId = "LogosUpdateNotifierChannel";
        String channelName = "Logos update notifier channel";
        NotificationChannel m_notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
        if (m_notificationManager != null) {
            m_notificationManager.createNotificationChannel(m_notificationChannel);
        }
    }

    public static UpdateNotifier create(Context context, int notificationId, UpdateManifest updateManifest) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        return new UpdateNotifier(context, notificationManager, notificationId, updateManifest);
    }
}
