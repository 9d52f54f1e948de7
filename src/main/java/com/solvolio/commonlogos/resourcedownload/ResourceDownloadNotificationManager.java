/*
 * Tracks resource downloads as a list of NotificationInfo entries and mirrors that list into three
 * Android notifications: one for downloads in progress, one for successes and one for failures. A
 * download normally moves through createDownloadingNotification when it starts, onCompleted when
 * it ends, and removeNotification when its entry is dismissed. Each step edits the shared list and
 * then rebuilds the matching notification from counts taken over the whole list, so a single
 * notification shows a title while several show an inbox-style list. Subclasses supply the system
 * notification IDs and the tap intents. Registered listeners are told after each change to the
 * list.
 */
package com.solvolio.commonlogos.resourcedownload;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.service.notification.StatusBarNotification;

import androidx.core.app.NotificationCompat;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.solvolio.commonlogos.CoverImageLoadOperation;
import com.solvolio.commonlogos.CoverImageLoader;
import com.solvolio.commonlogos.LogosServices;
import com.solvolio.digitallibrary.IResourceInfo;
import com.solvolio.digitallibrary.IResourceInfoUtility;
import com.solvolio.digitallibrary.ResourceField;
import com.solvolio.digitallibrary.ResourceFieldSet;
import com.solvolio.sharedresourcedisplay.R;
import com.solvolio.utility.StringUtility;
import com.solvolio.utility.android.ApplicationUtility;
import com.solvolio.utility.android.BitmapUtility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * The private type constants further down only pick icons and list filters inside this class; the
 * IDs actually posted to the system always come from the subclass hooks.
 */
public abstract class ResourceDownloadNotificationManager {

    /**
     * All builders share this channel; on API 26 and above the channel is registered each time a
     * builder is created.
     */
    private final String DOWNLOAD_CHANNEL_ID = "LogosResourceDownloadChannel";

    private NotificationManager m_notificationManager;
    private Context m_context;
    private Resources m_resources;

    /**
     * Builders are kept between calls so later updates change the existing notification.
     * m_downloadingBuilder stays null until the first createDownloadingNotification, which is why
     * onCompleted checks it before updating.
     */
    private NotificationCompat.Builder m_downloadingBuilder;
    private NotificationCompat.Builder m_successBuilder;
    private NotificationCompat.Builder m_failedBuilder;

    private List<NotificationListener> m_notificationListeners;
    /**
     * Order matters for display: new in-progress entries go to the front, failed completions go
     * just before the first success, and successes go to the end. The details lists read this list
     * reversed.
     */
    private List<NotificationInfo> m_notificationInfos;

    /**
     * The given context is kept for the manager's whole lifetime and is used for system services,
     * resources and pending intents.
     */
    public ResourceDownloadNotificationManager(Context appContext) {
        m_notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        m_context = appContext;
        m_resources = appContext.getResources();
        m_notificationListeners = Lists.newArrayList();
        m_notificationInfos = Lists.newArrayList();
    }

    /**
     * Iterating an immutable copy keeps the loop stable if a callback changes the listener list.
     * Callbacks run on the calling thread while the manager's lock is held.
     */
    public synchronized void fireNotificationsChanged() {
        for (NotificationListener listener : ImmutableList.copyOf(m_notificationListeners))
            listener.onNotificationsChanged();
    }

    public interface NotificationListener {
        void onNotificationsChanged();
    }

