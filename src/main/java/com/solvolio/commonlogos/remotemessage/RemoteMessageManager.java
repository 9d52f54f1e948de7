/*
 * Keeps the local message store in step with a server feed and tells listeners about messages not
 * yet dismissed. checkMessages starts a background fetch at most once a day. The fetch loads
 * stored messages, deletes long-dismissed ones, downloads the feed, inserts entries not already
 * stored, records the fetch time and returns undismissed messages, which reach listeners in
 * onPostExecute. getInstance keeps one instance per process, and the task, listener list and
 * database helper are shared between the running task and callers such as dismissMessage.
 */
package com.solvolio.commonlogos.remotemessage;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.common.collect.Lists;
import com.solvolio.commonlogos.CommonLogosServices;
import com.solvolio.commonlogos.feed.FeedEntryDataObject;
import com.solvolio.commonlogos.feed.FeedInfo;
import com.solvolio.commonlogos.feed.FeedUtility;
import com.solvolio.utility.android.OurAsyncTask;

import java.util.Date;
import java.util.List;

public final class RemoteMessageManager
{
    /**
     * Set once by getInstance and never cleared.
     */
    private static RemoteMessageManager      s_instance;

    private Context                         m_context;
    private RemoteMessageDatabase           m_messageDatabase;
    private GetCurrentMessagesTask          m_getCurrentMessagesTask;
    private List<RemoteMessageListener>     m_listeners;

    private RemoteMessageManager(Context context)
    {
        m_context = context;
        m_messageDatabase = new RemoteMessageDatabase(context);
        m_listeners = Lists.newArrayList();

        // Perform initial DB creation.
        m_messageDatabase.getWritableDatabase().close();
    }

    public static RemoteMessageManager getInstance(Context context)
    {
        // The application context is kept so the singleton does not hold on to an activity.
        if (s_instance == null)
            s_instance = new RemoteMessageManager(context.getApplicationContext());
        return s_instance;
    }

    public void checkMessages()
    {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(m_context);
        long lastUpateTime = sharedPreferences.getLong("REMOTE_MESSAGES_LAST_UPDATE", 0);
        // On first run the stored time defaults to 0, so the difference is the whole current epoch
        // time and a fetch starts.
        long millisSinceLastUpate = new Date().getTime() - lastUpateTime;
        // Check at most once a day.
        if (millisSinceLastUpate >= 86400000L)
        {
            // A fetch still running is cancelled before a new one starts, so only the newest
            // task's results reach listeners.
            if (m_getCurrentMessagesTask != null)
                m_getCurrentMessagesTask.cancel(true);
            m_getCurrentMessagesTask = new GetCurrentMessagesTask();
            m_getCurrentMessagesTask.execute();
        }
    }

    public void dismissMessage(RemoteMessage message)
    {
        // Builds a copy with the flag set to true. The stored row is overwritten by id, and a
        // later fetch deletes it once its date is over 30 days old.
        RemoteMessage dismissedMessage = new RemoteMessage(message.getId(),
                message.getTitle(), message.getSummary(), message.getLink(),
                message.getDate(), message.getContent(), true);

        SQLiteDatabase db = m_messageDatabase.getWritableDatabase();
        // Not closed here: the connection is the helper's, still shared with a running fetch task.
        m_messageDatabase.updateMessage(db, dismissedMessage);
    }

    public void addRemoteMessageListener(RemoteMessageListener listener)
    {
        m_listeners.add(listener);
    }

    public void removeRemoteMessageListener(RemoteMessageListener listener)
    {
        m_listeners.remove(listener);
    }

    /**
     * Returns the input minus the messages actually deleted; a message whose delete fails stays in
     * the list.
     */
    private List<RemoteMessage> removeOldMessages(SQLiteDatabase db, List<RemoteMessage> messages)
    {
        List<RemoteMessage> remainingMessages = Lists.newArrayList();
        for (RemoteMessage message : messages)
        {
            boolean deleteSuccess = false;

            // Dismissed messages older than 30 days are deleted.
            long messageAgeInMillis = new Date().getTime() - message.getDate().getTime();
            // 2592000000 ms is 30 days (30 × 86400000). Age is measured from the message date, not
            // from when it was dismissed, so a message dated 40 days ago is deleted on the first
            // fetch that finds it dismissed.
            if (messageAgeInMillis > 2592000000L && message.getIsDismissed())
                deleteSuccess = m_messageDatabase.deleteMessage(db, message);

            if (!deleteSuccess)
                remainingMessages.add(message);
        }
        return remainingMessages;
    }

