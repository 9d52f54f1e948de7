/*
 * Finds on-air presentations near the device's location or in the user's auto-follow groups,
 * follows one of them at a time, and passes its live signals to registered listeners. start() runs
 * only while the follow-presentations setting is on. It sets up a connectivity monitor, a periodic
 * refresh timer and a location listener, and each refresh runs a LoadPresentationsTask whose
 * result is filtered, sorted by distance, published to AvailablePresentationsListeners and may
 * trigger auto-follow. Following a presentation opens a WebSync client; once connected it
 * subscribes to three channels for that on-air id and loads the full signal list with
 * LoadSignalsTask, and later pushes update the active and seen signals for
 * FollowedPresentationListeners. All mutable state is guarded by the instance monitor. Each
 * asynchronous callback re-enters through a synchronized block and first checks that the client,
 * listener, timer or presentation it captured is still the current one.
 */
package com.solvolio.commonlogos.signals;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.util.Log;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.solvolio.commonlogos.CommonLogosServices;
import com.solvolio.commonlogos.LogosBaseUri;
import com.solvolio.commonlogos.LogosServices;
import com.solvolio.commonlogos.SettingsModel;
import com.solvolio.digitallibrary.IResourceInfo;
import com.solvolio.digitallibrary.ResourceField;
import com.solvolio.digitallibrary.ResourceFieldSet;
import com.solvolio.digitallibrary.web.ProclaimService;
import com.solvolio.documents.contracts.proclaim.OnAirPresentationDto;
import com.solvolio.documents.contracts.proclaim.ReceivedSignalsDto;
import com.solvolio.documents.contracts.proclaim.SignalDto;
import com.solvolio.documents.contracts.proclaim.SignalsDto;
import com.solvolio.utility.DateUtility;
import com.solvolio.utility.JsonUtility;
import com.solvolio.utility.RunnableOfT;
import com.solvolio.utility.TimeUtility;
import com.solvolio.utility.android.ApplicationUtility;
import com.solvolio.utility.android.DispatcherCaller;
import com.solvolio.utility.android.NetworkConnectivityMonitor;
import com.solvolio.utility.android.NormalizedLocation;
import com.solvolio.utility.android.OnSessionListener;
import com.solvolio.utility.android.OurAsyncTask;
import com.solvolio.utility.android.OurLocationListener;
import com.solvolio.utility.android.OurLocationManager;
import com.solvolio.utility.android.SessionManager;