    /**
     * Records the end of a download, moves its entry into the completed part of the list,
     * refreshes the downloading notification and, for user-started downloads, posts a success or
     * failure notification.
     */
    public synchronized void onCompleted(IResourceInfo resourceInfo, Uri resourceUri, boolean wasEmbeddedResource,
                                         boolean success, boolean userCancelled) {

        final String resourceId = resourceInfo.getResourceId();
        // When the given info lacks traits, it is re-read from the catalog with the same fields
        // plus traits; if the catalog has nothing, the original info is kept.
        if (!resourceInfo.fields().hasField(ResourceField.TRAITS)) {
            IResourceInfo resourceWithTraits = LogosServices.getLibraryCatalog().getResourceInfo(resourceId,
                    resourceInfo.fields().union(ResourceField.TRAITS));
            if (resourceWithTraits != null)
                resourceInfo = resourceWithTraits;
        }

        // Cancelled downloads are dropped unless they succeeded anyway, so success with
        // userCancelled set still counts as a success.
        if (!userCancelled || success) {
            final String resourceTitle = IResourceInfoUtility.getBestTitle(resourceInfo);

            // Check if success or failure notifications are already established.
            final int notificationResId = success ? R.string.download_succeeded_with_resource :
                    R.string.download_failed_with_resource;
            // When the resource has no usable title, the resource ID is put into the message
            // instead.
            final String notificationContent = m_resources.getString(
                    notificationResId,
                    Strings.isNullOrEmpty(resourceTitle) ? resourceId : resourceTitle);
            // Reusing the existing in-progress entry keeps one entry per resource. Its final title
            // stays the one captured when the download started, and only its description, version,
            // URI and status change.
            NotificationInfo notifInfo = getNotificationInfo(resourceId);
            if (notifInfo == null) {
                notifInfo = new NotificationInfo(resourceInfo, resourceUri, resourceTitle, notificationContent,
                        success, true);
            } else {
                IResourceInfo resourceInfoFromCatalog = LogosServices.getLibraryCatalog().getResourceInfo(
                        resourceId, new ResourceFieldSet(ResourceField.VERSION));
                // The version is refreshed from the catalog; when the catalog has no entry, a
                // fixed marker string is stored instead.
                notifInfo.description = notificationContent; // Updating the description of the notifInfo from the previous info object.
                if (resourceInfoFromCatalog != null)
                    notifInfo.version = resourceInfoFromCatalog.getVersion();
                else {
                    notifInfo.version = "NO_RESOURCE_INFO_FOUND";
                }

                notifInfo.resourceUri = resourceUri;
                notifInfo.success = success;
                notifInfo.isCompleted = true;
            }

            // Must run before counting, because the counts and the details lists both read the
            // reordered list.
            addToSortedList(notifInfo, success);

            // Check if notification for downloading was created.
            DownloadStatusCounts counts = computeNumberOfDownloads();
            if (m_downloadingBuilder != null)
                updateDownloadingBuilder(counts.inProgress);

            // Show notification if the resource is user added
            if (!userCancelled && !wasEmbeddedResource) {

                Intent notificationIntent;
                // && binds before ||, so this reads as (success with exactly one success) or
                // (failure with exactly one failure). For example, the first success gets a
                // single-item intent, while a third success gets the multiple-item intent.
                if (success && computeNumberOfDownloads().success == 1 || !success &&
                        computeNumberOfDownloads().failed == 1) {
                    // User can do something with this resource now since there is only one resource.
                    notificationIntent = createIntentForSingleCompleted(resourceId, resourceUri, success);
                } else {
                    notificationIntent = createIntentForMultipleCompleted();
                }

                if (success) {
                    // A fresh builder is made on every completion, so the timestamp and content
                    // intent match the latest event.
                    m_successBuilder = initializeBuilder(m_context, DOWNLOAD_COMPLETED_NOTIFICATION_ID, notificationIntent);
                    updateSuccessOrFailureBuilder(counts.success, m_resources, resourceTitle, m_successBuilder, true, true);
                    m_notificationManager.notify(downloadCompleteNotificationId(), m_successBuilder.build());
                } else {
                    m_failedBuilder = initializeBuilder(m_context, DOWNLOAD_FAILED_NOTIFICATION_ID, notificationIntent);
                    updateSuccessOrFailureBuilder(counts.failed, m_resources, resourceTitle, m_failedBuilder, false, true);
                    m_notificationManager.notify(downloadFailedNotificationId(), m_failedBuilder.build());
                }

                if (success) {
                    // The cover is loaded asynchronously. By the time run executes, the entry may
                    // have been removed, so the operation looks it up again by ID.
                    CoverImageLoader.getInstance().enqueue(new CoverImageLoadOperation(resourceId, resourceInfo.getVersion(), true) {
                        @Override
                        public void run() {
                            // A cancelled load does nothing; the notification keeps whatever icon
                            // it already has.
                            if (getWorkState().isCancelled()) return;

                            NotificationInfo notifInfo = getNotificationInfo(resourceId);
                            if (notifInfo == null)
                                return;
                            if (!resourceId.equals("NO_RESOURCE_INFO_FOUND"))
                                notifInfo.cover = getResult();
                            // When no cover was loaded, the default app notification bitmap is
                            // used instead, so notifInfo.cover is set after this point.
                            if (notifInfo.cover == null) // Set a generic notification icon.
                                notifInfo.cover = BitmapUtility.createFromResource(ApplicationUtility.getApplicationContext().
                                        getResources(), R.drawable.ic_app_notification_default);

                            // The builder can be null here if nothing has built it yet; a bare
                            // builder is created on the same channel.
                            if (m_successBuilder == null) {
                                m_successBuilder = new NotificationCompat.Builder(m_context, DOWNLOAD_CHANNEL_ID);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                                    createNotificationChannel();
                            }
                            // The cover is shown only while exactly one success remains. With
                            // several successes, the inbox notification keeps its generic icon.
                            if (ResourceDownloadNotificationManager.this.computeNumberOfDownloads().success == 1) {
                                m_successBuilder.setLargeIcon(notifInfo.cover);
                                m_notificationManager.notify(downloadCompleteNotificationId(), m_successBuilder.build());
                            }
                        }
                    });
                }
            }
        } else {
            // Cancelled by the user: drop every entry for this resource.
            for (Iterator<NotificationInfo> iterator = m_notificationInfos.iterator(); iterator.hasNext();) {
                // Cancelled entries are removed directly rather than through removeNotification,
                // so the success and failure notifications are left as they are and only the
                // downloading notification is refreshed.
                if (iterator.next().resourceId.equals(resourceId))
                    iterator.remove();
            }
            updateDownloadingBuilder(computeNumberOfDownloads().inProgress);
        }
        // Listeners are told in every branch, including cancellation.
        fireNotificationsChanged();
    }