    private List<RemoteMessage> convertToRemoteMessages(List<FeedEntryDataObject> feedEntryDataObjects)
    {
        List<RemoteMessage> messages = Lists.newArrayList();
        for (FeedEntryDataObject feedEntryDataObject : feedEntryDataObjects)
        {
            // An entry needs a title, summary, link and nonzero date, while content may be
            // missing. Entries that fail this check are only logged.
            if (feedEntryDataObject.title == null || feedEntryDataObject.summary == null
                    || feedEntryDataObject.link == null || feedEntryDataObject.date == 0)
            {
                Log.w("RemoteMessageManager", "Invalid feed data object excluded: " + feedEntryDataObject);
            }
            else
            {
                Date date = new Date();
                date.setTime(feedEntryDataObject.date);

                // The constructor without an id derives it from title, summary and link, the same
                // way stored copies got their ids.
                RemoteMessage message = new RemoteMessage(feedEntryDataObject.title,
                        feedEntryDataObject.summary, feedEntryDataObject.link, date,
                        feedEntryDataObject.content, false);
                messages.add(message);
            }
        }
        return messages;
    }

    //
    // AsyncTask
    //

    private class GetCurrentMessagesTask extends OurAsyncTask<Void, Void, List<RemoteMessage>>
    {
        @Override
        protected List<RemoteMessage> doInBackground(Void... params)
        {
            // Cancellation is checked between stages, so a cancelled task stops before the next
            // database or network step.
            if (isCancelled() || m_context == null)
                return null;

            // Get the messages we already have.
            SQLiteDatabase messageDatabase = m_messageDatabase.getWritableDatabase();
            List<RemoteMessage> currentMessages = m_messageDatabase.getAllMessages(messageDatabase);

            // Delete old messages.
            List<RemoteMessage> remainingMessages = removeOldMessages(messageDatabase, currentMessages);

            if (isCancelled() || m_context == null)
                return null;

            // Get remote messages from server.
            String remoteMessagesFeedId = CommonLogosServices.getProductConfiguration().getRemoteMessagesFeedId();

            FeedInfo feedInfo = new FeedInfo("Messages",
                    String.format("https://clientservices.publisher.example/messages/v1/MessageDeliveryService.svc/Messages/%s?contentType=html&includeSummary=true", remoteMessagesFeedId));
            List<FeedEntryDataObject>  remoteMessageFeedEntryDataObjects = FeedUtility.getFeedData(feedInfo);

            if (isCancelled() || m_context == null)
                return null;

            List<RemoteMessage> remoteMessages = convertToRemoteMessages(remoteMessageFeedEntryDataObjects);

            // Insert any new messages into the database.
            for (RemoteMessage remoteMessage : remoteMessages)
            {
                // contains uses RemoteMessage.equals, so a feed entry whose id is already stored,
                // dismissed or not, is not inserted again. This keeps a dismissed message
                // dismissed across fetches.
                if (!remainingMessages.contains(remoteMessage))
                    m_messageDatabase.insertMessage(messageDatabase, remoteMessage);
            }

            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(m_context);
            // The fetch time is saved only when the task gets this far. A run that returns early
            // leaves the old time, so the next checkMessages tries again.
            sharedPreferences.edit().putLong("REMOTE_MESSAGES_LAST_UPDATE", new Date().getTime()).commit();

            // Return un-dismissed messages from the database.
            List<RemoteMessage> messages = m_messageDatabase.getCurrentMessages(messageDatabase);

            messageDatabase.close();

            return messages;
        }

        @Override
        protected void onPostExecute(List<RemoteMessage> messages)
        {
            // A null result means the task stopped early, so listeners are not called.
            if (isCancelled() || m_context == null || messages == null)
                return;

            m_getCurrentMessagesTask = null;
            // An empty list is not delivered, so listeners hear only about fetches that leave
            // something to show.
            if (messages.size() == 0)
                return;

            for (RemoteMessageListener listener : m_listeners)
                listener.onMessagesUpdated(messages);
        }
    }

    //
    // Nested types
    //

    public interface RemoteMessageListener
    {
        void onMessagesUpdated(List<RemoteMessage> messages);
    }
}
