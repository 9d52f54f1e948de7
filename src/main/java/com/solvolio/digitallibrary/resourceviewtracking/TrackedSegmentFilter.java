/*
 * Buffers segments reported as read and forwards them to the resource tracker once they are more
 * than a second old. Only the part that overlaps the newest reported segment is forwarded. Each
 * new segment restarts a one-second timer on the handler; when it fires, due segments are flushed
 * and the timer is rearmed while any remain.
 */
package com.solvolio.digitallibrary.resourceviewtracking;

import android.os.Handler;

import com.google.common.collect.Lists;

import java.util.List;

public final class TrackedSegmentFilter implements ITrackedSegmentFilter {
    private static final long AGGREGATE_SEGMENTS_DELAY_MS = 1000;
    private final List<TrackedSegmentInfo> m_trackedSegments;
    private final Handler m_handler;

    private final Runnable m_markSegmentsRunnable = new Runnable() {
        @Override
        public void run() {
            m_pendingCallback = false;
            markSegmentsAsRead(true);
        }
    };

    private final Object m_lock = new Object();
    private final ResourceViewTrackerForResource m_resourceViewTracker;
    /**
     * True while m_markSegmentsRunnable is posted; close() checks it to decide whether to flush.
     */
    private boolean m_pendingCallback;

    public TrackedSegmentFilter(ResourceViewTrackerForResource resourceViewTracker, Handler uiHandler) {
        m_resourceViewTracker = resourceViewTracker;
        m_trackedSegments = Lists.newLinkedList();
        m_handler = uiHandler;
    }

    @Override
    public void markSegmentAsRead(TrackedSegmentInfo segment) {
        synchronized (m_lock) {
            m_trackedSegments.add(m_trackedSegments.size(), segment);
            // Each new segment postpones the callback, so segments reported less than a second
            // apart keep delaying the flush.
            markSegmentsAsReadSoon();
        }
    }

    @Override
    public void close() {
        synchronized (m_lock) {
            m_handler.removeCallbacks(m_markSegmentsRunnable);
            if (m_pendingCallback) {
                m_pendingCallback = false;
                // Forwards only segments already older than the delay and does not rearm the
                // timer. Newer segments are then cleared without being reported.
                markSegmentsAsRead(false);
                m_trackedSegments.clear();
            }
        }
    }

    private void markSegmentsAsRead(boolean startTimerIfNecessary) {
        synchronized (m_lock) {
            long currentTimeMillis = System.currentTimeMillis();
            int countOfSegments = m_trackedSegments.size();
            // Segments are appended in report order, so the loop stops at the first one still
            // within the delay.
            while (countOfSegments != 0 && currentTimeMillis - m_trackedSegments.get(0).date > AGGREGATE_SEGMENTS_DELAY_MS) {
                TrackedSegmentInfo segment = m_trackedSegments.remove(0);
                countOfSegments = m_trackedSegments.size();
                if (countOfSegments > 0) {
                    // only the part of the segment that is still visible in the latest segment counts as read
                    TrackedSegmentInfo lastSegment = m_trackedSegments.get(countOfSegments - 1);

                    TrackedSegmentInfo topIntersectedSegment, bottomIntersectedSegment;
                    if (lastSegment.offset > segment.offset) {
                        topIntersectedSegment = segment;
                        bottomIntersectedSegment = lastSegment;
                    } else {
                        topIntersectedSegment = lastSegment;
                        bottomIntersectedSegment = segment;
                    }

                    // Example: old segment at offset 100, length 50; newest at offset 120, length
                    // 100. The old one is top and the newest is bottom, and shared = min(100, 100
                    // + 50 - 120) = 30, giving offset 120, length 30. With the newest at offset
                    // 200 the result is -50, and the segment is dropped.
                    int sharedLength = Math.min(bottomIntersectedSegment.length, topIntersectedSegment.offset + topIntersectedSegment.length - bottomIntersectedSegment.offset);
                    if (sharedLength > 0)
                        segment = new TrackedSegmentInfo(bottomIntersectedSegment.offset, sharedLength, segment.date);
                    else
                        segment = null;
                }
                if (segment != null)
                    m_resourceViewTracker.markSegmentAsRead(segment);
            }

            if (startTimerIfNecessary && m_trackedSegments.size() != 0)
                markSegmentsAsReadSoon();
        }
    }

    private void markSegmentsAsReadSoon() {
        if (m_pendingCallback) {
            m_handler.removeCallbacks(m_markSegmentsRunnable);
        }
        m_handler.postDelayed(m_markSegmentsRunnable, AGGREGATE_SEGMENTS_DELAY_MS);
        m_pendingCallback = true;
    }
}