    /**
     * Starts tracking a download. Any earlier entry for the same resource is removed first, which
     * may cancel or rebuild a success or failure notification. A new in-progress entry is then put
     * at the front. Because at least one download is now in progress, the returned notification is
     * never null.
     */
    public synchronized Notification createDownloadingNotification(final IResourceInfo resourceInfo) {
        removeNotification(resourceInfo.getResourceId()); // Only show the latest status of a download

        NotificationInfo notifInfo = new NotificationInfo(resourceInfo,
                m_resources.getString(R.string.downloading_resource,
                                      IResourceInfoUtility.getBestTitle(resourceInfo)));
        // Index 0 makes the newest start come first in the list, so in the reversed details list
        // the oldest running download appears first.
        m_notificationInfos.add(0, notifInfo);
        Intent notificationIntent = createIntentForInProgress();
        m_downloadingBuilder = initializeBuilder(m_context, DOWNLOAD_DOWNLOADING_NOTIFICATION_ID, notificationIntent);
        Notification notification = updateDownloadingBuilder(computeNumberOfDownloads().inProgress);
        fireNotificationsChanged();

        return notification;
    }

    /**
     * The returned list is new, but it holds the manager's own entry objects, so changes to their
     * public fields are shared.
     */
    public synchronized List<NotificationInfo> getFailedInfos() {
        List<NotificationInfo> failedInfos = Lists.newArrayList();
        for (NotificationInfo info : m_notificationInfos)
            if (!info.success && info.isCompleted)
                failedInfos.add(info);

        return failedInfos;
    }

    /**
     * A copy, so callers can iterate it without holding the lock.
     */
    public synchronized List<NotificationInfo> getNotificationInfos() {
        return Lists.newArrayList(m_notificationInfos);
    }

