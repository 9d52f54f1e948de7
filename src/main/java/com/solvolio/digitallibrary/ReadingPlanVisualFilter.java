package com.solvolio.digitallibrary;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.common.base.Stopwatch;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.solvolio.architecture.CloseableLock;
import com.solvolio.architecture.SinaiLock;
import com.solvolio.commonlogos.LogosServices;
import com.solvolio.commonlogos.devotions.IReadingPlanSummary;
import com.solvolio.commonlogos.documents.IDocumentSyncChangeLog;
import com.solvolio.commonlogos.resourcedisplay.EmbeddedResourceDisplayUri;
import com.solvolio.commonlogos.resourcedisplay.ResourceLocationEmbeddedResourceDisplayUri;
import com.solvolio.digitallibrary.visualmarkup.ReadingPlanMarkup;
import com.solvolio.digitallibrary.visualmarkup.ResourceMarkupTarget;
import com.solvolio.digitallibrary.visualmarkup.ResourceMarkupTextRange;
import com.solvolio.digitallibrary.visualmarkup.VisualFilter;
import com.solvolio.documents.contracts.readingplan.IReadingPlanDocument;
import com.solvolio.documents.contracts.readingplan.ReadingInfo;
import com.solvolio.documents.contracts.readingplan.ReadingInfoUtility;
import com.solvolio.documents.contracts.readingplan.SessionInfo;
import com.solvolio.sharedresourcedisplay.R;
import com.solvolio.utility.DateUtility;
import com.solvolio.utility.FriendlyDateRenderer;
import com.solvolio.utility.StringUtility;
import com.solvolio.utility.android.ApplicationUtility;
import com.solvolio.utility.android.AsyncWorkUnit;
import com.solvolio.utility.android.QueuedAsyncTaskRunner;

import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * ReadingPlanVisualFilter provides markup for reading plans.
 */
public final class ReadingPlanVisualFilter extends VisualFilter {
    /**
     * Broadcast receiver that refreshes markup if a plan is added/changed/deleted from the plan we're tracking.
     */
    private final BroadcastReceiver m_receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            // Intents for any other action are ignored, even though the filter registers only this
            // one.
            if (!"DocumentManager.ACTION_DOCUMENTS_CHANGED".equals(intent.getAction())) {
                return;
            }
            // Early exit if we couldn't load the initial resource
            if (m_resource == null) {
                // m_resource is assigned by loadPlans on the runner thread, so a change log that
                // arrives before or after a failed open produces no reload.
                return;
            }

