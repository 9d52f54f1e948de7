/*
 * Runs each registered sync client in turn on one background thread, which wakes when a "soon"
 * timer or the periodic download-interval timer expires. Public requests (syncNow, session
 * callbacks, client upload requests) go through syncSoon, which arms the timers under m_lock and
 * notifies the thread. The thread reads and resets that shared state under the same lock, runs the
 * clients outside it, and then re-arms the interval timer. State changes are published to
 * listeners through the base class. Clients must be added while the manager is Inactive; start
 * then launches the thread, and stop or close end it, with close waiting for it to finish.
 */
package com.solvolio.sync.client;

import android.app.Activity;
import android.content.Context;
import android.os.Process;
import android.os.SystemClock;
import android.util.Log;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.solvolio.commonlogos.LogosServices;
import com.solvolio.utility.TimeUtility;
import com.solvolio.utility.TimeoutTimer;
import com.solvolio.utility.WorkState;
import com.solvolio.utility.android.NetworkConnectivityMonitor;
import com.solvolio.utility.android.OnSessionListener;
import com.solvolio.utility.android.SessionManager;
import com.solvolio.utility.android.StandardWorkState;

import java.io.Closeable;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.Stack;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

/**
    Runs the registered {@link SyncClient} objects on a background thread,
    when requested and at a regular download interval.
*/
public final class SyncManager extends SyncManagerBase implements OnSessionListener, Closeable
{
    ///////////////////////////////////////////////////////////////////////////
    // Types

    public interface ExceptionHandledListener
    {
        /**
         * Called on the sync thread with each SyncClientException or RuntimeException a client
         * throws during a pass, after it has been logged.
         */
        void exceptionHandled(Exception e);
    }

    ///////////////////////////////////////////////////////////////////////////
    // Constants & Statics

    private static final String TAG = "SyncManager (Java)";

    private static final boolean LOG_DEBUG = false;

    /**
     * Ten minutes, i.e. 600000 ms between periodic downloads; copied into m_syncDownloadInterval
     * by the constructor.
     */
    public static final long DEFAULT_SYNC_DOWNLOAD_INTERVAL = TimeUtility.minutesToMilliseconds(10); // every 10 minutes
    /**
     * 3000 ms; the initial upload delay, and the delay used when an existing session is
     * reactivated.
     */
    public static final long DEFAULT_SYNC_UPLOAD_DELAY = TimeUtility.secondsToMilliseconds(3); // 3 seconds

    ///////////////////////////////////////////////////////////////////////////
    // Members

    private SyncManagerState m_state = SyncManagerState.values()[0];

    /**
     * Starts true; while false the sync thread ignores its timers and sleeps until notified, so
     * only explicit requests wake it.
     */
    private final AtomicBoolean m_isActivated = new AtomicBoolean(true);
    private SessionManager m_sessionManager;
    private ExceptionHandledListener m_exceptionHandledListener;

    private List<SyncClient> m_clients;
    /**
     * Clients that threw a RuntimeException; nothing in this class removes entries, so they are
     * skipped on every later pass of this manager.
     */
    private Set<SyncClient> m_failedClients;

    /**
     * Guards the state, timers, stop flag, mismatch behavior and skip flag shared between callers
     * and the sync thread, and is the monitor the thread waits on.
     */
    private Object m_lock;
    private Thread m_thread;
    private WorkState m_workState;

    /**
     * Null disables periodic syncing: start then creates no interval timer and the end of a pass
     * does not re-arm it.
     */
    private Long m_syncDownloadInterval;
    private long m_syncUploadDelay;
    private TimeoutTimer m_syncIntervalTimeoutTimer; // non-null if sync every interval is enabled
    /**
     * Armed by syncSoon and cleared by the thread when a pass begins; if it is set again while
     * clients run, the pass ends as Pending and the loop syncs again.
     */
    private TimeoutTimer m_syncSoonTimeoutTimer;

    private final NetworkConnectivityMonitor m_networkMonitor;

    private boolean m_isStopped;
    /**
     * False until the first pass starts; from then on each pass passes SkipPastErrors unless a
     * request without that option has cleared it.
     */
    private boolean m_skipsPastErrors;
    /**
     * One-shot: read and cleared under the lock when the next pass starts, so a behavior applies
     * to exactly one pass over the clients.
     */
    private SyncMismatchBehavior m_mismatchBehavior;

