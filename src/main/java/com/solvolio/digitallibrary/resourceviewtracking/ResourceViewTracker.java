/*
 * Collects read segments per resource in memory, merging nearby ones, and runs a background thread
 * that moves them to the repository and sends them to the web service. markSegmentAsRead merges
 * into m_sources under m_lock and arms the save and submit timers. The thread started by start()
 * wakes on those timers or on a notify, calls savePendingRecords and submitSavedRecords, then
 * waits again. close flushes every pending segment to the repository, cancels the work state,
 * wakes the thread and blocks until its latch is counted down. Access to m_sources, the timers and
 * m_status goes through m_lock.
 */
package com.solvolio.digitallibrary.resourceviewtracking;

import android.content.Context;
import android.os.Process;
import android.util.Log;

import com.lansavio.account.OurAccountManager;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.solvolio.commonlogos.CommonLogosServices;
import com.solvolio.commonlogos.readingprogress.ReadingProgressManager;
import com.solvolio.utility.TimeUtility;
import com.solvolio.utility.TimeoutTimer;
import com.solvolio.utility.WorkState;
import com.solvolio.utility.android.NetworkConnectivityMonitor;
import com.solvolio.utility.android.StandardWorkState;

import java.io.Closeable;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

/**
 * Gathers recorded segments, and saves/submits them in the background.
 */
public final class ResourceViewTracker implements Closeable
{
	/**
	 * Called from start() and when the background thread exits, on the thread that made the
	 * change.
	 */
	public interface OnStateChangedListener
	{
		void onViewTrackerStateChangedListener(ResourceViewTracker tracker);
	}

	/**
	 * Monitoring starts before the initial offline flag is read, so a change during construction
	 * still reaches m_isOffline through m_networkListener.
	 */
	public ResourceViewTracker(Context appContext, IResourceViewTrackerClientRepository repository, IResourceViewTrackerClientService service, Opts opts)
	{
		m_repository = repository;
		m_service = service;
		m_lock = new Object();
		m_shouldSaveTimer = new TimeoutTimer();
		m_shouldSubmitTimer = new TimeoutTimer();
		m_sources = Maps.newHashMap();
		m_opts = opts;
		m_stateChangedListeners = Sets.newHashSet();
		m_networkMonitor = new NetworkConnectivityMonitor(appContext);
		m_networkMonitor.startMonitoring(m_networkListener);
		setIsOffline(!m_networkMonitor.isConnected());
	}

	/**
	 * Asks the monitor directly, while submitSavedRecords uses the m_isOffline field kept by the
	 * listener.
	 */
	public boolean getIsOffline()
	{
		return !m_networkMonitor.isConnected();
	}

	public boolean getIsRunning()
	{
		synchronized (m_lock)
		{
			// Stopping still counts as running because the thread stays alive until it sets
			// Stopped.
			return m_status == OurStatus.Running || m_status == OurStatus.Stopping;
		}
	}

	@Override
	public void close()
	{
		Preconditions.checkState(!m_closed);

		// Passing null saves every in-memory segment, including recent ones that could otherwise
		// still merge.
		savePendingRecords(null);
		m_networkMonitor.stopMonitoring();

		// Copied locally because the background thread sets the field to null after counting down.
		CountDownLatch threadCompleted = m_threadCompleted;
		if (threadCompleted != null)
		{
			Log.i(LOG_TAG, "Cancelling background thread.");
			// Cancelling alone would not end a thread blocked in m_lock.wait, so the notify wakes
			// it to see the cancellation.
			m_workState.cancel();
			synchronized (m_lock)
			{
				m_lock.notify();
			}
			Log.i(LOG_TAG, "Waiting for background thread to terminate.");

			try
			{
				// Returns once backgroundThreadProc counts down the latch as it exits.
				threadCompleted.await();
			}
			catch (InterruptedException exception)
			{
				Log.e(LOG_TAG, "Interrupted while waiting for background thread to finish.", exception);
			}
		}

		m_closed = true;
	}

	/**
	 * Starts the tracker's background thread, which will periodically save and submit segments to the server.
	 */
	public void start()
	{
		Log.i(LOG_TAG, "Starting background thread.");
		synchronized (m_lock)
		{
			Preconditions.checkState(m_status != OurStatus.Ready, "ResourceViewTracker was already started.");
			// Each start creates a fresh work state and latch for the new thread to use.
			m_workState = new StandardWorkState();
			m_status = OurStatus.Running;
			m_threadCompleted = new CountDownLatch(1);
			m_thread = new Thread(m_trackerRunnable, "ResourceViewTracker");
			m_thread.start();
		}
		raiseIsRunningChanged();
	}