            // update documentIds of the plans that have changed that we know about
            m_readingPlansRunner.submit(new AsyncWorkUnit<List<ReadingPlanLoadData>>() {
                @Override
                protected List<ReadingPlanLoadData> doInBackground() {
                    List<ReadingPlanLoadData> plans = Lists.newArrayList();

                    // Collect the added, deleted and modified plans that we already track.
                    IDocumentSyncChangeLog documentSyncChangeLog = (IDocumentSyncChangeLog)intent.getExtras().get("DocumentManager.EXTRA_DOCUMENT_SYNC_CHANGE_LOG");
                    if (documentSyncChangeLog != null) {
                        // only care about reading plan changes
                        if (documentSyncChangeLog.getDocumentKind().getName().equals("ReadingPlan")) {
                            // An id can be listed more than once if it appears in several change
                            // lists, in which case it is loaded twice and the later result
                            // overwrites the earlier one.
                            List<String> plansThatNeedToBeUpdated = Lists.newArrayList();
                            plansThatNeedToBeUpdated.addAll(intersectWithReadingPlanMapKeyset(documentSyncChangeLog.getAddedItemIds()));
                            plansThatNeedToBeUpdated.addAll(intersectWithReadingPlanMapKeyset(documentSyncChangeLog.getDeletedItemIds()));
                            plansThatNeedToBeUpdated.addAll(intersectWithReadingPlanMapKeyset(documentSyncChangeLog.getModifiedItemIds()));

                            IReadingPlanManager readingPlanManager = LogosServices.getReadingPlanManager(ApplicationUtility.getApplicationContext());
                            for (String documentId : plansThatNeedToBeUpdated) {
                                // A deleted plan returns null here; it is queued with null data so
                                // its entry and markup are removed from m_readingPlanMap.
                                IReadingPlanDocument readingPlanDocument = readingPlanManager.getReadingPlan(documentId);
                                // If client does not have a reading plan document, then it either was deleted or
                                // never added to client.
                                if (readingPlanDocument != null) {
                                    ReadingPlanLoadData plan = loadPlan(readingPlanDocument);
                                    if (plan != null) {
                                        plans.add(plan);
                                    }
                                } else {
                                    plans.add(new ReadingPlanLoadData(documentId, null));
                                }
                            }
                        }
                    }

                    return plans;
                }

                @Override
                protected void onPostExecute(List<ReadingPlanLoadData> readingPlanLoadData) {
                    // The filter may have been closed while the work ran; writing to the map or
                    // raising events after close is skipped.
                    if (isClosed()) {
                        return;
                    }

                    if (!readingPlanLoadData.isEmpty()) {
                        // Set the new set of readingPlanData for reading plans of interest. Once we have set them,
                        // raise the change event
                        for (ReadingPlanLoadData plan : readingPlanLoadData) {
                            // Replacing the whole list for each documentId removes the markup from
                            // the previous session of that plan.
                            if (plan.readingPlanData == null) {
                                m_readingPlanMap.remove(plan.documentId);
                            } else {
                                m_readingPlanMap.put(plan.documentId, plan.readingPlanData);
                            }
                        }

                        // Run on UI thread
                        m_handler.post(m_raiseChangedRunnable);
                    }
                }
            });
        }
    };

    /** QueuedAsyncTaskRunner to load plans asynchronously. */
    private final QueuedAsyncTaskRunner<AsyncWorkUnit<?>> m_readingPlansRunner;

    /** Can post to UI thread. */
    private final Handler m_handler;

    /**
     * Runnable that raises the changed event of VisualFilter. It should be run on a handler for the UI thread.
     */
    private final Runnable m_raiseChangedRunnable = new Runnable() {
        @Override
        public void run() {
            // The runnable may still be queued on the handler after close, so the closed check is
            // repeated here.
            if (!isClosed()) {
                raiseChanged();
            }
        }
    };

    /**
     * Internal class for loaded information of the reading plan filter.
     */
    private class ReadingPlanData {
        /** Text to show on the button (Start/Keep/Stop). */
        public String label;

        /**
         * The friendly date.
         * It is null for reading plans that are not scheduled.
         */
        public final String date;

        /** Position for the markup. */
        public final LogosResourcePosition position;

        /** The title for the navigation button. */
        public String hotTitle;

        /** The embedded uri for the navigation button. */
        public EmbeddedResourceDisplayUri embeddedUri;

        /** The title of the reading plan. */
        public final String readingPlanTitle;

        /**
         * label, hotTitle and embeddedUri are not final because loadPlan rewrites them on the
         * previous entry once the next reading is known.
         */
        public ReadingPlanData(
            String label,
            String date,
            LogosResourcePosition position,
            String hotTitle,
            EmbeddedResourceDisplayUri embeddedUri,
            String readingPlanTitle) {

            this.label = label;
            this.date = date;
            this.position = position;
            this.hotTitle = hotTitle;
            this.embeddedUri = embeddedUri;
            this.readingPlanTitle = readingPlanTitle;
        }
    }

    /**
     * Holder for reading plan load data. Used to hold data loaded on asynchronous thread and push
     * up to UI thread.
     */
    private class ReadingPlanLoadData {
        public final String documentId;
        public final List<ReadingPlanData> readingPlanData;

        public ReadingPlanLoadData(String documentId, List<ReadingPlanData> readingPlanData) {
            this.documentId = documentId;
            this.readingPlanData = readingPlanData;
        }
    }

    private final String m_resourceId;
    private Resource m_resource;
    private Map<String, Resource> m_resourceMap;
    private String m_startReading;
    private String m_stopReading;
    private String m_keepReading;
    private String m_doneReading;
    private String m_readReading;

    /**
     * Map from documentId to a list of data within that reading plan. Object contents
     * must only be modified from the UI thread, for example in the onPostExecute() method
     * of AsyncWorkUnit running on the UI thread.
     */
    private Map<String, List<ReadingPlanData>> m_readingPlanMap;

    /**
     * Construct a ReadingPlanVisualFilter.
     *
     * @param resourceId resourceId of the resource for which to show reading plan markup.
     */
    public ReadingPlanVisualFilter(String resourceId) {
        m_resourceId = resourceId;
        // The map is created before the first submit, so the receiver and generateMarkupForTarget
        // never see it as null.
        m_readingPlanMap = Maps.newHashMap();

        m_readingPlansRunner =
            QueuedAsyncTaskRunner.create("ReadingPlanVisualFilterRunner");
        // This work unit is created and submitted on the UI thread, so onPostExecute also runs
        // there and can write to the map.
        m_readingPlansRunner.submit(new AsyncWorkUnit<List<ReadingPlanLoadData>>() {
                @Override
                protected List<ReadingPlanLoadData> doInBackground() {
                    return loadPlans();
                }

                @Override
                protected void onPostExecute(List<ReadingPlanLoadData> readingPlanLoadData) {
                    if (isClosed()) {
                        return;
                    }

                    // Only raise changed event if there's something to show. This will make it
                    // so that if there are no plans, the plan filter isn't ever attached to the
                    // resource view so no reading markup will show and no reading navigation
                    // buttons.
                    if (!readingPlanLoadData.isEmpty()) {
                        // This callback will be called on the UI thread because we create the
                        // instance above from the UI thread and call submit.
                        for (ReadingPlanLoadData plan : readingPlanLoadData) {
                            m_readingPlanMap.put(plan.documentId, plan.readingPlanData);
                        }
                        // raiseChanged is called directly here because this callback is already on
                        // the UI thread.
                        raiseChanged();
                    }
                }
            });


        // Broadcast receiver will add plans to reading plan map when notified of changes.
        m_handler = new Handler(Looper.getMainLooper());
        IntentFilter filter = new IntentFilter();
        filter.addAction("DocumentManager.ACTION_DOCUMENTS_CHANGED");
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(ApplicationUtility.getApplicationContext());
        // The receiver stays registered until close; a filter that is never closed stays reachable
        // through LocalBroadcastManager.
        localBroadcastManager.registerReceiver(m_receiver, filter);
    }

    /**
     * Unregister the broadcast receiver so we don't leak this VisualFilter instance
     * when we no longer care about doc manager changes.
     */
    @Override
    public void close() {
        if (isClosed()) {
            // Closing twice is treated as a caller error rather than ignored, so the receiver is
            // never unregistered twice.
            throw new IllegalStateException();
        }
        super.close();

        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(ApplicationUtility.getApplicationContext());
        localBroadcastManager.unregisterReceiver(m_receiver);
    }

    /**
     * Generate markup for the reading plans.
     *
     * @param target The target to process.
     */
    @Override
    public void generateMarkupForTarget(ResourceMarkupTarget target) {
        ResourceTextRange targetRange = target.getTargetRegion().getTextRange();
        // This iterates the map on the UI thread, the only thread that modifies it.
        for (List<ReadingPlanData> readingPlanDataList : m_readingPlanMap.values()) {
            for (ReadingPlanData data : readingPlanDataList) {

                // Positions are normalized before the contains test so that an offset at a
                // boundary is compared in the same form as the target range.
                LogosResourcePosition normalizedPosition =
                        data.position == null ? null : data.position.normalizeOffset();

                if (normalizedPosition != null
                        && targetRange.getResource().equals(normalizedPosition.getResource())
                        && targetRange.contains(normalizedPosition)) {
                    EmbeddedResourceDisplayUri uri =
                            data.hotTitle == null || data.embeddedUri == null ?
                                    null : data.embeddedUri;
                    ReadingPlanMarkup markup =
                            new ReadingPlanMarkup(
                                    data.label == m_startReading,
                                    data.label,
                                    data.date,
                                    data.hotTitle,
                                    uri,
                                    data.readingPlanTitle);
                    target.addMarkupRange(new ResourceMarkupTextRange(
                            new LogosResourceTextRange(normalizedPosition, normalizedPosition),
                            markup));
                }
            }
        }
    }

    /**
     * Return information string.
     *
     * @return information string.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        sb.append("ReadingPlanVisualFilter");
        sb.append("(");
        sb.append("resourceId=");
        if (m_resource != null) {
            // Only the id is printed, and only once the resource has opened; before that, or after
            // a failed open, the output reads "resource is null".
            sb.append(m_resourceId);
            sb.append(')');
        } else {
            sb.append("resource is null)");
        }

        return sb.toString();
    }

    /**
     * Load the plans for the resource ID.
     */
    private List<ReadingPlanLoadData> loadPlans() {
        // NOTE: This code runs on the background thread. The loaded plans are written to
        // m_readingPlanMap in onPostExecute before raising the changed event.
        Stopwatch stopwatch = Stopwatch.createStarted();
        List<ReadingPlanLoadData> readingPlanDatas = Lists.newArrayList();

        // m_resource and the label strings are set here on the background thread; other code reads
        // them later after the queued work has finished.
        m_resource = LogosServices.getOpenResourceHelper().openResource(m_resourceId);
        if (m_resource == null) {
            Log.w("ReadingPlanVisualFilter", "Couldn't open resource " + m_resourceId);
        } else {
            // Read the localizable strings
            Context applicationContext = ApplicationUtility.getApplicationContext();
            m_startReading = applicationContext.getString(R.string.reading_plan_markup_start_reading);
            m_stopReading = applicationContext.getString(R.string.reading_plan_markup_stop_reading);
            m_keepReading = applicationContext.getString(R.string.reading_plan_markup_keep_reading);
            m_doneReading = applicationContext.getString(R.string.reading_plan_markup_done);
            m_readReading = applicationContext.getString(R.string.reading_plan_markup_read);

            IReadingPlanManager readingPlanManager = LogosServices.getReadingPlanManager(ApplicationUtility.getApplicationContext());
            Set<String> readingPlanDocumentIds = readingPlanManager.getReadingPlans().keySet();

            for (String documentId : readingPlanDocumentIds) {
                // It's possible to get a null plan here, because there is a tiny time window between
                // when the documentId is gotten from manager and when the document is loaded from the
                // manager. It could briefly be that the plan was deleted during this operation.
                IReadingPlanDocument readingPlanDocument = readingPlanManager.getReadingPlan(documentId);
                if (readingPlanDocument != null) {
                    List<SessionInfo> sessionInfos = readingPlanDocument.getSessionInfos();
                    // Plans that do not reference this resource, or that have no sessions, are
                    // skipped and produce no markup.
                    if (!readingPlanManager.getResourceIdsForReadingPlan(documentId).contains(m_resourceId)
                            || sessionInfos == null
                            || sessionInfos.isEmpty()) {
                        continue;
                    }

                    ReadingPlanLoadData plan = loadPlan(readingPlanDocument);
                    if (plan != null) {
                        readingPlanDatas.add(plan);
                    }
                }
            }
        }
        Log.d("ReadingPlanVisualFilter", "loadPlans() loaded " + readingPlanDatas.size() + " plans in " + stopwatch.elapsed(TimeUnit.MILLISECONDS) + "ms");

        return readingPlanDatas;
    }

    /**
     * Loads the current reading plan for the documentId.
     *
     * @param readingPlanDocument The reading plan document.
     *
     * @return The reading plan load data.
     */
    private ReadingPlanLoadData loadPlan(IReadingPlanDocument readingPlanDocument) {
        String documentId = readingPlanDocument.getReadingPlanId();

        IReadingPlanSummary summary = LogosServices.getReadingPlanManager(ApplicationUtility.getApplicationContext()).getReadingPlanSummary(documentId);
        if (summary == null) {
            Log.e("ReadingPlanVisualFilter", "Got null ReadingPlanSummary for documentId:" + documentId + " and resourceId:" + m_resourceId);
            return null;
        }

        // A value of -1 means there is no current session; the plan is then logged and dropped.
        int sessionIndex = summary.getCurrentSessionIndex();

        SessionInfo sessionInfo = null;
        if (sessionIndex != -1) {
            // The summary's index can be out of range for the document's session list, so the
            // exception is caught and the plan is dropped.
            try {
                sessionInfo =
                    readingPlanDocument.getSessionInfos() != null ?
                        readingPlanDocument.getSessionInfos().get(sessionIndex) :
                        null;
            } catch (IndexOutOfBoundsException ex) {
                Log.e("ReadingPlanVisualFilter", "failed to load plan for sessionIndex=" + sessionIndex, ex);
            }
        }
        if (sessionInfo == null) {
            Log.e("ReadingPlanVisualFilter", "failed to load plan documentId=" + documentId + ", sessionIndex=" + sessionIndex);
            return null;
        }

        Date date = DateUtility.parseDay(sessionInfo.date);

        String readingPlanDate;
        // The date is shown only for scheduled plans; otherwise ReadingPlanData.date stays null.
        if(readingPlanDocument.isScheduled()) {
            readingPlanDate = FriendlyDateRenderer.renderFriendlyDate(date);
        } else {
            readingPlanDate = null;
        }

        ReadingPlanData lastPlanData = null;
        List<ReadingPlanData> plans = Lists.newArrayList();
        // The lock on this resource's id is held while other resources are opened and text ranges
        // are loaded for every reading in the session.
        try (CloseableLock lock = SinaiLock.INSTANCE.lock(m_resourceId)) {
            Map<String, Resource> resourceMap = getResourceMap(sessionInfo.readings);
            String previousReadingTitle = null;
            ReadingPlanData startData = null;
            for (ReadingInfo info : sessionInfo.readings) {
                // Readings whose resource could not be opened, or that have an empty resourceId,
                // map to null and are skipped.
                Resource resource = resourceMap.get(info.resourceId);
                if (resource == null) {
                    continue;
                }
                ResourceTextRange textRange = resource.loadTextRangeFromString(info.textRange);
                // Only LogosResourceTextRange results are used, because the start and end are cast
                // to LogosResourcePosition below.
                if(!(textRange instanceof LogosResourceTextRange)){
                    continue;
                }

                // Titles work as follows:
                //
                // Start Reading Reading 1: Reading 1's title (clickable)
                // (not Reading 2: Reading 1's title)
                // Keep Reading Reading 2: Reading 2's title (clickable)
                // Keep Reading Reading 3: Reading 3's title (clickable)
                // Stop Reading Reading 3: Reading 3's title (clickable)
                //
                // So there's an off by one relationship. Reading 1's title is actually on the Start button.
                String previousReadingPrefix = "\u00ab ";
                String nextReadingSuffix = " \u00bb";
                String currentReadingTitle = ReadingInfoUtility.titleForSession(info);
                String startTitle;
                EmbeddedResourceDisplayUri startUri;

                // For the first reading the start button has no back link; later readings link
                // back to the previous reading's start position.
                if (startData == null) {
                    startTitle = currentReadingTitle;
                    startUri = null;
                } else {
                    Resource startResource = startData.position.getResource();
                    startTitle = previousReadingPrefix + previousReadingTitle;
                    startUri = new ResourceLocationEmbeddedResourceDisplayUri(startResource.getResourceId(), startData.position.saveToString(), null);
                }

                // The previous reading's stop marker becomes "keep reading" and links forward to
                // this reading's start, so only the last reading keeps its stop label.
                if (lastPlanData != null) {
                    lastPlanData.label = m_keepReading;
                    lastPlanData.hotTitle = currentReadingTitle + nextReadingSuffix;
                    lastPlanData.embeddedUri = new ResourceLocationEmbeddedResourceDisplayUri(resource.getResourceId(), textRange.getStart().saveToString(), null);
                }

                // Each reading adds two entries: a start marker at the range start and a stop
                // marker at the range end.
                startData = new ReadingPlanData(m_startReading, readingPlanDate, (LogosResourcePosition) textRange.getStart(), startTitle, startUri, summary.getTitle());
                plans.add(startData);
                lastPlanData = new ReadingPlanData(m_stopReading, readingPlanDate, (LogosResourcePosition) textRange.getEnd(), null, null, summary.getTitle());
                plans.add(lastPlanData);

                previousReadingTitle = currentReadingTitle;
            }
        }

        // Only the final stop marker gets the done or read link; if no reading produced a range,
        // no entries are added.
        if (lastPlanData != null) {
            Set<Integer> readSessions = LogosServices.getReadingPlanManager(ApplicationUtility.getApplicationContext()).getReadSessions(documentId);
            // A session already marked read shows a check mark and no link; otherwise the stop
            // marker links to mark the session done.
            boolean hasReadSession = readSessions != null && readSessions.contains(sessionIndex);
            if (hasReadSession) {
                final char checkMark = '\u2713';
                lastPlanData.hotTitle = checkMark + " " + m_readReading;
                lastPlanData.embeddedUri = null;
            } else {
                lastPlanData.hotTitle = m_doneReading;
                lastPlanData.embeddedUri = new ReadingPlanEmbeddedResourceDisplayUri(documentId, sessionIndex);
            }
        }

        return new ReadingPlanLoadData(documentId, plans);
    }

    /**
     * Returns the intersection of readingPlanMap keyset and the provided documentIds.
     *
     * @param documentIds The set of document IDs.
     *
     * @return The intersection of the map keyset and the set.
     */
    private List<String> intersectWithReadingPlanMapKeyset(List<String> documentIds) {
        List<String> intersection = Lists.newArrayList();
        for (String documentId : documentIds) {
            if (m_readingPlanMap.containsKey(documentId)) {
                intersection.add(documentId);
            }
        }
        return intersection;
    }

    /**
     * Gets the map from resourceId to opened resource, opening any resources referenced by the
     * readings that are not in the map yet.
     *
     * @param readingInfos The reading infos that will be used to list all resources for which
     *                     we want to generate the resource map
     *
     * @return The <resourceId, Resource> resource map.
     */
    private Map<String, Resource> getResourceMap(List<ReadingInfo> readingInfos) {
        // The cache is seeded with the main resource so it is never opened again; it lives for the
        // filter's lifetime and is shared across plans.
        if (m_resourceMap == null) {
            m_resourceMap = Maps.newHashMap();
            m_resourceMap.put(m_resourceId, m_resource);
        }

        for (ReadingInfo info : readingInfos) {
            if (StringUtility.isNullOrEmpty(info.resourceId)) {
                continue;
            }

            if (m_resourceMap.containsKey(info.resourceId)) {
                continue;
            }

            // A failed open stores null, which is cached, so that resource is not retried.
            m_resourceMap.put(info.resourceId, LogosServices.getOpenResourceHelper().openResource(info.resourceId));
        }

        return m_resourceMap;
    }
}