    /**
     * Created by start and counted down when the thread exits; null means start has not run, which
     * syncSoon and close check.
     */
    private CountDownLatch m_threadCompleted;

    ///////////////////////////////////////////////////////////////////////////
    // Construction

    public SyncManager(Context appContext)
    {
        // Registering as a session listener here means activation callbacks can arrive before
        // start; syncSoon ignores them until the latch exists.
        m_sessionManager = LogosServices.getSessionManager(appContext);
        m_clients = Lists.newArrayList();
        m_failedClients = Sets.newHashSet();
        m_lock = new Object();
        m_syncDownloadInterval = DEFAULT_SYNC_DOWNLOAD_INTERVAL;
        m_syncUploadDelay = DEFAULT_SYNC_UPLOAD_DELAY;
        m_sessionManager.addListener(this);
        m_networkMonitor = new NetworkConnectivityMonitor(appContext);
        m_networkMonitor.startMonitoring(null);
    }

    ///////////////////////////////////////////////////////////////////////////
    // OnSessionListener implementation

    public void onApplicationActivated(Activity activity, boolean newSession)
    {
        // store this state which decides if the sync thread should be waiting
        m_isActivated.set(true);

        // Only an Idle manager is nudged here; when Pending or Syncing, work is already queued,
        // and in Error no request is made.
        if (getState() == SyncManagerState.Idle && newSession)
        {
            syncNow();
        }
        else if (getState() == SyncManagerState.Idle && !newSession)
        {
            // Without DownloadNotRequired, syncSoon also sets the interval timer to 3000 ms, so
            // the sync three seconds later counts as a download.
            syncSoon(DEFAULT_SYNC_UPLOAD_DELAY, SyncOptions.EMPTY);
        }
    }

    /**
     * Requests the sync before clearing m_isActivated; the notify inside syncSoon wakes the
     * thread, and the zero-delay soon timer it arms lets the thread leave its wait even though the
     * app is now inactive.
     */
    public void onApplicationDeactivated(Context appContext)
    {
        if (getState() == SyncManagerState.Idle)
        {
            // immediate sync
            syncNow();
        }

        // store this state which decides if the sync thread should be waiting
        m_isActivated.set(false);
    }

    public void onApplicationInactivity(Context appContext)
    {
    }

    ///////////////////////////////////////////////////////////////////////////
    // Properties

    public Long getSyncDownloadInterval()
    {
        // May be null, meaning no periodic download.
        synchronized (m_lock)
        {
            return m_syncDownloadInterval;
        }
    }

    public long getSyncUploadDelay()
    {
        synchronized (m_lock)
        {
            return m_syncUploadDelay;
        }
    }

    /**
     * Affects only later upload requests that pass no delay of their own; timers already armed
     * keep their deadlines.
     */
    public void setSyncUploadDelay(int milliseconds)
    {
        synchronized (m_lock)
        {
            m_syncUploadDelay = milliseconds;
        }
    }