	/**
	 * Marks a segment of a resource as read
	 */
	public void markSegmentAsRead(TrackedResourceInfo resourceInfo, TrackedSegmentInfo segmentInfo)
	{
		Preconditions.checkState(!m_closed);

		synchronized (m_lock)
		{
			ReadingProgressManager.getInstance().markSegmentCompleted(resourceInfo, segmentInfo);

			List<TrackedSegmentInfo> segmentList = getSegmentList(m_sources, resourceInfo);
			int i;
			// Scans from the last entry backwards and replaces the first segment that merges with
			// the new one; i reaches -1 only when none merged, and the segment is then appended as
			// a separate entry.
			for (i = segmentList.size() - 1; i >= 0; i--)
			{
				TrackedSegmentInfo mergedSegment = mergeSegments(segmentList.get(i), segmentInfo);
				if (mergedSegment != null)
				{
					segmentList.set(i, mergedSegment);
					break;
				}
			}
			if (i < 0)
				segmentList.add(segmentInfo);

			// Timers are armed only when not already counting, so a save is due
			// backgroundSaveInterval after the first unsaved mark rather than after the latest.
			if (m_shouldSaveTimer.isInfinite())
				m_shouldSaveTimer.reset(m_opts.backgroundSaveInterval);

			if (m_shouldSubmitTimer.isInfinite())
				m_shouldSubmitTimer.reset(m_opts.backgroundSubmitInterval);

			// Signal the tracker thread that more work is available. It might be waiting on a notification.
			m_lock.notify();
		}
	}

	public ResourceViewTrackerForSource getTrackerForSource()
	{
		return new ResourceViewTrackerForSource(this);
	}

	/**
	 * Gets a list of all the records pending save or submit.
	 */
	public List<TrackedRecord> getPendingRecords()
	{
		synchronized (m_lock)
		{
			// Builds one record per stored segment into a new list.
			List<TrackedRecord> records = Lists.newArrayList();
			for (Map.Entry<TrackedResourceInfo, List<TrackedSegmentInfo>> entry : m_sources.entrySet())
				for (TrackedSegmentInfo segment : entry.getValue())
					records.add(new TrackedRecord(entry.getKey(), segment));

			return records;
		}
	}

	/**
	 * Saves segments to a non-volatile cache.
	 */
	public void savePendingRecords(Long keepSegmentsNewerThanUtc)
	{
		synchronized (m_lock)
		{
			Map<TrackedResourceInfo, List<TrackedSegmentInfo>> sources = Maps.newHashMap();
			List<TrackedRecord> records = Lists.newLinkedList();

			for (Map.Entry<TrackedResourceInfo, List<TrackedSegmentInfo>> entry : m_sources.entrySet())
			{
				List<TrackedSegmentInfo> segmentList = null;

				for (TrackedSegmentInfo segment : entry.getValue())
				{
					// Segments older than the cutoff go to the repository and the rest stay; for
					// example, with a cutoff of 940000, a segment dated 930000 is saved and one
					// dated 950000 is kept.
					if (keepSegmentsNewerThanUtc == null || segment.date < keepSegmentsNewerThanUtc)
					{
						records.add(new TrackedRecord(entry.getKey(), segment));
					}
					else
					{
						if (segmentList == null)
							segmentList = getSegmentList(sources, entry.getKey());
						segmentList.add(segment);
					}
				}
			}

			m_repository.addRecordsToSubmit(records);
			// Replacing m_sources with the map of kept segments drops the saved ones from memory;
			// with a null cutoff the new map is empty.
			m_sources = sources;
		}
	}