    public synchronized int getNumberOfNotifications() {
        return m_notificationInfos.size();
    }

    /**
     * Finds a posted download notification by looking for any of the three subclass IDs among the
     * app's active notifications. It returns the first match in the system's order, or null when
     * none is found or the API level is below 23, where getActiveNotifications is not available.
     */
    public StatusBarNotification getFirstNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Set<Integer> notificationIds = ImmutableSet.of(downloadCompleteNotificationId(),
                    downloadDownloadingNotificationId(), downloadFailedNotificationId());
            for (StatusBarNotification notification : m_notificationManager.getActiveNotifications()) {
                if (notificationIds.contains(notification.getId()))
                    return notification;
            }
        }

        return null;
    }

    /**
     * Counts the list in one pass; every entry is in exactly one bucket because an entry that is
     * not completed counts as in progress.
     */
    public synchronized DownloadStatusCounts computeNumberOfDownloads() {
        int numSuccess = 0, numFailed = 0, numInProgress = 0;
        for (NotificationInfo info : m_notificationInfos) {
            if (!info.isCompleted) // Not completed means in progress.
                numInProgress++;
            else {
                if (info.success)
                    numSuccess++;
                else
                    numFailed++;
            }
        }
        return new DownloadStatusCounts(numSuccess, numFailed, numInProgress);
    }

    /**
     * Removes every entry with this ID and remembers the last one removed. Only a completed entry
     * affects the status notifications; removing an in-progress entry leaves the downloading
     * notification unchanged.
     */
    public synchronized void removeNotification(String resourceId) {
        NotificationInfo removedNotifInfo = null;
        for (Iterator<NotificationInfo> iterator = m_notificationInfos.iterator(); iterator.hasNext();) {
            NotificationInfo info = iterator.next();
            if (info.resourceId.equals(resourceId)) {
                iterator.remove();
                removedNotifInfo = info;
            }
        }

        // Only update the notification if the removed notification info was completed.
        if (removedNotifInfo != null && removedNotifInfo.isCompleted) {
            // Counts are taken after the removal, so a zero means the removed entry was the last
            // of its kind and its notification is cancelled. Otherwise the notification is rebuilt
            // for the entries that remain.
            DownloadStatusCounts counts = computeNumberOfDownloads();

            // We are removing, so if the last one is being removed we can cancel the notification.
            if (removedNotifInfo.success && counts.success == 0)
                m_notificationManager.cancel(downloadCompleteNotificationId());
            else if (!removedNotifInfo.success && counts.failed == 0)
                m_notificationManager.cancel(downloadFailedNotificationId());
            else {
                // Update the notification.
                Intent notificationIntent;
                NotificationInfo latestFailedOrSuccessful = null;
                // Exactly one entry of the removed kind is left, so the first-successful or
                // first-failed search finds it and its intent and title are used.
                if (removedNotifInfo.success && counts.success == 1 || !removedNotifInfo.success &&
                        counts.failed == 1) {
                    // There is only 1 item, so we use its intent and title.
                    latestFailedOrSuccessful = removedNotifInfo.success ? getFirstSuccessful() :
                            getFirstFailed();
                    notificationIntent = createIntentForSingleCompleted(latestFailedOrSuccessful.resourceId,
                            latestFailedOrSuccessful.resourceUri, latestFailedOrSuccessful.success);
                } else {
                    notificationIntent = createIntentForMultipleCompleted();
                }

                Resources resources = ApplicationUtility.getApplicationContext().getResources();
                if (!removedNotifInfo.success) {
                    // The builder may not exist yet, for example when only embedded downloads
                    // completed. In that case a full builder is made; otherwise only its tap
                    // intent is replaced.
                    if (m_failedBuilder == null)
                        m_failedBuilder = initializeBuilder(m_context, DOWNLOAD_FAILED_NOTIFICATION_ID,
                                notificationIntent);
                    else
                        m_failedBuilder.setContentIntent(PendingIntent.getActivity(m_context, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE));

                    // The title is null when several entries remain. That branch builds an inbox
                    // list, and because justAdded is false the ticker is cleared and the title is
                    // not shown.
                    updateSuccessOrFailureBuilder(counts.failed, resources, latestFailedOrSuccessful != null ?
                                    latestFailedOrSuccessful.title : null, m_failedBuilder, false, false);
                    m_notificationManager.notify(downloadFailedNotificationId(), m_failedBuilder.build());
                } else {
                    if (m_successBuilder == null)
                        m_successBuilder = initializeBuilder(m_context, DOWNLOAD_COMPLETED_NOTIFICATION_ID,
                                notificationIntent);
                    else
                        m_successBuilder.setContentIntent(PendingIntent.getActivity(m_context, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE));

                    updateSuccessOrFailureBuilder(counts.success, resources, latestFailedOrSuccessful != null ?
                                    latestFailedOrSuccessful.title : null, m_successBuilder, true, false);
                    // With a single success left, the cover already loaded for that entry is
                    // reused as the large icon.
                    if (latestFailedOrSuccessful != null && latestFailedOrSuccessful.cover != null) {
                        m_successBuilder.setLargeIcon(latestFailedOrSuccessful.cover);
                    }

                    m_notificationManager.notify(downloadCompleteNotificationId(), m_successBuilder.build());
                }
            }
        }

        // Listeners are not told when the ID matched nothing.
        if (removedNotifInfo != null)
            fireNotificationsChanged();
    }

    protected Context getContext() {
        return m_context;
    }

    /**
     * Moves an entry into its completed position. contains and remove use equals, which
     * NotificationInfo does not override, so they match the same object. Example: with [A running,
     * S1 success], adding failed F gives [A, F, S1], while adding success S2 gives [A, S1, S2].
     */
    private synchronized void addToSortedList(NotificationInfo notifInfo, boolean success) {
        if (m_notificationInfos.contains(notifInfo))
            m_notificationInfos.remove(notifInfo);

        // Reorder based on the success/failure mark.
        if (success) {
            // Add to end.
            m_notificationInfos.add(m_notificationInfos.size(), notifInfo);
        } else {
            // Add to before the first successful managed item
            int listSize = m_notificationInfos.size();
            boolean added = false;
            // The loop stops right after inserting, so the shifted list never hides an element
            // from it. If no success exists, the failed entry is appended.
            for (int i = 0; i < listSize && !added; i++) {
                if (m_notificationInfos.get(i).success) {
                    m_notificationInfos.add(i, notifInfo);
                    added = true;
                }
            }

            if (!added)
                m_notificationInfos.add(notifInfo);
        }
    }

    /**
     * Walks the list in reverse and keeps the entries of the requested kind. Each kept title
     * becomes an inbox line and part of the returned comma-joined text, which is used as the
     * collapsed content text.
     */
    private synchronized String createDetailsList(final int DOWNLOAD_STATUS, NotificationCompat.InboxStyle inboxNotification) {
        List<String> notificationTextInfos = Lists.newArrayList();
        List<NotificationInfo> reversedInboxList = new ArrayList<>(m_notificationInfos);
        Collections.reverse(reversedInboxList);

        switch(DOWNLOAD_STATUS) {
            case DOWNLOAD_COMPLETED_NOTIFICATION_ID:
                for (NotificationInfo info : reversedInboxList)
                    if (info.isCompleted && info.success)
                        addDownloadNotificationInfo(inboxNotification, notificationTextInfos, MAX_COMPLETED_NOTIFICATIONS,
                                info.title);
                break;
            case DOWNLOAD_DOWNLOADING_NOTIFICATION_ID:
                for (NotificationInfo info : reversedInboxList)
                    if (!info.isCompleted)
                        addDownloadNotificationInfo(inboxNotification, notificationTextInfos, MAX_DOWNLOADING_NOTIFICATIONS,
                                info.title);
                break;
            case DOWNLOAD_FAILED_NOTIFICATION_ID:
                for (NotificationInfo info : reversedInboxList)
                    if (info.isCompleted && !info.success)
                    addDownloadNotificationInfo(inboxNotification, notificationTextInfos, MAX_FAILED_NOTIFICATIONS,
                            info.title);
                break;
        }
        return StringUtility.join(notificationTextInfos, ", ");
    }

    /**
     * Caps the list. With a limit of 6, titles one to six are added, the seventh call adds "..."
     * and every later call adds nothing, so at most seven lines appear.
     */
    private void addDownloadNotificationInfo(NotificationCompat.InboxStyle inboxNotification, List<String> notificationTextInfos,
                                              final int MAX_NOTIFICATIONS, String item) {
        int viewSize = notificationTextInfos.size();
        if (viewSize >= MAX_NOTIFICATIONS)
            // At the limit add an ellipsis once, past it add nothing.
            item = viewSize == MAX_NOTIFICATIONS ? "..." : null;

        if (item != null) {
            notificationTextInfos.add(item);
            if (inboxNotification != null)
                inboxNotification.addLine(item);
        }
    }

    /**
     * Internal type codes used as switch keys for icons and list filters; they are separate from
     * the IDs posted to the system.
     */
    private final int DOWNLOAD_COMPLETED_NOTIFICATION_ID = 1;
    private final int DOWNLOAD_DOWNLOADING_NOTIFICATION_ID = 3;
    private final int DOWNLOAD_FAILED_NOTIFICATION_ID = 2;

    /**
     * Per-kind caps on inbox lines before the ellipsis; failures allow far more lines than the
     * other two kinds.
     */
    private final int MAX_COMPLETED_NOTIFICATIONS = 6;
    private final int MAX_DOWNLOADING_NOTIFICATIONS = 6;
    private final int MAX_FAILED_NOTIFICATIONS = 100;

    /**
     * Returns the first in-progress entry in list order. Because new downloads go to the front,
     * this is the most recently started one still running.
     */
    private synchronized NotificationInfo getFirstInProgress() {
        for (NotificationInfo notifInfo : m_notificationInfos)
            if (!notifInfo.isCompleted)
                return notifInfo;
        return null;
    }

    private synchronized NotificationInfo getFirstSuccessful() {
        for (NotificationInfo notifInfo : m_notificationInfos)
            if (notifInfo.isCompleted && notifInfo.success)
                return notifInfo;
        return null;
    }

    private synchronized NotificationInfo getFirstFailed() {
        for (NotificationInfo notifInfo : m_notificationInfos)
            if (notifInfo.isCompleted && !notifInfo.success)
                return notifInfo;
        return null;
    }

    /**
     * Returns the first entry with this ID, or null. Callers rely on the list normally holding one
     * entry per resource.
     */
    private synchronized NotificationInfo getNotificationInfo(String resourceId) {
        for (NotificationInfo info : m_notificationInfos)
            if (info.resourceId.equals(resourceId))
                return info;
        return null;
    }


    /**
     * Every builder gets the same request code of 0. With FLAG_UPDATE_CURRENT, an equal intent
     * reuses the existing PendingIntent and has its extras replaced. Auto-cancel removes the
     * notification when the user taps it.
     */
    private NotificationCompat.Builder initializeBuilder(Context appContext, final int DOWNLOAD_NOTIFICATION_TYPE,
                                                         Intent downloadNotificationIntent) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(m_context, DOWNLOAD_CHANNEL_ID);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            createNotificationChannel();

        setDownloadSmallIcon(builder, DOWNLOAD_NOTIFICATION_TYPE);
        builder.setAutoCancel(true);
        builder.setWhen(System.currentTimeMillis());
        builder.setColor(m_resources.getColor(R.color.highlight_color_primary));
        builder.setContentIntent(PendingIntent.getActivity(appContext, 0, downloadNotificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        return builder;
    }

    /**
     * Any other code leaves the small icon unset.
     */
    private void setDownloadSmallIcon(NotificationCompat.Builder builder, final int DOWNLOAD_NOTIFICATION_TYPE) {
        switch (DOWNLOAD_NOTIFICATION_TYPE) {
            case DOWNLOAD_COMPLETED_NOTIFICATION_ID:
                builder.setSmallIcon(android.R.drawable.stat_sys_download_done);
                break;
            case DOWNLOAD_FAILED_NOTIFICATION_ID:
                builder.setSmallIcon(android.R.drawable.stat_sys_warning);
                break;
            case DOWNLOAD_DOWNLOADING_NOTIFICATION_ID:
                builder.setSmallIcon(android.R.drawable.stat_sys_download);
                break;
        }
    }

    /**
     * Fills a success or failure builder from the number of entries of that kind. With one entry,
     * it shows that entry's title and a short status. With more, for example three failures, it
     * shows a plural title built from the count, here 3, plus an inbox list. The ticker is set
     * only when an entry was just added.
     */
    private void updateSuccessOrFailureBuilder(int numNotificationsFromLatest, Resources res,
                                               String latestNotificationTitle, NotificationCompat.Builder builder,
                                               boolean success, boolean justAdded) {
        final int notificationResId = success ? R.string.download_succeeded_with_resource :
                R.string.download_failed_with_resource;
        final String notificationContent = res.getString(notificationResId, latestNotificationTitle);
        if (numNotificationsFromLatest == 1) {
            // There is only 1 download that was completed, use the icon and ticker
            // of that notification instead.
            builder.setStyle(null);
            builder.setContentTitle(latestNotificationTitle);
            builder.setContentText(res.getString(success ? R.string.download_succeeded : R.string.download_failed));

            // Show the ticker for the newly added notification or do not show anything if another
            // previous notification was removed.
            if (justAdded)
                builder.setTicker(notificationContent);
            else
                builder.setTicker(null); // Clear the ticker.

            setDownloadSmallIcon(builder, success ? DOWNLOAD_COMPLETED_NOTIFICATION_ID : DOWNLOAD_FAILED_NOTIFICATION_ID);
        } else {
            // The style is bound to this builder; the lines are added to it by createDetailsList.
            NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle(builder);
            builder.setStyle(inboxStyle);
            builder.setContentTitle(res.getQuantityString(success ? R.plurals.completed_downloads :
                    R.plurals.failed_downloads, numNotificationsFromLatest, numNotificationsFromLatest));
            builder.setContentText(createDetailsList(success ? DOWNLOAD_COMPLETED_NOTIFICATION_ID:
                    DOWNLOAD_FAILED_NOTIFICATION_ID, inboxStyle));

            // Show the ticker for the newly added notification or do not show anything if another
            // previous notification was removed.
            if (justAdded)
                builder.setTicker(notificationContent);
            else
                builder.setTicker(null); // Clear ticker.

            // With several successes, the app's default icon replaces the download-done icon,
            // while failures keep the warning icon.
            if (success)
                builder.setSmallIcon(R.drawable.ic_app_notification_default);
            else
                setDownloadSmallIcon(builder, DOWNLOAD_FAILED_NOTIFICATION_ID);
        }
    }

    /**
     * Rebuilds and posts the downloading notification. A count of zero cancels it and returns
     * null. Any other count needs m_downloadingBuilder to already exist.
     */
    private Notification updateDownloadingBuilder(int numberOfDownloads) {
        if (numberOfDownloads == 0) {
            m_notificationManager.cancel(downloadDownloadingNotificationId());
            return null;
        }

        if (numberOfDownloads == 1) {
            NotificationInfo info = getFirstInProgress();
            // An empty title is used when no in-progress entry is found.
            final String title = info != null ? info.title : "";
            m_downloadingBuilder.setContentTitle(title);
            m_downloadingBuilder.setTicker(m_resources.getString(R.string.downloading_resource, title));
            m_downloadingBuilder.setContentText(m_resources.getString(R.string.download_in_progress));
            m_downloadingBuilder.setStyle(null);
        } else {
            NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle(m_downloadingBuilder);
            final String title = m_resources.getString(R.string.downloads_in_progress, numberOfDownloads);
            m_downloadingBuilder.setContentTitle(title);
            m_downloadingBuilder.setTicker(title);
            m_downloadingBuilder.setContentText(createDetailsList(DOWNLOAD_DOWNLOADING_NOTIFICATION_ID,
                    inboxStyle));
            m_downloadingBuilder.setStyle(inboxStyle);
        }

        Notification downloadingComplete = m_downloadingBuilder.build();
        // Plain assignment replaces every flag the builder set, auto-cancel included, leaving only
        // the ongoing flag, so the user cannot swipe the notification away.
        downloadingComplete.flags = Notification.FLAG_ONGOING_EVENT;
        m_notificationManager.notify(downloadDownloadingNotificationId(), downloadingComplete);
        return downloadingComplete;
    }

    /**
     * An immutable snapshot of the counts, taken when computeNumberOfDownloads ran.
     */
    public final class DownloadStatusCounts {
        public final int success;
        public final int failed;
        public final int inProgress;

        protected DownloadStatusCounts(int success, int failed, int inProgress) {
            this.success = success;
            this.failed = failed;
            this.inProgress = inProgress;
        }

        @Override
        public String toString() {
            return "DownloadStatusCounts{" +
                    "success=" + success +
                    ", failed=" + failed +
                    ", inProgress=" + inProgress +
                    '}';
        }
    }

    /**
     * Registers the download channel. Registering the same ID again does not create a second
     * channel.
     */
    @TargetApi(Build.VERSION_CODES.O)
    synchronized private void createNotificationChannel() {
        NotificationChannel channel = new NotificationChannel(DOWNLOAD_CHANNEL_ID,
                "Logos resource download channel",
                NotificationManager.IMPORTANCE_DEFAULT);

        if (m_notificationManager != null)
            m_notificationManager.createNotificationChannel(channel);
    }

    /**
     * Subclass hooks: the system IDs for the three notifications, and the intents for tapping the
     * in-progress, single-completed and multiple-completed notifications.
     */
    protected abstract int downloadCompleteNotificationId();
    protected abstract int downloadDownloadingNotificationId();
    protected abstract int downloadFailedNotificationId();
    protected abstract Intent createIntentForInProgress();
    protected abstract Intent createIntentForSingleCompleted(String resourceId, Uri resourceUri, boolean success);
    protected abstract Intent createIntentForMultipleCompleted();

    /**
     * One download entry. Its public fields are shared with callers of getNotificationInfos and
     * getFailedInfos.
     */
    public final class NotificationInfo {
        public final String resourceId, title;
        String version; // Version of the resource, or a marker if it was not found in the catalog.
        float progress;
        /**
         * An entry created for a starting download has both flags false until onCompleted marks it
         * completed.
         */
        boolean success, isCompleted; // isCompleted means if this notification info is a submitted or completed notification info.
        Uri resourceUri;
        public String description;
        public IResourceInfo resourceInfo;
        public Bitmap cover; // Can be null sometimes.

        /**
         * Builds an in-progress entry. success and isCompleted keep their false defaults, and the
         * URI and cover stay null.
         */
        protected NotificationInfo(IResourceInfo resourceInfo, String description) {
            // The submitted notif info.
            this.resourceId = resourceInfo.getResourceId();
            this.title = IResourceInfoUtility.getBestTitle(resourceInfo);
            this.description = description;
            this.version = resourceInfo.getVersion();
            this.resourceInfo = resourceInfo;
            this.progress = 0;
        }

        public NotificationInfo(IResourceInfo resourceInfo, Uri resourceUri, String title,
                                String description, boolean success, boolean isCompleted) {

            // This constructor is only for completed entries; passing false throws
            // IllegalArgumentException. The version is not set here and stays null.
            Preconditions.checkArgument(isCompleted);
            this.resourceId = resourceInfo.getResourceId();
            this.description = description;
            this.success = success;
            this.resourceInfo = resourceInfo;
            this.resourceUri = resourceUri;
            this.isCompleted = isCompleted;
            this.title = title;
        }
    }
}