    @Override
    public SyncManagerState getState()
    {
        synchronized (m_lock)
        {
            return m_state;
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Methods

    @Override
    public List<SyncClientState> getSyncClientStates()
    {
        // Builds a fresh list, marking each client as failed if it is in m_failedClients.
        List<SyncClientState> result = Lists.newArrayList();
        for (SyncClient client : m_clients)
        {
            result.add(new SyncClientState(client.getUserReadableName(), m_failedClients.contains(client)));
        }
        return result;
    }

    public void addClient(SyncClient client)
    {
        // The state leaves Inactive in start and never returns to it, so clients can only be added
        // before start.
        if (m_state != SyncManagerState.Inactive)
        {
            throw new UnsupportedOperationException("Clients must be added before starting.");
        }

        m_clients.add(client);

        // Hands the client the listener it uses to ask for an upload sync.
        client.setSyncRequest(m_syncUploadListener);
    }

    public void start()
    {
        if (m_state != SyncManagerState.Inactive)
        {
            throw new UnsupportedOperationException("Sync manager must be inactive before starting.");
        }

        // Set before the thread exists, so a second call to start fails the Inactive check.
        m_state = SyncManagerState.Idle;
        raiseStateChanged();

        m_workState = new StandardWorkState();
        m_threadCompleted = new CountDownLatch(1);
        // The first periodic sync comes one full interval after start, not immediately.
        m_syncIntervalTimeoutTimer = m_syncDownloadInterval == null ? null : new TimeoutTimer(m_syncDownloadInterval);
        m_thread = new Thread(m_syncRunnable, "SyncThread");
        m_thread.start();
    }

    public void syncNow()
    {
        // Empty options mean a download is required and past-error skipping is cleared for this
        // request.
        syncNow(SyncOptions.EMPTY);
    }

    @Override
    public boolean syncNowSynchronous(List<String> permanentToolsetIds)
    {
        throw new UnsupportedOperationException();
    }
    
    public void syncNow(EnumSet<SyncOptions> options)
    {
        // A zero delay makes the soon timer, and unless DownloadNotRequired is given the interval
        // timer too, due at once, so the thread treats the pass as a download.
        syncSoon(0, options);
    }
    
    public void stop()
    {
        Log.i(TAG, "Stopping sync manager.");

        synchronized (m_lock)
        {
            // The thread checks this flag in its wait loop and right after it, then exits and
            // marks the manager Stopped; a pass already running finishes first.
            m_isStopped = true;
            m_lock.notify();
        }
    }

    /**
     * Mismatch detection runs once, after each client's sync on the next pass; a Repair that finds
     * mismatches queues another sync.
     */
    public void detectMismatchesOnNextSync(SyncMismatchBehavior behavior)
    {
        synchronized (m_lock)
        {
            m_mismatchBehavior = behavior;
        }
    }

    @Override
    public void close()
    {
        // Unregisters first so no session callback can queue work while the thread is shutting
        // down.
        m_sessionManager.removeListener(this);
        m_networkMonitor.stopMonitoring();

        try
        {
            if (m_threadCompleted != null)
            {
                Log.i(TAG, "close: Cancelling sync manager thread.");
                // Cancelling the work state is also visible to a client sync in progress; the
                // notify below wakes a thread blocked in wait so it sees the cancel.
                m_workState.cancel();

                synchronized (m_lock)
                {
                    m_lock.notify();
                }

                Log.i(TAG, "close: Waiting for sync manager thread to terminate.");
                // Blocks the caller until the thread's finally block counts down; if the thread
                // already ended after stop, this returns at once.
                m_threadCompleted.await();
                m_threadCompleted = null;
            }
        }
        catch (InterruptedException e)
        {
            Log.i(TAG, "close wait interrupted");
            // handled below
        }
        finally
        {
            // Runs even when the wait is interrupted, so clients are detached and the list emptied
            // in every case.
            for (SyncClient client : m_clients)
            {
                // break any circular reference created by adding the listener
                client.setSyncRequest(null);
            }
            m_clients.clear();
        }
    }

    public void setOnExceptionHandledListener(ExceptionHandledListener exceptionHandledListener)
    {
        m_exceptionHandledListener = exceptionHandledListener;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Helpers

    private void syncSoon(long milliseconds, EnumSet<SyncOptions> options)
    {
        // If threadCompleted is null, then Start hasn't been called.
        if (m_threadCompleted != null)
        {
            // Listeners are raised after leaving the synchronized block, so they run without
            // m_lock held.
            boolean raiseStateChanged = false;

            synchronized (m_lock)
            {
                // only set the state to pending if the current state indicates that the sync
                // manager thread has noticed the last sync request
                if (m_state == SyncManagerState.Idle || m_state == SyncManagerState.Error)
                {
                    // Syncing is left alone: when the pass ends, the thread sees the non-null soon
                    // timer and sets Pending then.
                    m_state = SyncManagerState.Pending;
                    raiseStateChanged = true;
                }

                // Example: syncNow passes no options, so the interval timer becomes 0 ms and the
                // thread, finding under 1000 ms left, downloads; an upload request passes
                // DownloadNotRequired and leaves a 10-minute interval timer untouched, so the pass
                // runs without a download.
                if (!options.contains(SyncOptions.DownloadNotRequired))
                {
                    m_syncIntervalTimeoutTimer = new TimeoutTimer(milliseconds);
                }
                // A single request without SkipPastErrors makes the next pass not skip past
                // errors; later passes skip again because the thread sets the flag back to true.
                if (m_skipsPastErrors && !options.contains(SyncOptions.SkipPastErrors))
                {
                    m_skipsPastErrors = false;
                }
                if (m_syncSoonTimeoutTimer == null || !m_syncSoonTimeoutTimer.isTimedOut())
                {
                    // keep an already expired soon timer so that its sync still happens
                    m_syncSoonTimeoutTimer = new TimeoutTimer(milliseconds);
                }
                // Wakes the sync thread so it recomputes how long to sleep against the new
                // deadlines.
                m_lock.notify();
            }

            if (raiseStateChanged)
            {
                raiseStateChanged();
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Background Thread

    private final OnSyncUploadListener m_syncUploadListener = new OnSyncUploadListener()
    {
        public void syncUploadRequested(SyncClient sender, Long milliseconds)
        {
            // Example: with a null delay and the default setting this is 3000 ms, and since each
            // call replaces an unexpired soon timer, a burst of requests pushes the sync to 3000
            // ms after the last one.
            long ms = milliseconds != null ? milliseconds : m_syncUploadDelay;

            // a client is trying to tell us that it's changed its data
            // (if it asks for a custom delay, use it; otherwise use the default)
            syncSoon(ms, SyncOptions.DOWNLOAD_AND_SKIP);
        }
    };
    private final Runnable m_syncRunnable = new Runnable()
    {
        public void run()
        {
            syncManagerThread();
        }
    };

    private void syncManagerThread()
    {
        // Background priority keeps syncing from competing with the UI thread for CPU.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        Log.i(TAG, "Sync manager thread started.");
        try
        {
            // Each iteration waits for a due timer, copies the shared settings under the lock,
            // then runs every client without holding the lock.
            while (!m_workState.isCancelled())
            {
                SyncMismatchBehavior mismatchBehavior;
                boolean isDownloadRequired;
                boolean skipsPastErrors;

                synchronized (m_lock)
                {
                    // Loops so that notifies which make no timer due, and spurious wakeups, go
                    // back to waiting; it exits on stop, cancel, or when either timer has expired.
                    while (!m_isStopped && !m_workState.isCancelled() && (m_syncSoonTimeoutTimer == null || !m_syncSoonTimeoutTimer.isTimedOut())
                           && (m_syncIntervalTimeoutTimer == null || !m_syncIntervalTimeoutTimer.isTimedOut()))
                    {
                        // Sleeps until the nearer deadline, a missing timer counting as
                        // Long.MAX_VALUE; e.g. 540000 ms left on the interval and 2000 ms on the
                        // soon timer gives a 2000 ms wait.
                        long timeoutMs = Math.min(m_syncIntervalTimeoutTimer == null ? Long.MAX_VALUE
                                : m_syncIntervalTimeoutTimer.getRemainingMilliseconds(),
                                m_syncSoonTimeoutTimer == null ? Long.MAX_VALUE
                                : m_syncSoonTimeoutTimer.getRemainingMilliseconds());

                        // if the app is not active, don't sleep but wait on signal
                        // syncing continues as usual if the device is locked but the app is active
                        if(!m_isActivated.get())
                        {
                            timeoutMs = Long.MAX_VALUE;
                        }
                        // Releases m_lock while waiting so syncSoon, stop and close can update
                        // state and notify.
                        m_lock.wait(timeoutMs);
                    }

                    if (m_isStopped || m_workState.isCancelled())
                    {
                        break;
                    }

                    // With no connection the request is dropped, not retried: the soon timer is
                    // discarded and the next attempt is one full interval away unless something
                    // calls syncSoon.
                    if (m_networkMonitor.isConnected()==false)
                    {
                        Log.v(TAG, "Skipping sync interval due to no network connectivity");

                        // re-arm sync interval wait
                        m_syncIntervalTimeoutTimer = new TimeoutTimer(m_syncDownloadInterval);
                        m_syncSoonTimeoutTimer = null;
                        m_state = SyncManagerState.Idle;
                        raiseStateChanged();

                        // skip syncing until the next timeout or request
                        continue;
                    }
                    else
                    {
                        Log.v(TAG, "Starting to sync");
                    }

                    // Clearing the soon timer here lets a request that arrives during the pass be
                    // detected when it ends.
                    m_syncSoonTimeoutTimer = null;
                    m_state = SyncManagerState.Syncing;

                    // Copied to a local so clients run with a fixed value while other threads may
                    // set a new one for the next pass.
                    mismatchBehavior = m_mismatchBehavior;
                    m_mismatchBehavior = null;

                    isDownloadRequired = false;
                    if (m_syncIntervalTimeoutTimer != null)
                    {
                        // a download is only required when the sync interval timeout is due
                        // (e.g., it is within a second); clear it
                        // so that it doesn't kick off another sync interval a second from now.
                        if (m_syncIntervalTimeoutTimer.getRemainingMilliseconds() < 1000)
                        {
                            m_syncIntervalTimeoutTimer = null;
                            isDownloadRequired = true;
                        }
                    }

                    skipsPastErrors = m_skipsPastErrors;
                    m_skipsPastErrors = true; // skip past any errors on subsequent syncs
                }
                raiseStateChanged();
                // Runs a blocking web request on this thread at the start of every pass, before
                // any client syncs.
                UserEventManager.getInstance().updateNow();
                // Built fresh per pass; e.g. an interval-driven pass after an earlier one yields
                // only SkipPastErrors, while an upload request yields both flags.
                EnumSet<SyncOptions> options = EnumSet.noneOf(SyncOptions.class);
                if (!isDownloadRequired)
                {
                    options.add(SyncOptions.DownloadNotRequired);
                }
                if (skipsPastErrors)
                {
                    options.add(SyncOptions.SkipPastErrors);
                }

                boolean hadError = false;
                for (SyncClient client : m_clients)
                {
                    // A failed client still marks the pass as errored, so each later pass ends as
                    // Error unless another request is pending.
                    if (m_failedClients.contains(client))
                    {
                        Log.w(TAG, "Not syncing client due to previous fatal error: " + client);
                        hadError = true;
                        continue;
                    }

                    try
                    {
                        long startMs = SystemClock.elapsedRealtime();
                        Log.i(TAG, "Syncing client: " + client);
                        SyncClientSyncResult result = client.sync(options, m_workState);
                        // Per-item errors don't stop the pass or the client; they only mark the
                        // pass as errored, and conflict counts are not considered.
                        if (result.getUploadErrorCount() != 0 || result.getDownloadErrorCount() != 0)
                        {
                            Log.e(TAG, String.format("Sync client errors: %d upload, %d download in %d ms", result.getUploadErrorCount(), result.getDownloadErrorCount(), SystemClock.elapsedRealtime() - startMs));
                            hadError = true;
                        }

                        if (mismatchBehavior != null)
                        {
                            // Runs only on a pass that took a mismatch behavior, and only after
                            // the client's own sync returned without throwing.
                            if (client.detectMismatches(m_workState, mismatchBehavior, new MismatchReporter(client)))
                            {
                                if (mismatchBehavior == SyncMismatchBehavior.Repair)
                                {
                                    // Arms a zero-delay soon timer while the state is Syncing, so
                                    // this pass ends as Pending and another pass, with a download
                                    // and no mismatch detection, follows at once.
                                    syncNow();
                                }
                            }
                        }
                    }
                    catch (SyncClientException e)
                    {
                        // Treated as recoverable: the client is tried again on the next pass.
                        hadError = true;
                        raiseExceptionHandled(e);
                    }
                    catch (RuntimeException e)
                    {
                        Log.e(TAG, "syncManagerThread caught runtime exception", e);
                        if (e.getCause() != null)
                        {
                            Log.e(TAG, "Cause: " + e.getCause().getMessage(), e.getCause());
                        }

                        // this is going to be a fatal error until the user restarts the app
                        hadError = true;
                        // Unlike a SyncClientException, this excludes the client from every later
                        // pass for the life of this manager.
                        m_failedClients.add(client);
                        raiseExceptionHandled(e);
                    }
                    // Checked after each client so close doesn't wait for the remaining clients;
                    // the check after the loop then leaves without updating state, and the finally
                    // block sets Stopped.
                    if (m_workState.isCancelled())
                    {
                        break;
                    }
                }
                if (m_workState.isCancelled())
                {
                    break;
                }

                synchronized (m_lock)
                {
                    // Example: if an upload request arrived during the pass, the soon timer is
                    // non-null and the state becomes Pending even if a client failed; otherwise
                    // Error when any client errored or was skipped, else Idle.
                    m_state = m_syncSoonTimeoutTimer != null ? SyncManagerState.Pending : (hadError ? SyncManagerState.Error
                            : SyncManagerState.Idle);

                    // With an interval configured, the timer is null here only after a download
                    // pass consumed it, so a download pass starts a fresh 10-minute countdown from
                    // its end while upload-only passes keep the old deadline.
                    if (m_syncIntervalTimeoutTimer == null && m_syncDownloadInterval != null)
                    {
                        // rearm the timeout
                        m_syncIntervalTimeoutTimer = new TimeoutTimer(m_syncDownloadInterval);
                    }
                }
                raiseStateChanged();
            }
        }
        catch (InterruptedException e)
        {
            Log.i(TAG, "SyncThread interrupted", e);
        }
        finally
        {
            // Runs on every exit from the thread, so listeners get Stopped and the wait in close
            // is released.
            synchronized (m_lock)
            {
                m_state = SyncManagerState.Stopped;
            }
            raiseStateChanged();
            m_threadCompleted.countDown();
            Log.i(TAG, "Sync manager thread terminated.");
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Event Raisers

    private void raiseStateChanged()
    {
        raiseStateChanged(m_state);
    }
    private void raiseExceptionHandled(Exception ex)
    {
        Log.e(TAG, "Caught exception during sync.", ex);

        // Read once into a local so the null check and the call use the same listener even if
        // another thread replaces it.
        ExceptionHandledListener listener = m_exceptionHandledListener;
        if (listener != null)
        {
            listener.exceptionHandled(ex);
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Nested Types

    /**
        handles mismatch notifications from clients
    */
    private static final class MismatchReporter implements ISyncMismatchReporter
    {
        ///////////////////////////////////////////////////////////////////////
        // Statics

        private static final int MAX_CHARS = 10000;

        ///////////////////////////////////////////////////////////////////////
        // Members

        private SyncClient m_client;
        /**
         * Header lines for nested reporting scopes; a null entry marks a header already printed,
         * and each entry adds four spaces of indent.
         */
        private Stack<String> m_headers;

        ///////////////////////////////////////////////////////////////////////
        // Constructor & Cleanup

        public MismatchReporter(SyncClient client)
        {
            m_client = client;
            m_headers = new Stack<String>();
        }

        ///////////////////////////////////////////////////////////////////////
        // ISyncMismatchReporter implementation

        public Closeable beginScopedReporting(String diagnosticName)
        {
            // scoped reporting is not supported
            return null;
        }

        public void onMismatch(String clientJson, String serverJson)
        {
            // When the top header has not been printed yet, prints it once and replaces it with
            // null so later mismatches in the same scope skip it.
            if (m_headers.size() > 0 && m_headers.peek() != null)
            {
                writeMessage("Extended mismatch found for item. (client: " + m_client + ")");
                writeMessage(getIndent() + m_headers.pop());
                m_headers.push(null);
            }

            // A null side means the item exists on only one side, so only the other item is
            // printed.
            if (clientJson == null)
            {
                writeMessage("Mismatch: client item missing; see server item below. (client: " + m_client + ")");
                writeMessage(getIndent() + truncate(serverJson));
            }
            else if (serverJson == null)
            {
                writeMessage("Mismatch: server item missing; see client item below. (client: " + m_client + ")");
                writeMessage(getIndent() + truncate(clientJson));
            }
            else
            {
                writeMessage("Mismatch: client and server items don't match; see client and server items below (client: " + m_client);
                writeMessage(getIndent() + truncate(clientJson));
                writeMessage(getIndent() + truncate(serverJson));
            }
        }

        ///////////////////////////////////////////////////////////////////////
        // Helpers

        private void writeMessage(String message)
        {
            message = getIndent() + message;
            Log.e(TAG, message);
        }
        /**
         * Four spaces per stacked entry, e.g. two entries give eight spaces; writeMessage adds
         * this indent again on top of any the caller already prepended.
         */
        private String getIndent()
        {
            char[] chars = new char[m_headers.size() * 4];
            for (int i = 0; i < chars.length; i++)
            {
                chars[i] = ' ';
            }
            return new String(chars);
        }
        private static String truncate(String message)
        {
            // Keeps at most 10000 characters and appends "..." to mark the cut; e.g. a
            // 12000-character string is logged as its first 10000 characters plus "...".
            return message.length() > MAX_CHARS ? message.substring(0, MAX_CHARS) + "..." : message;
        }
    }
}