	/**
	 * Submits saved segment to the server tracking service.
	 */
	public void submitSavedRecords()
	{
		// Returns early when offline or when the user or app registration id is -1; the records
		// stay in the repository for a later call.
		if (m_isOffline)
			return;

		int userId = OurAccountManager.getInstance().getUserId();
		if (userId == -1)
			return;

		int appId = CommonLogosServices.getRegistrationManager().getAppRegistrationId();
		if (appId == -1)
			return;

		ITrackedRecordsToSubmit records;
		do
		{
			// Drains the repository in batches of up to 1000 while it reports a partial batch. A
			// batch is marked submitted only after submitRecords returns, and an IOException ends
			// the loop with that batch unmarked.
			records = m_repository.getRecordsToSubmit(1000);
			if (records.getRecords().size() != 0)
			{
				try
				{
					m_service.submitRecords(records.getRecords(), userId, appId);
				}
				catch (IOException e)
				{
					Log.e(LOG_TAG, "Error submitting records to web service: " + e.getMessage(), e);
					break;
				}

				records.submitted();
			}
		} while (records.isPartial());
	}

	private void setIsOffline(boolean offline)
	{
		m_isOffline = offline;
	}

	/**
	 * Returns null when the new segment is dated before the old one or more than
	 * maxTimeBetweenMergedSegments after it. Otherwise it orders the two by offset (equal offsets
	 * put the new one first) and keeps the old date, so a chain of merges stays tied to its
	 * earliest date.
	 */
	private TrackedSegmentInfo mergeSegments(TrackedSegmentInfo oldSegment, TrackedSegmentInfo newSegment)
	{
		long diff = newSegment.date - oldSegment.date;
		if (diff > m_opts.maxTimeBetweenMergedSegments || diff < 0)
			return null;

		boolean newFollows = newSegment.offset > oldSegment.offset;
		return MergeOrderedSegments(newFollows ? oldSegment : newSegment, newFollows ? newSegment : oldSegment, oldSegment.date);
	}

	/**
	 * Returns null when the second starts more than maxDistanceBetweenMergedSegments past the
	 * first's end. With distance 10, first 100+50 and second 155+30 merge to offset 100, length
	 * max(50, 85) = 85; a second of 110+10 lies inside and leaves length 50.
	 */
	private TrackedSegmentInfo MergeOrderedSegments(TrackedSegmentInfo firstSegment, TrackedSegmentInfo secondSegment, long mergedDate)
	{
		int firstEnd = firstSegment.offset + firstSegment.length;
		if (firstEnd + m_opts.maxDistanceBetweenMergedSegments < secondSegment.offset)
			return null;

		int secondEnd = secondSegment.offset + secondSegment.length;
		int mergedLength = secondEnd - firstSegment.offset;
		return new TrackedSegmentInfo(firstSegment.offset, Math.max(firstSegment.length, mergedLength), mergedDate);
	}

	/**
	 * Gets or creates the list for a resource; a new list is added to the given map, which is
	 * either m_sources or the map built in savePendingRecords.
	 */
	private static List<TrackedSegmentInfo> getSegmentList(Map<TrackedResourceInfo, List<TrackedSegmentInfo>> sources, TrackedResourceInfo resourceInfo)
	{
		List<TrackedSegmentInfo> segmentList = sources.get(resourceInfo);
		if (segmentList == null)
		{
			segmentList = Lists.newLinkedList();
			sources.put(resourceInfo, segmentList);
		}

		return segmentList;
	}

	private void backgroundThreadProc()
	{
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

		Log.i(LOG_TAG, "Background thread started.");

		try
		{
			while (!m_workState.isCancelled())
			{
				boolean stopping;
				boolean shouldSubmitNow;
				boolean shouldSaveNow;

				// Flags are read under the lock, but saving and submitting run outside it;
				// savePendingRecords takes the lock itself, and the network work in
				// submitSavedRecords would otherwise block markSegmentAsRead.
				synchronized (m_lock)
				{
					stopping = m_status == OurStatus.Stopping;
					// Stopping forces a submit, and any submit forces a save first so the newest
					// segments go out too.
					shouldSubmitNow = stopping || m_shouldSubmitTimer.isTimedOut();
					shouldSaveNow = shouldSubmitNow || m_shouldSaveTimer.isTimedOut();
				}

				if (m_workState.isCancelled())
					break;

				if (shouldSaveNow)
				{
					// Unless stopping, keep segments recent enough to still be merged with new ones.
					Long recentLimit = stopping ? null : System.currentTimeMillis() - m_opts.maxTimeBetweenMergedSegments;
					// With the default 60000 ms window and a clock of 1000000, segments dated
					// 940000 or later stay in memory for merging and earlier ones are saved.
					savePendingRecords(recentLimit);
					// After running, each timer is reset to Long.MAX_VALUE instead of an interval,
					// leaving markSegmentAsRead to arm it again.
					m_shouldSaveTimer.reset(Long.MAX_VALUE);

					if (shouldSubmitNow)
					{
						submitSavedRecords();
						m_shouldSubmitTimer.reset(Long.MAX_VALUE);
					}
				}

				if (m_workState.isCancelled() || stopping)
					break;

				synchronized (m_lock)
				{
					// Sleeps until the nearer timer is due, or until markSegmentAsRead or close
					// calls notify.
					long remainingTime = Math.min(m_shouldSaveTimer.getRemainingMilliseconds(), m_shouldSubmitTimer.getRemainingMilliseconds());
					m_lock.wait(remainingTime);
				}
			}
		}
		catch (InterruptedException exception)
		{
			// An interrupt is handled as a cancellation so the loop ends and the cleanup below
			// still runs.
			m_workState.cancel();
		}

		synchronized (m_lock)
		{
			m_status = OurStatus.Stopped;
		}
		raiseIsRunningChanged();

		// Counting down releases close(), which may be waiting on this latch.
		m_threadCompleted.countDown();
		m_threadCompleted = null;

		Log.i(LOG_TAG, "Background thread terminated.");
	}