import fm.NullableBoolean;
import fm.SingleAction;
import fm.websync.Client;
import fm.websync.ConnectArgs;
import fm.websync.ConnectFailureArgs;
import fm.websync.ConnectSuccessArgs;
import fm.websync.StreamFailureArgs;
import fm.websync.SubscribeArgs;
import fm.websync.SubscribeFailureArgs;
import fm.websync.SubscribeReceiveArgs;
import fm.websync.SubscribeSuccessArgs;
import fm.websync.UnsubscribeArgs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public final class ReaderSuitePresentationsManager implements PresentationsManager
{
    /**
     * The tag is taken from the interface rather than this class, so log lines appear under the
     * PresentationsManager name.
     */
    private static final String TAG = PresentationsManager.class.getName();
    /**
     * Thirty seconds expressed in milliseconds; this is the period handed to the refresh
     * DispatcherCaller.
     */
    private static final long REFRESH_PRESENTATIONS_INTERVAL = TimeUtility.secondsToMilliseconds(30);

    private final OurLocationManager m_ourLocationManager;
    private final SessionManager m_sessionManager;
    private final SettingsModel m_settingsModel;
    private final Handler m_handler;

    /**
     * Hash set, so adding the same listener twice has no effect. It is iterated while the monitor
     * is held.
     */
    private final Set<AvailablePresentationsListener> m_availablePresentationsListeners;

    private final Set<FollowedPresentationListener> m_followedPresentationListeners;

    /**
     * Stores each followed presentation with its signals, which is where the history and
     * older-revision lookups below get their data.
     */
    private final PresentationsDatabaseHelper m_dbHelper;

    /**
     * Always an immutable list that is replaced as a whole, never mutated. It is sorted nearest
     * first when a location is known and is empty while stopped.
     */
    private List<OnAirPresentationInfo> m_onAirPresentations;

    /**
     * Maps signal id to Signal for the followed presentation only, so ids in pushed messages can
     * be resolved. It is replaced, not cleared, whenever the signal list changes.
     */
    private HashMap<String, Signal> m_signals;
    /**
     * Signals in the order the server returned them. Seen signals are always kept in this same
     * order.
     */
    private List<Signal> m_orderedSignals;
    private List<Signal> m_activeSignals;
    private List<Signal> m_seenSignals;

    private NetworkConnectivityMonitor m_networkConnectivityMonitor;

    /**
     * The pending presentation load, or null. Any new refresh cancels it before starting another,
     * and its onPostExecute clears the field only if it was not cancelled.
     */
    private LoadPresentationsTask m_loadPresentationsTask;
    /**
     * Non-null exactly while running: it is created in start() and nulled in stop(). Timer and
     * listener callbacks test it for null before using it.
     */
    private DispatcherCaller m_refreshTimer;
    /**
     * Group ids parsed to Long so that contains() matches the autoboxed long group ids of
     * presentations.
     */
    private List<Long> m_autoFollowGroups;

    /**
     * Null whenever location updates are not wanted. The callback checks it again under the lock,
     * because it may have been removed after the update was queued.
     */
    private OurLocationListener m_locationListener;
    /**
     * The location used for the most recent query. It is the reference point for the 500 metre
     * movement check and for distance sorting.
     */
    private Location m_lastCheckedLocation;

    /**
     * At most one client exists at a time. Connect callbacks compare against the client they were
     * created for and ignore themselves once it has been replaced.
     */
    private Client m_webSyncClient;

    private OnAirPresentationInfo m_followedPresentation;
    private LoadSignalsTask m_loadSignalsTask;
    /**
     * The most recent active signal. It decides how far the seen prefix reaches once no signal is
     * active.
     */
    private Signal m_lastActiveSignal;

    /**
     * Reset to false whenever the available list changes, so the user is considered not to have
     * seen the new list.
     */
    private boolean m_userSeenPresentations;
    private boolean m_isRunning;

    /**
     * Forwards session events to the private handlers, which take the lock themselves.
     */
    private final OnSessionListener m_sessionListener = new OnSessionListener()
    {
        @Override
        public void onApplicationActivated(final Activity foregroundActivity, final boolean wasStoppedForLongEnough)
        {
            ReaderSuitePresentationsManager.this.onApplicationActivated();
        }

        @Override
        public void onApplicationDeactivated(final Context applicationContext)
        {
            ReaderSuitePresentationsManager.this.onApplicationDeactivated();
        }

        @Override
        public void onApplicationInactivity(final Context applicationContext)
        {
            ReaderSuitePresentationsManager.this.onApplicationInactivity();
        }
    };

    private final SettingsModel.OnAppSettingsChangedListener m_settingsChangedListener = new SettingsModel.OnAppSettingsChangedListener()
    {
        @Override
        public void onAppSettingsChanged(final String settingsGroup)
        {
            // Only the follow-presentations group matters here. Both start() and stop() return
            // early when already in the requested state, so repeated notifications are harmless.
            if ("FOLLOW_PRESENTATIONS".equals(settingsGroup))
            {
                if (m_settingsModel.getFollowPresentations())
                {
                    ReaderSuitePresentationsManager.this.start();
                }
                else
                {
                    ReaderSuitePresentationsManager.this.stop();
                }
            }
        }
    };

    private final ProclaimGroupManager.ProclaimGroupPreferenceListener m_proclaimGroupPreferenceListener = new ProclaimGroupManager.ProclaimGroupPreferenceListener()
    {
        @Override
        public void onAutoFollowGroupsChanged()
        {
            // Re-reads the full list from the group manager rather than applying a delta.
            setAutoFollowGroups(ProclaimGroupManager.getInstance().getAutoFollowGroupIds());
        }

        @Override
        public void onIgnoredGroupsChanged()
        {
            // Ignored groups are filtered out when the presentation list is next loaded.
        }
    };

    public ReaderSuitePresentationsManager(final Context context)
    {
        Log.i(TAG, "Creating PresentationsManager singleton");
        m_ourLocationManager = CommonLogosServices.getLocationManager();

        m_sessionManager = LogosServices.getSessionManager(context);
        m_sessionManager.addListener(m_sessionListener);

        m_settingsModel = LogosServices.getSettingsModel(context);
        m_settingsModel.addOnAppSettingsChangedListener(m_settingsChangedListener);

        // A no-argument Handler binds to the Looper of the constructing thread. Reloads and posted
        // crashes therefore run on that thread, and construction needs a thread that has a Looper.
        m_handler = new Handler();

        m_dbHelper = new PresentationsDatabaseHelper(context);

        m_availablePresentationsListeners = Sets.newHashSet();
        m_followedPresentationListeners = Sets.newHashSet();

        m_onAirPresentations = ImmutableList.of();

        m_signals = Maps.newHashMap();
        m_activeSignals = ImmutableList.of();
        m_seenSignals = ImmutableList.of();
        m_orderedSignals = ImmutableList.of();

        // This must run after the lists above exist. With nothing followed, setAutoFollowGroups
        // never reads the still-null previous group list and only scans the empty on-air list.
        setAutoFollowGroups(ProclaimGroupManager.getInstance().getAutoFollowGroupIds());
    }

    /**
     * Undoes the registrations made in the constructor, after stop() has torn down any running
     * state.
     */
    @Override
    protected void finalize() throws Throwable
    {
        try
        {
            Log.i(TAG, "Finalizing PresentationsManager singleton");
            stop();
            m_sessionManager.removeListener(m_sessionListener);
            m_settingsModel.removeOnAppSettingsChangedListener(m_settingsChangedListener);
        }
        finally
        {
            super.finalize();
        }
    }

    @Override
    public synchronized void start()
    {
        // Idempotent, and a no-op while the user has disabled following presentations.
        if (m_isRunning || !m_settingsModel.getFollowPresentations())
        {
            return;
        }

        Log.i(TAG, "Starting signal manager");
        m_isRunning = true;
        ProclaimGroupManager.getInstance().addProclaimGroupPreferenceListener(m_proclaimGroupPreferenceListener);

        // A fresh monitor is created on every start. Load tasks copy this reference, because
        // stop() may null the field while a task is still running.
        m_networkConnectivityMonitor = new NetworkConnectivityMonitor(ApplicationUtility.getApplicationContext());
        m_networkConnectivityMonitor.startMonitoring(new NetworkConnectivityMonitor.OnNetworkConnectivityChangedListener()
        {
            @Override
            public void onNetworkConnectivityChanged(final boolean wasConnected, final boolean isConnected, final boolean wasWiFiConnected, final boolean isWiFiConnected)
            {
                // Only a change between connected and disconnected matters; WiFi-only changes are
                // ignored.
                if (wasConnected != isConnected)
                {
                    synchronized (ReaderSuitePresentationsManager.this)
                    {
                        // stop() nulls the monitor, so a callback that arrives after stopping does
                        // nothing.
                        if (m_networkConnectivityMonitor != null)
                        {
                            onNetworkConnectivityDidChange();
                        }
                    }
                }
            }
        });

        if (m_refreshTimer == null)
        {
            m_refreshTimer = new DispatcherCaller(REFRESH_PRESENTATIONS_INTERVAL, new Runnable()
            {
                @Override
                public void run()
                {
                    synchronized (ReaderSuitePresentationsManager.this)
                    {
                        if (m_refreshTimer != null)
                        {
                            refreshPresentationList();
                            // Each timer run refreshes and then re-arms the timer, so refreshes
                            // repeat for as long as the timer field is set.
                            m_refreshTimer.callSoon();
                        }
                    }
                }
            });

            // Armed at once, since the refresh below sets the last location and a device that
            // stays within 500 metres would never arm it; a first location fix runs it early.
            m_refreshTimer.callSoon();
        }

        startLocationListener();
        // Runs an immediate query as well, so a list is available without waiting for the timer.
        refreshPresentationList();
    }

    /**
     * Tears down what start() set up. stopFollowingPresentation runs before stopWebSyncClient
     * because it unsubscribes through the existing client.
     */
    public synchronized void stop()
    {
        if (!m_isRunning)
        {
            return;
        }

        Log.i(TAG, "Stopping signal manager.");
        m_isRunning = false;
        stopLocationListener();
        stopFollowingPresentation();
        ProclaimGroupManager.getInstance().removeProclaimGroupPreferenceListener(m_proclaimGroupPreferenceListener);
        m_networkConnectivityMonitor.stopMonitoring();
        m_networkConnectivityMonitor = null;
        m_refreshTimer.cancel();
        m_refreshTimer = null;

        if (m_loadPresentationsTask != null)
        {
            // cancel(false) lets the background work finish, but the isCancelled check in
            // onPostExecute discards its result.
            m_loadPresentationsTask.cancel(false);
            m_loadPresentationsTask = null;
        }

        stopWebSyncClient();

        // The list is emptied without notifying AvailablePresentationsListeners.
        m_onAirPresentations = ImmutableList.of();
        m_userSeenPresentations = false;
    }

    @Override
    public synchronized List<OnAirPresentationInfo> getAvailablePresentations()
    {
        return m_onAirPresentations;
    }

    public synchronized List<PresentationInfo> getPresentationsHistory()
    {
        return m_dbHelper.getPresentationsHistory();
    }

    /**
     * Matches history entries by group name, then copies each match with the supplied groupId in
     * place of the stored one.
     */
    @Override
    public synchronized List<PresentationInfo> getGroupPresentationsHistory(String groupName, long groupId)
    {
        List<PresentationInfo> groupHistory = new ArrayList<>();
        for (PresentationInfo presentationInfo : m_dbHelper.getPresentationsHistory())
        {
            if (presentationInfo.getGroupName().equals(groupName))
            {
                groupHistory.add(new PresentationInfo(presentationInfo.getId(), presentationInfo.getRevision(),
                        presentationInfo.getTitle(), presentationInfo.getGroupName(), groupId, presentationInfo.getStartTime()));
            }
        }

        return groupHistory;
    }

    /**
     * Prefers the on-air copy at exactly minimumRevision. Failing that, it takes a stored revision
     * between minimumRevision and the on-air revision, and only then the newer on-air copy.
     * Example: revisions 3 and 5 on air and minimum 4 gives on-air 5; the database is then asked
     * for a revision from 4 to 5, and on-air 5 is returned only if none is found.
     */
    @Override
    public synchronized PresentationInfo getPresentationAtClosestRevision(final String id, final int minimumRevision)
    {
        final OnAirPresentationInfo availablePresentation = getAvailablePresentationAtClosestRevision(id, minimumRevision);

        if (availablePresentation != null && availablePresentation.getPresentation().getRevision() == minimumRevision)
        {
            return availablePresentation.getPresentation();
        }

        // If the exact revision we're looking for isn't currently on the air, check if we
        // see it in the db.
        final PresentationInfo outdatedRevision = m_dbHelper.getPresentationBetweenRevisions(id, minimumRevision,
                availablePresentation == null ? null : availablePresentation.getPresentation().getRevision());
        if (outdatedRevision != null)
        {
            return outdatedRevision;
        }

        // If not, return what is on the air right now (if anything).
        if (availablePresentation != null)
        {
            return availablePresentation.getPresentation();
        }

        return null;
    }

    /**
     * Uses the same three-step choice as getPresentationAtClosestRevision but returns the on-air
     * id, which identifies the broadcast rather than the presentation.
     */
    @Override
    public synchronized String getOnAirIdForPresentationAtClosestRevision(final String id, final int minimumRevision)
    {
        final OnAirPresentationInfo availablePresentation = getAvailablePresentationAtClosestRevision(id, minimumRevision);

        if (availablePresentation != null && availablePresentation.getPresentation().getRevision() == minimumRevision)
        {
            return availablePresentation.getOnAirId();
        }

        // If the exact revision we're looking for isn't currently on the air, check if we
        // see it in the db.
        final String outdatedRevisionOnAirId = m_dbHelper.getOnAirIdForPresentationBetweenRevisions(id, minimumRevision,
                availablePresentation == null ? null : availablePresentation.getPresentation().getRevision());
        if (outdatedRevisionOnAirId != null)
        {
            return outdatedRevisionOnAirId;
        }

        // If not, return what is on the air right now (if anything).
        if (availablePresentation != null)
        {
            return availablePresentation.getOnAirId();
        }

        return null;
    }

    @Override
    public synchronized List<Signal> getPresentationSignalsAtClosestRevision(final String id, final int minimumRevision)
    {
        return m_dbHelper.getPresentationSignalsAtClosestRevision(id, minimumRevision);
    }

    /**
     * Returns the on-air entry with this id whose revision is the smallest one at or above
     * minimumRevision, or null. Example: on-air revisions 6, 4, 5 with minimum 4 picks 6, then
     * replaces it with 4 and stops at that exact match.
     */
    private OnAirPresentationInfo getAvailablePresentationAtClosestRevision(final String id, final int minimumRevision)
    {
        OnAirPresentationInfo bestOnAirPresentation = null;

        for (final OnAirPresentationInfo onAirPresentationInfo : m_onAirPresentations)
        {
            // Ignore presentations that don't have the same id as the one we're looking for.
            if (!onAirPresentationInfo.getPresentation().getId().equals(id))
            {
                continue;
            }

            // Ignore revisions lower than what we're looking for.
            final int currentOnAirRevision = onAirPresentationInfo.getPresentation().getRevision();
            if (minimumRevision > currentOnAirRevision)
            {
                continue;
            }

            // From the candidates, select the one with the smallest revision.
            if (bestOnAirPresentation == null ||
                currentOnAirRevision < bestOnAirPresentation.getPresentation().getRevision())
            {
                bestOnAirPresentation = onAirPresentationInfo;
            }

            // We won't find a presentation on the air with a better revision than the one we're looking for.
            if (currentOnAirRevision == minimumRevision)
            {
                break;
            }
        }

        return bestOnAirPresentation;
    }

    @Override
    public synchronized OnAirPresentationInfo getFollowedPresentation()
    {
        return m_followedPresentation;
    }

    /**
     * The lists returned by this and the next getters are immutable and are replaced rather than
     * mutated, so a caller's copy never changes under it.
     */
    public synchronized List<Signal> getFollowedPresentationSignals()
    {
        return m_orderedSignals;
    }

    @Override
    public synchronized List<Signal> getSeenSignals()
    {
        return m_seenSignals;
    }

    @Override
    public synchronized List<Signal> getActiveSignals()
    {
        return m_activeSignals;
    }

    /**
     * Passing null just stops the current presentation. Listeners are still told a follow started,
     * with null.
     */
    @Override
    public synchronized void startFollowingPresentation(final OnAirPresentationInfo presentation)
    {
        Log.i(TAG, "Start following presentation: " + presentation);
        stopFollowingPresentation();
        m_followedPresentation = presentation;
        for (final FollowedPresentationListener listener : m_followedPresentationListeners)
        {
            listener.onStartedFollowingPresentation(m_followedPresentation);
        }
        if (m_followedPresentation != null)
        {
            startWebSyncClient();
            long presentationGroupId = m_followedPresentation.getPresentation().getGroupId();
            // Records this presentation's group as auto-follow in the group manager, whose list
            // setAutoFollowGroups reads.
            ProclaimGroupManager.getInstance().addAutoFollowGroupId(String.valueOf(presentationGroupId));
        }
    }

    @Override
    public synchronized void stopFollowingPresentation()
    {
        if (m_followedPresentation != null)
        {
            Log.i(TAG, "Stop following active presentation: " + m_followedPresentation);
            final OnAirPresentationInfo oldPresentation = m_followedPresentation;
            // These channel names are built the same way as in subscribeToChannel, so the
            // unsubscribes match the earlier subscriptions.
            final String channelBase = "/onair/" + m_followedPresentation.getOnAirId();
            unsubscribeFromChannel(channelBase + "/signaled");
            unsubscribeFromChannel(channelBase + "/stopped");
            unsubscribeFromChannel(channelBase + "/edited");

            if (m_loadSignalsTask != null)
            {
                m_loadSignalsTask.cancel(false);
                m_loadSignalsTask = null;
            }

            // The client is disconnected on every stop, so following another presentation always
            // opens a new connection.
            stopWebSyncClient();
            m_followedPresentation = null;
            m_lastActiveSignal = null;
            m_signals = new HashMap<>();
            m_orderedSignals = ImmutableList.of();
            m_activeSignals = ImmutableList.of();
            m_seenSignals = ImmutableList.of();

            // Listeners receive the presentation that was followed, because the field has already
            // been cleared.
            for (final FollowedPresentationListener listener : m_followedPresentationListeners)
            {
                listener.onStoppedFollowingPresentation(oldPresentation);
            }
        }
    }

    @Override
    public synchronized boolean hasUserSeenPresentations()
    {
        return m_userSeenPresentations;
    }

    @Override
    public synchronized void setUserSeenPresentations()
    {
        m_userSeenPresentations = true;
    }

    @Override
    public synchronized void addAvailablePresentationsListener(final AvailablePresentationsListener listener)
    {
        m_availablePresentationsListeners.add(listener);
    }

    @Override
    public synchronized void removeAvailablePresentationsListener(final AvailablePresentationsListener listener)
    {
        m_availablePresentationsListeners.remove(listener);
    }

    @Override
    public synchronized void addFollowedPresentationListener(final FollowedPresentationListener listener)
    {
        m_followedPresentationListeners.add(listener);
    }

    @Override
    public synchronized void removeFollowedPresentationListener(final FollowedPresentationListener listener)
    {
        m_followedPresentationListeners.remove(listener);
    }

    /**
     * Rebuilds the Long group list, treating a null input as empty; a non-numeric id makes
     * Long.valueOf throw NumberFormatException. With nothing followed it tries to auto-follow. A
     * followed presentation is dropped only when its group was auto-follow before and is no
     * longer, so a manually followed presentation outside the auto-follow groups is kept.
     */
    private synchronized void setAutoFollowGroups(final List<String> autoFollowGroups)
    {
        final List<String> availableAutoFollowGroups = autoFollowGroups == null ? Collections.<String>emptyList() : autoFollowGroups;
        final List<Long> newAutoFollowGroups = new ArrayList<>(availableAutoFollowGroups.size());
        for (final String availableAutoFollowGroup : availableAutoFollowGroups)
        {
            newAutoFollowGroups.add(Long.valueOf(availableAutoFollowGroup));
        }

        final List<Long> oldAutoFollowGroups = m_autoFollowGroups;
        m_autoFollowGroups = newAutoFollowGroups;

        final OnAirPresentationInfo followedPresentation = getFollowedPresentation();

        if (followedPresentation == null)
        {
            autoFollowNextPresentation();
        }
        else if (oldAutoFollowGroups.contains(followedPresentation.getPresentation().getGroupId()) &&
                 !newAutoFollowGroups.contains(followedPresentation.getPresentation().getGroupId()))
        {
            stopFollowingPresentation();
            autoFollowNextPresentation();
        }
    }

    /**
     * Follows the first listed presentation, which is the nearest when sorted, whose group is
     * auto-follow. It does nothing while something is already followed.
     */
    private synchronized void autoFollowNextPresentation()
    {
        if (m_followedPresentation != null)
        {
            return;
        }

        for (final OnAirPresentationInfo onAirPresentation : m_onAirPresentations)
        {
            if (m_autoFollowGroups.contains(onAirPresentation.getPresentation().getGroupId()))
            {
                Log.i(TAG, "autofollowing: " + onAirPresentation.getPresentation().getTitle());
                startFollowingPresentation(onAirPresentation);

                return;
            }
        }
    }

    /**
     * Backgrounding pauses location updates and the periodic refresh but keeps the current list,
     * the followed presentation and its WebSync connection.
     */
    private synchronized void onApplicationDeactivated()
    {
        if (!m_isRunning)
        {
            return;
        }

        stopLocationListener();
        m_refreshTimer.cancel();
    }

    /**
     * If inactivity stopped the manager it is started again, which is still subject to the
     * setting. Otherwise location updates resume and a refresh runs at once.
     */
    private synchronized void onApplicationActivated()
    {
        if (!m_isRunning)
        {
            start();
        }
        else
        {
            startLocationListener();
            m_refreshTimer.callNow();
        }
    }

    /**
     * Long inactivity fully stops the manager, including the followed presentation.
     */
    private synchronized void onApplicationInactivity()
    {
        stop();
    }

    /**
     * Idempotent: only one listener is ever registered.
     */
    private void startLocationListener()
    {
        if (m_locationListener == null)
        {
            m_locationListener = new OurLocationListener()
            {
                @Override
                public void onLocationChanged(final NormalizedLocation newLocation)
                {
                    synchronized (ReaderSuitePresentationsManager.this)
                    {
                        if (m_locationListener == null)
                        {
                            return;
                        }

                        // A refresh is forced on the first fix or after moving more than 500
                        // metres from the last queried location. Example: a fix 300 m away is
                        // ignored and one 600 m away refreshes. The reference point moves only
                        // when refreshPresentationList runs.
                        if (m_lastCheckedLocation == null ||
                            newLocation.getLocation().distanceTo(m_lastCheckedLocation) > 500.0f)
                        {
                            m_refreshTimer.callNow();
                        }
                    }
                }
            };
            m_ourLocationManager.addLocationListener(m_locationListener);
        }
    }

    private void stopLocationListener()
    {
        if (m_locationListener != null)
        {
            m_ourLocationManager.removeLocationListener(m_locationListener);
            m_locationListener = null;
        }
    }

    /**
     * Does nothing if a client already exists. Otherwise it builds the service URL from the
     * configured base and connects, handling the outcome in the callbacks below.
     */
    private void startWebSyncClient()
    {
        if (m_webSyncClient != null)
        {
            return;
        }

        try
        {
            final LogosBaseUri baseUri = LogosBaseUri.getBaseUri();
            final String serviceUrl = baseUri.proclaimWebSyncService + "request.ashx";

            m_webSyncClient = new Client(serviceUrl);
            m_webSyncClient.setDisableWebSockets(false);
            m_webSyncClient.setSynchronous(new NullableBoolean(false));

            m_webSyncClient.connect(new ConnectArgs()
            {
                {
                    // Captured so each callback can tell whether this client has since been
                    // disconnected and replaced.
                    final Client registeredClient = m_webSyncClient;

                    setOnSuccess(new SingleAction<ConnectSuccessArgs>()
                    {
                        @Override
                        public void invoke(final ConnectSuccessArgs connectSuccessArgs)
                        {
                            synchronized (ReaderSuitePresentationsManager.this)
                            {
                                if (m_webSyncClient != registeredClient)
                                {
                                    return;
                                }

                                try
                                {
                                    // On success the channel subscriptions for the followed
                                    // presentation are made and its signals are loaded.
                                    onConnectSucceeded();
                                }
                                catch (Exception e)
                                {
                                    postCrash("Exception in onSuccess callback", e);
                                }
                            }
                        }
                    });

                    setOnFailure(new SingleAction<ConnectFailureArgs>()
                    {
                        @Override
                        public void invoke(final ConnectFailureArgs connectFailureArgs)
                        {
                            synchronized (ReaderSuitePresentationsManager.this)
                            {
                                if (m_webSyncClient != registeredClient)
                                {
                                    return;
                                }

                                try
                                {
                                    Log.w(TAG, "Connect failed - Error=" + connectFailureArgs.getErrorMessage(), connectFailureArgs.getException());
                                    // A failed connection drops the followed presentation, and
                                    // that call also disconnects this client.
                                    stopFollowingPresentation();
                                }
                                catch (Exception e)
                                {
                                    postCrash("Exception in onFailure callback", e);
                                }
                            }
                        }
                    });

                    setOnStreamFailure(new SingleAction<StreamFailureArgs>()
                    {
                        @Override
                        public void invoke(final StreamFailureArgs streamFailureArgs)
                    {
                        synchronized (ReaderSuitePresentationsManager.this)
                        {
                            if (m_webSyncClient != registeredClient)
                            {
                                return;
                            }

                            try
                            {
                                Log.w(TAG, "Stream failed" + streamFailureArgs.getErrorMessage());
                                // After a stream failure the available list is emptied with
                                // listeners notified, and following stops.
                                clearPresentationList();
                                stopFollowingPresentation();
                            }
                            catch (Exception e)
                            {
                                postCrash("Exception in onStreamFailure callback", e);
                            }
                        }
                    }
                    });
                }
            });
        }
        catch (Exception e)
        {
            // Covers exceptions thrown synchronously while creating or connecting the client; they
            // end the follow the same way.
            Log.e(TAG, "Connect failed", e);
            stopFollowingPresentation();
        }
    }

    /**
     * Rethrows on the Handler's thread, so an exception in a WebSync callback surfaces as an
     * uncaught exception there rather than inside the callback.
     */
    private void postCrash(final String message, final Exception exception)
    {
        m_handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                throw new RuntimeException(message, exception);
            }
        });
    }

    private void stopWebSyncClient()
    {
        if (m_webSyncClient != null)
        {
            try
            {
                m_webSyncClient.disconnect();
            }
            catch (Exception e)
            {
                // Disconnection failures can be safely ignored.
                Log.d(TAG, "Disconnect failed, ignoring", e);
            }
            // The field is cleared even when disconnect throws, so the next startWebSyncClient
            // always creates a new client.
            m_webSyncClient = null;
        }
    }

    /**
     * The previous load is always cancelled. A new one starts only if there is a location or at
     * least one auto-follow group; with neither, no query runs and the current list stays.
     */
    private void refreshPresentationList()
    {
        final NormalizedLocation currentLocation = m_ourLocationManager.getCurrentLocation();

        if (m_loadPresentationsTask != null)
        {
            m_loadPresentationsTask.cancel(false);
        }

        if (currentLocation != null || !m_autoFollowGroups.isEmpty())
        {
            Double currentLatitude = null;
            Double currentLongitude = null;

            if (currentLocation != null)
            {
                // Records the queried location, which later drives the 500 metre check and the
                // distance sort.
                m_lastCheckedLocation = currentLocation.getLocation();
                currentLatitude = currentLocation.getLocation().getLatitude();
                currentLongitude = currentLocation.getLocation().getLongitude();
            }

            // The current group list object is passed as is. setAutoFollowGroups replaces the
            // field with a new list rather than changing it, so the task's groups stay fixed.
            m_loadPresentationsTask = OurAsyncTask.execute(new LoadPresentationsTask(currentLatitude, currentLongitude, m_autoFollowGroups));
        }
    }

    private void clearPresentationList()
    {
        // Listeners are notified only when the list actually goes from non-empty to empty.
        if (m_onAirPresentations.size() != 0)
        {
            m_onAirPresentations = ImmutableList.of();
            m_userSeenPresentations = false;

            for (final AvailablePresentationsListener listener : m_availablePresentationsListeners)
            {
                listener.onAvailablePresentationsChanged(m_onAirPresentations);
            }
        }
    }

    /**
     * Handles a push on the signaled channel. Active ids are resolved through m_signals and
     * unknown ids are dropped; unparsable data leaves no signal active. The last active signal is
     * remembered before the active list is replaced.
     */
    private void signalsReceived(final SubscribeReceiveArgs args)
    {
        Log.d(TAG, "Received signal: " + args.getDataJson());

        if (m_activeSignals.size() != 0)
        {
            m_lastActiveSignal = m_activeSignals.get(m_activeSignals.size() - 1);
        }

        m_activeSignals = ImmutableList.of();

        final ReceivedSignalsDto receivedSignals = JsonUtility.fromJson(args.getDataJson(), ReceivedSignalsDto.class);
        if (receivedSignals != null && receivedSignals.signalIds != null)
        {
            final List<Signal> activeSignals = new ArrayList<>();
            for (final String id : receivedSignals.signalIds)
            {
                final Signal signal = m_signals.get(id);
                if (signal != null)
                {
                    activeSignals.add(signal);
                }
            }
            m_activeSignals = ImmutableList.copyOf(activeSignals);
        }

        // Seen becomes the signals that were seen before or are active now, kept in presentation
        // order. Example: ordered a,b,c,d with a,b seen and d now active gives a,b,d.
        final List<Signal> seen = new ArrayList<>();
        for (final Signal signal : m_orderedSignals)
        {
            if (m_seenSignals.contains(signal) || m_activeSignals.contains(signal))
            {
                seen.add(signal);
            }
        }
        m_seenSignals = ImmutableList.copyOf(seen);

        for (final FollowedPresentationListener listener : m_followedPresentationListeners)
        {
            listener.onActiveSignalsChanged(m_followedPresentation, m_seenSignals, m_activeSignals);
        }
    }

    /**
     * Builds the new on-air list, keeping only valid entries that have signals and are not in an
     * ignored group. It publishes the list only if it changed, then drops a followed presentation
     * that is no longer listed and may auto-follow another.
     */
    private void onLoadPresentationsSucceeded(final List<OnAirPresentationDto> presentations)
    {
        Log.d(TAG, "On air: " + presentations);

        if (presentations == null)
        {
            return;
        }

        final List<String> ignoredGroups = ProclaimGroupManager.getInstance().getIgnoredGroupIds();
        final List<OnAirPresentationInfo> onAirPresentations = new ArrayList<>();

        for (final OnAirPresentationDto presentation : presentations)
        {
            if (presentation.isValid() &&
                    presentation.hasSignals &&
                    !ignoredGroups.contains(String.valueOf(presentation.groupId)))
            {
                onAirPresentations.add(
                    new OnAirPresentationInfo(
                        new PresentationInfo(
                            presentation.presentationId,
                            presentation.presentationRevision,
                            presentation.title,
                            presentation.groupName,
                            presentation.groupId,
                            DateUtility.parseIso8601(presentation.startTime)
                        ),
                        presentation.id,
                        presentation.latitude,
                        presentation.longitude));
            }
        }

        final OnAirPresentationInfo[] onAirArray = onAirPresentations.toArray(new OnAirPresentationInfo[0]);

        if (m_lastCheckedLocation != null)
        {
            // Sorts nearest first by great-circle distance from the last queried location.
            // Arrays.sort on objects is stable, so equally distant entries keep the server order.
            // Without a location, the location results come first, then the group results.
            Arrays.sort(onAirArray, new Comparator<OnAirPresentationInfo>()
            {
                @Override
                public int compare(OnAirPresentationInfo o1, OnAirPresentationInfo o2)
                {
                    float[] distance1 = new float[1];
                    Location.distanceBetween(m_lastCheckedLocation.getLatitude(), m_lastCheckedLocation.getLongitude(), o1.getLatitude(), o1.getLongitude(), distance1);
                    float[] distance2 = new float[1];
                    Location.distanceBetween(m_lastCheckedLocation.getLatitude(), m_lastCheckedLocation.getLongitude(), o2.getLatitude(), o2.getLongitude(), distance2);
                    return Float.compare(distance1[0], distance2[0]);
                }
            });
        }

        final List<OnAirPresentationInfo> sortedOnAirPresentations = ImmutableList.copyOf(onAirArray);

        // An equal list means no notification, no change to the seen flag and no auto-follow
        // check.
        if (m_onAirPresentations.equals(sortedOnAirPresentations))
        {
            return;
        }

        Log.i(TAG, "New presentation list differs from old one.");

        m_onAirPresentations = sortedOnAirPresentations;
        m_userSeenPresentations = false;

        for (final AvailablePresentationsListener listener : m_availablePresentationsListeners)
        {
            listener.onAvailablePresentationsChanged(m_onAirPresentations);
        }

        if (m_followedPresentation != null)
        {
            boolean followedPresentationStillListed = false;

            for (final OnAirPresentationInfo onAirPresentation : sortedOnAirPresentations)
            {
                // Uses OnAirPresentationInfo.equals, so a followed entry that differs in any
                // compared field counts as no longer listed.
                if (onAirPresentation.equals(m_followedPresentation))
                {
                    followedPresentationStillListed = true;
                    break;
                }
            }

            if (!followedPresentationStillListed)
            {
                stopFollowingPresentation();
            }
        }

        // Also runs after the loop above has just dropped the followed presentation, so the
        // nearest auto-follow presentation replaces it in the same pass.
        if (m_followedPresentation == null)
        {
            for (final OnAirPresentationInfo onAirPresentation : sortedOnAirPresentations)
            {
                if (m_autoFollowGroups.contains(onAirPresentation.getPresentation().getGroupId()))
                {
                    Log.i(TAG, "autofollowing: " + onAirPresentation.getPresentation().getTitle());
                    startFollowingPresentation(onAirPresentation);
                    break;
                }
            }
        }
    }

    private void onLoadPresentationsFailed()
    {
        // A failed or skipped load keeps the previous list unchanged.
        Log.w(TAG, "onAirPresentations failed");
    }

    private void unsubscribeFromChannel(final String channel)
    {
        try
        {
            // Exceptions here, including those from a client that is already gone, are only
            // logged, so teardown always continues.
            m_webSyncClient.unsubscribe(new UnsubscribeArgs(channel));
        }
        catch (Exception e)
        {
            Log.e(TAG, "Unsubscribe failed", e);
        }
    }

    /**
     * The followed presentation is not dropped right away. The pending load is cancelled and a
     * refresh is scheduled 4000 ms ahead, and the refreshed list drops the presentation if it is
     * no longer listed.
     */
    private void presentationStopped()
    {
        Log.i(TAG, "Received presentation stopped notification");
        if (m_loadPresentationsTask != null)
        {
            m_loadPresentationsTask.cancel(false);
        }
        m_refreshTimer.callSoonOverride(4000);
    }

    private void presentationEdited()
    {
        Log.i(TAG, "Received presentation edited notification");
        reloadSignals();
    }

    /**
     * Cancels any signal load in progress and queues a new one on the Handler's thread. The posted
     * run compares by reference with the presentation captured here, so it does nothing if
     * following changed before it ran.
     */
    private void reloadSignals()
    {
        if (m_loadSignalsTask != null)
        {
            m_loadSignalsTask.cancel(false);
        }

        final OnAirPresentationInfo followedPresentation = m_followedPresentation;

        m_handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                synchronized (ReaderSuitePresentationsManager.this)
                {
                    if (m_followedPresentation == followedPresentation)
                    {
                        m_loadSignalsTask = OurAsyncTask.execute(new LoadSignalsTask(m_followedPresentation.getOnAirId()));
                    }
                }
            }
        });
    }

    /**
     * Subscribes to the signaled, stopped and edited channels of the followed presentation and
     * then loads its full signal list. Each handler ignores messages once a different on-air id is
     * being followed.
     */
    private void onConnectSucceeded()
    {
        Log.i(TAG, "Client connected");

        if (m_followedPresentation != null)
        {
            final String onAirId = m_followedPresentation.getOnAirId();

            subscribeToChannel(onAirId, "/signaled", new RunnableOfT<SubscribeReceiveArgs>()
            {
                @Override
                public void run(final SubscribeReceiveArgs subscribeReceiveArgs)
                {
                    synchronized (ReaderSuitePresentationsManager.this)
                    {
                        if (m_followedPresentation != null && m_followedPresentation.getOnAirId().equals(onAirId))
                        {
                            signalsReceived(subscribeReceiveArgs);
                        }
                    }
                }
            });

            subscribeToChannel(onAirId, "/stopped", new RunnableOfT<SubscribeReceiveArgs>()
            {
                @Override
                public void run(final SubscribeReceiveArgs subscribeReceiveArgs)
                {
                    synchronized (ReaderSuitePresentationsManager.this)
                    {
                        if (m_followedPresentation != null && m_followedPresentation.getOnAirId().equals(onAirId))
                        {
                                presentationStopped();
                        }
                    }
                }
            });

            subscribeToChannel(onAirId, "/edited", new RunnableOfT<SubscribeReceiveArgs>()
            {
                @Override
                public void run(final SubscribeReceiveArgs subscribeReceiveArgs)
                {
                    synchronized (ReaderSuitePresentationsManager.this)
                    {
                        if (m_followedPresentation != null && m_followedPresentation.getOnAirId().equals(onAirId))
                        {
                            presentationEdited();
                        }
                    }
                }
            });

            reloadSignals();
        }
    }

    /**
     * Subscribes to "/onair/" plus the on-air id plus the suffix. A subscription failure, whether
     * reported in the callback or thrown here, stops following only if the same on-air id is still
     * followed.
     */
    private void subscribeToChannel(
        final String onAirId,
        final String serviceRelativeChannel,
        final RunnableOfT<SubscribeReceiveArgs> receiveCallback)
    {
        try
        {
            final String channel = "/onair/" + onAirId + serviceRelativeChannel;
            m_webSyncClient.subscribe(new SubscribeArgs(channel)
            {
                {
                    setOnSuccess(new SingleAction<SubscribeSuccessArgs>()
                    {
                        @Override
                        public void invoke(final SubscribeSuccessArgs args)
                        {
                            Log.i(TAG, "Subscribed: " + getChannel());
                        }
                    });

                    setOnFailure(new SingleAction<SubscribeFailureArgs>()
                    {
                        @Override
                        public void invoke(final SubscribeFailureArgs args)
                        {
                            synchronized (ReaderSuitePresentationsManager.this)
                            {
                                try
                                {
                                    Log.w(TAG, "Subscribe failed - Channel=" + getChannel() + ", Error=" + args.getErrorCode());
                                    if (m_followedPresentation != null && m_followedPresentation.getOnAirId().equals(onAirId))
                                    {
                                        stopFollowingPresentation();
                                    }
                                }
                                catch (Exception e)
                                {
                                    postCrash("Exception in subscribe.onFailure", e);
                                }
                            }
                        }
                    });

                    setOnReceive(new SingleAction<SubscribeReceiveArgs>()
                    {
                        @Override
                        public void invoke(final SubscribeReceiveArgs args)
                        {
                            synchronized (ReaderSuitePresentationsManager.this)
                            {
                                try
                                {
                                    Log.d(TAG, "Received data" + args.getDataJson());
                                    // Runs under the lock, so the handler can read and replace
                                    // shared state directly.
                                    receiveCallback.run(args);
                                }
                                catch (Exception e)
                                {
                                    postCrash("Exception in subscribe.onReceive", e);
                                }
                            }
                        }
                    });
                }
            });
        }
        catch (Exception e)
        {
            Log.e(TAG, "Subscribe failed: " + serviceRelativeChannel, e);
            if (m_followedPresentation != null && m_followedPresentation.getOnAirId().equals(onAirId))
            {
                stopFollowingPresentation();
            }
        }
    }

    /**
     * Rebuilds the signal list from valid DTOs that SignalsUtility can turn into signals. If the
     * resulting list equals the current one, it returns early, so active, seen and last-active
     * state stay untouched and no listener is notified. Otherwise the presentation and its signals
     * are saved to the database and listeners receive the full update.
     */
    private void onLoadSignalsSucceeded(SignalsDto signalsDto)
    {
        Log.i(TAG, "Received signals");

        HashMap<String, Signal> signalMap = new HashMap<>();
        List<Signal> signals = new ArrayList<>();

        for (final SignalDto signalDto : signalsDto.signals)
        {
            if (!signalDto.isValid)
            {
                continue;
            }

            final Signal signal = SignalsUtility.createSignal(signalDto);
            if (signal != null)
            {
                signals.add(signal);
                signalMap.put(signal.getId(), signal);
            }
        }

        if (signals.equals(m_orderedSignals))
        {
            return;
        }

        m_signals = signalMap;
        m_orderedSignals = ImmutableList.copyOf(signals);

        final List<Signal> activeSignals = new ArrayList<>();
        for (final String activeSignalId : signalsDto.activeSignalIds)
        {
            final Signal signal = m_signals.get(activeSignalId);
            if (signal != null)
            {
                activeSignals.add(signal);
            }
        }

        m_activeSignals = ImmutableList.copyOf(activeSignals);

        // Prefers the newest id in lastActiveSignalIds that is still valid. It falls back to the
        // last currently active signal, then to none.
        final String lastValidActiveSignalId = findLastValidActiveSignalId(signalsDto.signals, signalsDto.lastActiveSignalIds);
        if (lastValidActiveSignalId != null)
        {
            // Use the most recent previously active signal that is still valid.
            m_lastActiveSignal = signalMap.get(lastValidActiveSignalId);
        }
        else if (m_activeSignals.size() != 0)
        {
            m_lastActiveSignal = m_activeSignals.get(m_activeSignals.size() - 1);
        }
        else
        {
            m_lastActiveSignal = null;
        }

        m_dbHelper.submitPresentation(m_followedPresentation, signals);

        // Seen is the prefix of the ordered list up to and including the last active signal, or
        // else up to the last active one. Example: ordered a,b,c,d with b,c active gives a,b,c. If
        // no active signal is found in the list, indexOf returns -1 and seen becomes empty.
        if (activeSignals.size() != 0)
        {
            m_seenSignals = ImmutableList.copyOf(m_orderedSignals.subList(0, m_orderedSignals.indexOf(activeSignals.get(activeSignals.size() - 1)) + 1));
        }
        else if (m_lastActiveSignal != null)
        {
            m_seenSignals = ImmutableList.copyOf(m_orderedSignals.subList(0, m_orderedSignals.indexOf(m_lastActiveSignal) + 1));
        }
        else
        {
            m_seenSignals = ImmutableList.of();
        }
        final ImmutableList<Signal> everySignalSeen = ImmutableList.copyOf(m_seenSignals);

        for (final FollowedPresentationListener listener : m_followedPresentationListeners)
        {
            listener.onSignalsChanged(m_followedPresentation, m_orderedSignals, everySignalSeen, m_activeSignals);
        }
    }

    /**
     * Walks lastActiveSignalIds from the end, which is taken as newest, and returns the first id
     * whose DTO is valid. An id with an invalid DTO or no DTO is skipped in favour of the next
     * older id. Example: ids b,x with x invalid returns b.
     */
    private String findLastValidActiveSignalId(final List<SignalDto> signalDtos, final List<String> lastActiveSignalIds)
    {
        for (int i = lastActiveSignalIds.size() - 1; i >= 0; i--)
        {
            String lastActiveSignalId = lastActiveSignalIds.get(i);
            for (SignalDto signalDto : signalDtos)
            {
                if (!signalDto.id.equals(lastActiveSignalId))
                {
                    continue;
                }

                if (signalDto.isValid)
                {
                    return lastActiveSignalId;
                }

                break;
            }
        }

        return null;
    }

    /**
     * Any failure, including being offline when the task ran, ends the follow.
     */
    private void onLoadSignalsFailed()
    {
        Log.i(TAG, "Failed to load signals");
        stopFollowingPresentation();
    }

    /**
     * Reconnecting triggers a refresh. Disconnecting empties the available list and ends the
     * follow, which also disconnects WebSync.
     */
    private void onNetworkConnectivityDidChange()
    {
        if (m_networkConnectivityMonitor.isConnected())
        {
            refreshPresentationList();
        }
        else
        {
            clearPresentationList();
            stopFollowingPresentation();
        }
    }

    /**
     * Queries the presentation service off the main thread. A null result means no query was made,
     * and onPostExecute then calls the failure handler.
     */
    private class LoadPresentationsTask extends OurAsyncTask<Void, Void, List<OnAirPresentationDto>>
    {
        private final Double m_latitude;
        private final Double m_longitude;
        private final List<Long> m_groupIds;
        private final NetworkConnectivityMonitor m_localNetworkConnectivityMonitor;

        LoadPresentationsTask(final Double latitude, final Double longitude, final List<Long> groupIds)
        {
            m_latitude = latitude;
            m_longitude = longitude;
            m_groupIds = groupIds;
            // Copied here because stop() may null the field while the task is still running.
            m_localNetworkConnectivityMonitor = m_networkConnectivityMonitor;
        }

        @Override
        protected List<OnAirPresentationDto> doInBackground(final Void... voids)
        {
            // Returns null when offline or when there is neither a location nor any group to
            // query.
            if (!m_localNetworkConnectivityMonitor.isConnected() || ((m_latitude == null && m_longitude == null) && (m_groupIds == null || m_groupIds.isEmpty())))
            {
                return null;
            }

            final ProclaimService proclaim = new ProclaimService();
            final List<OnAirPresentationDto> unionResult = new ArrayList<>();

            // Makes two separate queries, one by location only and one by group ids only, and
            // concatenates them with the location results first. A null result from either query
            // is simply left out.
            final List<OnAirPresentationDto> locationResult = proclaim.getPresentations(m_latitude, m_longitude, null);
            final List<OnAirPresentationDto> groupResult = proclaim.getPresentations(null, null, m_groupIds);

            if (locationResult != null)
            {
                unionResult.addAll(locationResult);
            }

            if (groupResult != null)
            {
                unionResult.addAll(groupResult);
            }

            proclaim.close();
            return unionResult;
        }

        @Override
        protected void onPostExecute(final List<OnAirPresentationDto> reply)
        {
            synchronized (ReaderSuitePresentationsManager.this)
            {
                // When cancelled, the field may already hold a newer task, so it is left as is and
                // the result is discarded.
                if (isCancelled())
                {
                    return;
                }

                m_loadPresentationsTask = null;

                if (reply != null)
                {
                    onLoadPresentationsSucceeded(reply);
                }
                else
                {
                    onLoadPresentationsFailed();
                }
            }
        }
    }

    /**
     * Fetches the full signal list for one on-air id off the main thread, with the same offline
     * and cancellation handling as LoadPresentationsTask.
     */
    private class LoadSignalsTask extends OurAsyncTask<Void, Void, SignalsDto>
    {
        private final String m_onAirId;
        private final NetworkConnectivityMonitor m_localNetworkConnectivityMonitor;

        LoadSignalsTask(final String onAirId)
        {
            m_onAirId = onAirId;
            m_localNetworkConnectivityMonitor = m_networkConnectivityMonitor;
        }

        @Override
        protected SignalsDto doInBackground(final Void... voids)
        {
            if (!m_localNetworkConnectivityMonitor.isConnected())
            {
                return null;
            }

            final ProclaimService proclaim = new ProclaimService();
            SignalsDto result = proclaim.getSignals(m_onAirId);
            proclaim.close();

            // Runs on the background thread, so the library catalog lookups finish before
            // onPostExecute touches shared state.
            PostProcessSignals(result);

            return result;
        }

        @Override
        protected void onPostExecute(final SignalsDto reply)
        {
            synchronized (ReaderSuitePresentationsManager.this)
            {
                if (isCancelled())
                {
                    return;
                }

                m_loadSignalsTask = null;

                if (reply != null)
                {
                    onLoadSignalsSucceeded(reply);
                }
                else
                {
                    onLoadSignalsFailed();
                }
            }
        }

        /**
         * Enriches Bible reference signals in place. A missing BibleResourceId is filled from
         * BibleId through the catalog. When there is no RawReference, ReferenceLanguage is set
         * from the resource's languages. A failed lookup skips the rest of that signal only.
         */
        void PostProcessSignals(final SignalsDto signalsData)
        {
            if(signalsData == null)
            {
                return;
            }
            for (SignalDto signal : signalsData.signals)
            {
                if (SignalsUtility.getSignalKindFromName(signal.signalKind) == SignalKind.BibleReference)
                {
                    String rawReference = signal.parameters.get("RawReference");
                    String resourceId = signal.parameters.get("BibleResourceId");
                    String bibleId = signal.parameters.get("BibleId");
                    if (bibleId != null && resourceId == null)
                    {
                        resourceId = LogosServices.getLibraryCatalog().normalizeToActualResourceId(bibleId);
                        // When the id cannot be resolved, the language step is skipped as well,
                        // because there is no resource to look up.
                        if (resourceId == null) continue;

                        signal.parameters.put("BibleResourceId", resourceId);
                    }

                    if (rawReference == null && resourceId != null)
                    {
                        IResourceInfo resourceInfo = LogosServices.getLibraryCatalog().getResourceInfo(resourceId, new ResourceFieldSet(ResourceField.LANGUAGES));
                        if (resourceInfo == null) continue;

                        String languages = resourceInfo.getLanguages();
                        if (languages == null || languages.length() == 0)
                        {
                            continue;
                        }

                        signal.parameters.put("ReferenceLanguage", languages);
                    }
                }
            }
        }
    }
}