	private void raiseIsRunningChanged()
	{
		for (OnStateChangedListener stateChangedListener : m_stateChangedListeners)
			stateChangedListener.onViewTrackerStateChangedListener(this);
	}

	private static final String LOG_TAG = "ResourceViewTracker";

	private final Opts m_opts;
	private final Runnable m_trackerRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			backgroundThreadProc();
		}
	};
	/**
	 * Keeps m_isOffline in step with connectivity changes for submitSavedRecords.
	 */
	private final NetworkConnectivityMonitor.OnNetworkConnectivityChangedListener m_networkListener = new NetworkConnectivityMonitor.OnNetworkConnectivityChangedListener()
	{
		@Override
		public void onNetworkConnectivityChanged(boolean wasOnline, boolean isOnline, boolean wasWifi, boolean isWifi)
		{
			setIsOffline(!isOnline);
		}
	};

	/**
	 * Guards m_sources, the timers and m_status, and serves as the monitor the background thread
	 * waits on.
	 */
	private Object m_lock;
	private IResourceViewTrackerClientRepository m_repository;
	private IResourceViewTrackerClientService m_service;
	private TimeoutTimer m_shouldSaveTimer;
	private TimeoutTimer m_shouldSubmitTimer;
	/**
	 * Unsaved segments per resource, each list kept merged by markSegmentAsRead and swapped out
	 * whole by savePendingRecords.
	 */
	private Map<TrackedResourceInfo, List<TrackedSegmentInfo>> m_sources;
	private Set<OnStateChangedListener> m_stateChangedListeners;
	private CountDownLatch m_threadCompleted;
	Thread m_thread;
	WorkState m_workState;
	private OurStatus m_status;
	private boolean m_closed;

	private NetworkConnectivityMonitor m_networkMonitor;
	private boolean m_isOffline;

	/**
	 * m_status is null until start() sets Running; the background thread sets Stopped when it
	 * exits.
	 */
	private enum OurStatus
	{
		Ready,
		Running,
		Stopping,
		Stopped,
	}

	/**
	 * Options controlling {@link ResourceViewTracker}'s segment merging and background save/submit intervals
	 */
	public static class Opts
	{
		public Opts(long maxTimeBetweenMergedSegments, int maxDistanceBetweenMergedSegments, long backgroundSaveInterval, long backgroundSubmitInterval)
		{
			this.maxTimeBetweenMergedSegments = maxTimeBetweenMergedSegments;
			this.maxDistanceBetweenMergedSegments = maxDistanceBetweenMergedSegments;
			this.backgroundSaveInterval = backgroundSaveInterval;
			this.backgroundSubmitInterval = backgroundSubmitInterval;
		}

		/**
		 * Defaults merge segments up to 60 s and 10 offset units apart, save 90 s and submit 5 min
		 * after the first pending mark.
		 */
		public static final Opts DEFAULT_OPTS = new Opts(TimeUtility.secondsToMilliseconds(60L), 10, TimeUtility.secondsToMilliseconds(90L), TimeUtility.minutesToMilliseconds(5L));
		public final long maxTimeBetweenMergedSegments;
		public final int maxDistanceBetweenMergedSegments;
		public final long backgroundSaveInterval;
		public final long backgroundSubmitInterval;
	}
}
