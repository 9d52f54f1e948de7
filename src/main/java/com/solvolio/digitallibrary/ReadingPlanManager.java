/*
 * Manages reading plans on the device: a SQLite database holds plan documents, read-session
 * status, downloaded per-resource schedules and a per-plan summary cache, and two sync client
 * repositories created in initializeSyncClientComponents exchange documents and status with the
 * reading-plan sync service. Schedule generation calls ReadingPlanService, fills in titles and
 * references, and respaces session dates by frequency when needed. Marking, restarting or shifting
 * a plan writes status, recomputes the summary cache, records the plan id in a shared change log,
 * then raises that log through the document manager. A background handler thread handles deletions
 * and schedule re-downloads triggered by broadcasts and library catalog updates.
 */
package com.solvolio.digitallibrary;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fasterxml.jackson.core.type.TypeReference;
import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.google.common.base.Splitter;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.solvolio.commonlogos.CommonLogosServices;
import com.solvolio.commonlogos.LogosBaseUri;
import com.solvolio.commonlogos.LogosServices;
import com.solvolio.commonlogos.devotions.ReadingPlanSummary;
import com.solvolio.commonlogos.documents.Document;
import com.solvolio.commonlogos.documents.DocumentKindManager;
import com.solvolio.commonlogos.documents.DocumentManagerBase;
import com.solvolio.commonlogos.documents.DocumentSharingService;
import com.solvolio.commonlogos.documents.DocumentSyncChangeLog;
import com.solvolio.commonlogos.documents.IDocumentInfo;
import com.solvolio.commonlogos.readingplan.view.ReadingPlanScreenType;
import com.solvolio.digitallibrary.web.ReadingPlanService;
import com.solvolio.documents.contracts.readingplan.NewReadingPlanResponse;
import com.solvolio.documents.contracts.readingplan.ReadingInfo;
import com.solvolio.documents.contracts.readingplan.ReadingPlanDocument;
import com.solvolio.documents.contracts.readingplan.ReadingPlanFrequencyDays;
import com.solvolio.documents.contracts.readingplan.ReadingPlanFrequencyMode;
import com.solvolio.documents.contracts.readingplan.ReadingPlanSession;
import com.solvolio.documents.contracts.readingplan.ReadingPlanSessionFromSync;
import com.solvolio.documents.contracts.readingplan.ReadingPlanSessionReading;
import com.solvolio.documents.contracts.readingplan.ReadingPlanSessionReadingFromSync;
import com.solvolio.documents.contracts.readingplan.ReadingPlanSessions;
import com.solvolio.documents.contracts.readingplan.ReadingPlanSettings;
import com.solvolio.documents.contracts.readingplan.ReadingPlanStatusSyncItem;
import com.solvolio.documents.contracts.readingplan.ReadingPlanSyncItem;
import com.solvolio.documents.contracts.readingplan.ReadingPlanTimeframeMode;
import com.solvolio.documents.contracts.readingplan.SessionInfo;
import com.solvolio.documents.contracts.readingplan.SessionInfoRequest;
import com.solvolio.documents.contracts.readingplan.SessionInfoResponse;
import com.solvolio.navigation.ReadingPlanAppCommand;
import com.solvolio.sync.SyncLatestItemsResult;
import com.solvolio.sync.SyncSubmitResult;
import com.solvolio.sync.client.ISyncClientComponentsProvider;
import com.solvolio.sync.client.SyncClientComponents;
import com.solvolio.sync.client.SyncClientItemState;
import com.solvolio.sync.client.sqlite.SqliteSyncClientRepositoryUtility;
import com.solvolio.sync.webservice.JsonSyncService;
import com.solvolio.utility.DateUtility;
import com.solvolio.utility.IndexSetUtility;
import com.solvolio.utility.JsonUtility;
import com.solvolio.utility.OurFunction;
import com.solvolio.utility.Scope;
import com.solvolio.utility.StringUtility;
import com.solvolio.utility.TimeUtility;
import com.solvolio.utility.android.ApplicationUtility;
import com.solvolio.utility.android.DatabaseUtility;
import com.solvolio.utility.android.OurSQLiteOpenHelper;
import com.solvolio.utility.data.CursorUtility;
import com.solvolio.utility.data.IConnector;
import com.solvolio.utility.net.WebServiceException;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * This class implements the <see cref="IReadingPlanManager"/> interface.
 */
public final class ReadingPlanManager implements IReadingPlanManager, ISyncClientComponentsProvider {
    /**
     * Schema version passed to the open helper. onUpgrade walks each older version step by step up
     * to this number, and the create script stores it in the Info table.
     */
    private static final int CURRENT_DATABASE_VERSION = 7;
    /**
     * Sync endpoints are built once from the configured reading-plan sync base URI. Document items
     * go to SYNC_URI and read-status items go to STATUS_SYNC_URI, each through its own
     * JsonSyncService.
     */
    private static final String BASE_URI = LogosBaseUri.getBaseUri().readingPlansSyncService;
    private static final String SYNC_URI = BASE_URI + "plans/sync";
    private static final String STATUS_SYNC_URI = BASE_URI + "status/sync";
    static final String UPGRADE_URI = BASE_URI + "plans/sync/upgradedata";
    /**
     * Static, so every manager instance serializes its change-log access on the same monitor. It
     * guards both add methods and the swap in submitChangeLog.
     */
    private static final Object CHANGE_LOG_LOCK = new Object();
    private static final Object NEW_READING_PLAN_LOCK = new Object();
    /**
     * Fresh-install schema, run in order by onCreate. ReadingPlanDocuments has one row per plan
     * keyed by DocumentId, with Settings and Sessions JSON. ReadingPlanStatus is keyed by SyncId,
     * which matches a document's ScheduleId, and stores ReadSessions as an index-set string.
     * ReadingPlanSchedules keeps processed session JSON per ScheduleId and ResourceId.
     * ReadingPlanSummaryCache keeps one precomputed summary per document id. The final insert
     * records the version row.
     */
    protected static final String[] SQL_CREATE_SCHEMA = {
            "create table Info (Version int not null, NeedsUpgrade int);",
            "create table ReadingPlanDocuments (" +
                    "  Id integer primary key autoincrement," +
                    "  DocumentId text not null," +
                    "  Title text," +
                    "  HasUserEditedTitle int not null," +
                    "  ScheduleId guid," +
                    "  Settings text," +
                    "  Sessions text," +
                    "  GroupId text," +
                    "  SyncState int not null," +
                    "  ModifiedDate text," +
                    "  IsDeleted int not null," +
                    "  SyncRevision integer" +
                    ");",
            "create index ReadingPlanDocuments_DocumentId on ReadingPlanDocuments(DocumentId);",
            "create index ReadingPlanDocuments_ScheduleId on ReadingPlanDocuments(ScheduleId);",
            "create table ReadingPlanStatus (" +
                    "  Id integer primary key autoincrement," +
                    "  SyncId text not null," +
                    "  ResourceId text," +
                    "  ReadSessions text," +
                    "  SyncState int not null," +
                    "  ModifiedDate text," +
                    "  IsDeleted int not null," +
                    "  SyncRevision integer" +
                    ");",
            "create index ReadingPlanStatus_SyncId on ReadingPlanStatus(SyncId);",
            "create table ReadingPlanSchedules (" +
                    "  Id integer primary key autoincrement," +
                    "  DocumentId text not null," +
                    "  ScheduleId guid not null," +
                    "  ResourceId text not null," +
                    "  ResourceIds text," +
                    "  ProcessedSessions text not null" +
                    ");",
            "create table ReadingPlanSummaryCache (" +
                    "Id text primary key," +
                    "LastReadSession text," +
                    "LastReadSessionIndex int," +
                    "CurrentSession text," +
                    "CurrentSessionIndex int," +
                    "TotalSessionCount int" +
                    ");",
            "create index ReadingPlanSchedules_ScheduleId on ReadingPlanDocuments(ScheduleId);",
            String.format(Locale.US, "insert into info (Version) values (%d);", CURRENT_DATABASE_VERSION)
    };

    /**
     * Resource types allowed as the basis of a reading plan. canCreateReadingPlanFor checks
     * membership, and canCreateReadingPlanForTypes hands out a copy, so callers cannot change this
     * set.
     */
    private static final Set<CommonResourceType> CAN_CREATE_READING_PLAN_FOR_TYPES =
            EnumSet.of(CommonResourceType.AncientManuscript,
                    CommonResourceType.AncientManuscriptTranslation,
                    CommonResourceType.Autobiography,
                    CommonResourceType.Bible,
                    CommonResourceType.BibleStudy,
                    CommonResourceType.BiblicalTheology,
                    CommonResourceType.Biography,
                    CommonResourceType.Catechism,
                    CommonResourceType.ChurchHistory,
                    CommonResourceType.CollectedWork,
                    CommonResourceType.ConfessionalDocument,
                    CommonResourceType.Curriculum,
                    CommonResourceType.DailyDevotional,
                    CommonResourceType.Devotional,
                    CommonResourceType.EditedVolume,
                    CommonResourceType.Festschrift,
                    CommonResourceType.Grammar,
                    CommonResourceType.Handbook,
                    CommonResourceType.Hymnal,
                    CommonResourceType.Illustrations,
                    CommonResourceType.Journal,
                    CommonResourceType.Lecture,
                    CommonResourceType.Letters,
                    CommonResourceType.Magazine,
                    CommonResourceType.Monograph,
                    CommonResourceType.MonographSeries,
                    CommonResourceType.NewTestamentIntroduction,
                    CommonResourceType.NewTestamentSurvey,
                    CommonResourceType.OldTestamentIntroduction,
                    CommonResourceType.OldTestamentSurvey,
                    CommonResourceType.PersonalJournal,
                    CommonResourceType.Poetry,
                    CommonResourceType.Prayers,
                    CommonResourceType.SermonOutlines,
                    CommonResourceType.Sermons,
                    CommonResourceType.StudyGuide,
                    CommonResourceType.Survey,
                    CommonResourceType.SystematicTheology,
                    CommonResourceType.Workbook);

    /**
     * When the catalog reports updated resource info, this posts retryScheduleDownload to the
     * background handler. Schedules that could not be fetched earlier are tried again without
     * blocking the notifying thread. Catalog progress events are ignored.
     */
    private final LibraryCatalogUpdateListener m_libraryCatalogUpdateListener =
            new LibraryCatalogUpdateListener() {
                @Override
                public void onResourceInfoUpdated(List<String> resourceIds) {
                    m_handler.post(new Runnable() {
                        @Override
                        public void run() {
                            retryScheduleDownload();
                        }
                    });
                }

                @Override
                public void onLibraryCatalogUpdated(LibraryCatalogUpdateState state,
                                                    LibraryCatalogUpdateProgress progress) {
                    // We do not care about others
                }
            };

    /**
     * Document factory given to the document manager; it wraps each document info it receives in a
     * ReadingPlanDocument.
     */
    private final DocumentKindManager m_documentKindManager = new DocumentKindManager() {
        @Override
        public Document createDocument(IDocumentInfo documentInfo) {
            return new ReadingPlanDocument(documentInfo);
        }
    };

    /**
     * Source of per-call connectors onto readingplan.db. Each method creates its own connector and
     * closes it in a finally block.
     */
    private ConnectorProvider m_databaseProvider;
    private final Handler m_handler;
    /**
     * Both repositories stay null until initializeSyncClientComponents runs. loadDocument,
     * saveDocumentSyncItem and markReadingPlan call them directly, so they need that call to have
     * happened first; the deletion receiver checks for null instead.
     */
    private ReadingPlanDocumentSyncClientRepository m_documentSyncClientRepository;
    private ReadingPlanStatusSyncClientRepository m_statusSyncClientRepository;

    /**
     * Collects added and modified plan ids between submissions. submitChangeLog replaces it with a
     * fresh log each time it raises it, and it is only touched under CHANGE_LOG_LOCK.
     */
    private DocumentSyncChangeLog m_currentChangeLog;
    /**
     * Set by onUpgrade when the database moves up from version 1. That happens inside the
     * constructor's getWritableDatabase call, and the flag is read later in the same constructor.
     */
    private boolean m_shouldCachePreexistingSessionData;
    /**
     * Listens for local document-change broadcasts and mirrors deletions of reading-plan documents
     * into this database. It marks rows deleted and Modified so the sync repositories send the
     * deletion.
     */
    private final BroadcastReceiver m_receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("DocumentManager.ACTION_DOCUMENTS_CHANGED".equals(intent.getAction())) {
                final DocumentSyncChangeLog changeLog = intent.getParcelableExtra(
                        "DocumentManager.EXTRA_DOCUMENT_SYNC_CHANGE_LOG");
                // Returns early for broadcasts without a change log, for logs of other document
                // kinds, and for logs with no deleted ids. Additions and modifications need no
                // local handling here.
                if (changeLog == null
                        || !changeLog.getDocumentKind().equals(ReadingPlanDocument.getDocumentKind())
                        || changeLog.getDeletedItemIds().size() == 0) {
                    return;
                }

                // The database writes run on the handler thread, not on the thread that delivers
                // the broadcast.
                m_handler.post(new Runnable() {
                    @Override
                    public void run() {
                        IConnector connector = m_databaseProvider.createConnector();
                        try {
                            try (Scope transaction = connector.beginTransaction()) {
                                // One timestamp is shared by every row updated for this broadcast.
                                final String nowString = DateUtility.toIso8601(new Date(), false);
                                for (String documentId : changeLog.getDeletedItemIds()) {
                                    // The status row is found through the document's ScheduleId,
                                    // so it must be read before the document row is marked. A
                                    // document without a schedule only has its own row updated.
                                    String scheduleId = connector.executeScalar("select ScheduleId from ReadingPlanDocuments where DocumentId = ?",
                                            CursorUtility.toStringScalar(), documentId);
                                    if (!StringUtility.isNullOrEmpty(scheduleId)) {
                                        connector.executeNonQuery("update ReadingPlanStatus set IsDeleted = 1, SyncState = ?, ModifiedDate = ? where SyncId = ?",
                                                SyncClientItemState.Modified.getValue(), nowString, scheduleId);
                                    }
                                    connector.executeNonQuery("update ReadingPlanDocuments set IsDeleted = 1, ModifiedDate = ?, SyncState = ? where DocumentId = ?",
                                            nowString, SyncClientItemState.Modified.getValue(), documentId);
                                }

                                // All deletions in one broadcast commit together. The repository
                                // is told about the change only after the commit and the connector
                                // close.
                                connector.commitTransaction();
                            }
                        } finally {
                            connector.close();
                        }

                        if (m_documentSyncClientRepository != null) {
                            m_documentSyncClientRepository.raiseItemModified();
                        }
                    }
                });
            }
        }
    };

    public ReadingPlanManager(@NonNull Context context) {
        Log.i("ReadingPlanManager", "Creating java ReadingPlanManager singleton");
        // Throws IllegalStateException when the product configuration does not support reading
        // plans, so no database, listener or thread is set up in that case.
        Preconditions.checkState(
                LogosServices.getProductConfiguration(context).supportsReadingPlans());

        m_currentChangeLog = new DocumentSyncChangeLog(ReadingPlanDocument.getDocumentKind());

        ReadingPlanManagerOpenHelper databaseOpenHelper = new ReadingPlanManagerOpenHelper(context);
        m_databaseProvider = new ConnectorProvider(databaseOpenHelper);
        // Open and close the database once so that it is created or upgraded at startup.
        databaseOpenHelper.getWritableDatabase().close();

        CommonLogosServices.getLibraryCatalog().addLibraryCatalogUpdateListener(
                m_libraryCatalogUpdateListener);

        // Create handler thread and message loop for background tasks.
        HandlerThread thread = new HandlerThread("ReadingPlanManager",
                android.os.Process.THREAD_PRIORITY_BACKGROUND);
        // The thread runs for the manager's whole lifetime; finalize quits its looper.
        thread.start();
        m_handler = new Handler(thread.getLooper());

        IntentFilter intentFilter = new IntentFilter("DocumentManager.ACTION_DOCUMENTS_CHANGED");
        // Registered with the local broadcast manager, so only in-process document-change
        // broadcasts reach m_receiver. finalize unregisters it.
        LocalBroadcastManager.getInstance(context).registerReceiver(m_receiver, intentFilter);

        // True only when the database open above ran the version 1 upgrade step, which created an
        // empty ReadingPlanSummaryCache. In that case every existing plan gets a cache row, and
        // all plans are registered with the document manager as preexisting documents. This must
        // stay after the database open, because that open is what sets the flag.
        if (m_shouldCachePreexistingSessionData) {
            cachePreexistingSessionData();
            Log.v("ReadingPlanManager", "Successfully cached preexisting reading plan session data");
            CommonLogosServices.getDocumentManager().addPreexistingDocuments(
                    ReadingPlanDocument.getDocumentKind(), getReadingPlans());
        }
    }

    /**
     * Releases what the constructor acquired: the broadcast registration, the connector provider
     * and the handler thread's looper. It always ends by calling Object.finalize.
     */
    @Override
    protected void finalize() throws Throwable {
        try {
            Log.i("ReadingPlanManager", "Finalizing ReadingPlanManager singleton");
            LocalBroadcastManager.getInstance(ApplicationUtility.getApplicationContext())
                    .unregisterReceiver(m_receiver);

            m_databaseProvider.close();
            m_handler.getLooper().quit();
        } finally {
            super.finalize();
        }
    }

    public ConnectorProvider getDatabaseProvider() {
        return m_databaseProvider;
    }

    public DocumentKindManager getDocumentKindManager() {
        return m_documentKindManager;
    }

    /**
     * Opens the session-readings screen at the given session of the plan by executing a
     * ReadingPlanAppCommand.
     */
    public void displayReading(int session, String readingPlanId, String readingPlanTitle, boolean readValue) {
        new ReadingPlanAppCommand(ReadingPlanScreenType.READING_PLAN_DOCUMENT_SESSION_READINGS.name(),
                readingPlanId, readingPlanTitle, session).execute();

    }

    /**
     * Maps DocumentId to Title for every plan row not marked deleted; a null title is kept as a
     * null value. The constructor also passes this map to the document manager as the preexisting
     * documents after a version 1 upgrade.
     */
    @Override
    public Map<String, String> getReadingPlans() {
        IConnector connector = m_databaseProvider.createConnector();
        try {
            Cursor cursor = connector.executeReader("select DocumentId, Title from ReadingPlanDocuments where IsDeleted = 0");
            try {
                Map<String, String> retVal = Maps.newHashMap();
                while (cursor.moveToNext()) {
                    retVal.put(cursor.getString(0), cursor.getString(1));
                }

                return retVal;
            } finally {
                DatabaseUtility.closeQuietly(cursor);
            }
        } finally {
            connector.close();
        }
    }

    /**
     * Reads the document sync item through the document repository, on a connector created here.
     * The status sync item comes from the status repository under the same id. Both repositories
     * must already exist.
     */
    public Pair<ReadingPlanSyncItem, ReadingPlanStatusSyncItem> loadDocument(String documentId) {
        IConnector connector = getDatabaseProvider().createConnector();
        try {
            return new Pair<ReadingPlanSyncItem, ReadingPlanStatusSyncItem>(
                    m_documentSyncClientRepository.readItem(documentId, connector),
                    m_statusSyncClientRepository.readItem(documentId));
        } finally {
            connector.close();
        }
    }

    /**
     * Wraps the session list in a SessionInfoResponse only when one is given, so a null list
     * passes a null response to the repository. After saving, the document repository raises its
     * modified event and any pending change log is submitted.
     */
    public void saveDocumentSyncItem(ReadingPlanSyncItem documentSyncItem, List<SessionInfo> sessions) {
        SessionInfoResponse sessionInfoResponse = null;
        if (sessions != null) {
            sessionInfoResponse = new SessionInfoResponse();
            sessionInfoResponse.sessions = sessions;
        }

        IConnector connector = m_databaseProvider.createConnector();
        try {
            m_documentSyncClientRepository.saveSyncItem(connector, documentSyncItem, sessionInfoResponse);
            m_documentSyncClientRepository.raiseItemModified();
        } finally {
            connector.close();
        }

        submitChangeLog();
    }

    /**
     * Looks the plan up through the document manager, not this database. Returns null for a null
     * id, a missing document manager or an unknown id. The cast expects the document manager to
     * hold a ReadingPlanDocument for this id.
     */
    @Override
    public ReadingPlanDocument getReadingPlan(@Nullable String readingPlanId) {
        if (readingPlanId == null) {
            return null;
        }
        DocumentManagerBase documentManager = CommonLogosServices.getDocumentManager();
        if (documentManager == null) {
            return null;
        }
        IDocumentInfo documentInfo = documentManager.getDocumentInfo(readingPlanId);
        return (ReadingPlanDocument) ((documentInfo != null) ? documentInfo.getDocument() : null);
    }

    /**
     * Combines the document row (title, schedule id, settings) with its ReadingPlanSummaryCache
     * row. Returns null for an empty id, or when no cache row exists even if the document row
     * does.
     */
    @Override
    public ReadingPlanSummary getReadingPlanSummary(String readingPlanId) {
        if (StringUtility.isNullOrEmpty(readingPlanId)) {
            return null;
        }

        ReadingPlanSummary retVal = null;
        IConnector connector = m_databaseProvider.createConnector();
        try {
            String title = null;
            String scheduleId = null;
            boolean isScheduled = true;
            String templateId = null;
            Cursor cursor = connector.executeReader("select Title, ScheduleId, Settings from ReadingPlanDocuments where DocumentId = ? and IsDeleted = 0",
                    readingPlanId);
            try {
                if (cursor.moveToFirst()) {
                    title = cursor.getString(0);
                    scheduleId = cursor.getString(1);
                    ReadingPlanSettings settings = JsonUtility.fromJson(cursor.getString(2),
                            ReadingPlanSettings.ReadingPlanSettingsTypeReference);
                    if (settings != null) {
                        templateId = settings.range != null ? settings.range.prebuiltCustomName : null;
                        // A start date of exactly "1900-01-01" marks a plan as unscheduled. A
                        // missing row or settings that fail to parse leave isScheduled true.
                        isScheduled = !"1900-01-01".equals(settings.startDate);
                    }
                }
            } finally {
                DatabaseUtility.closeQuietly(cursor);
            }

            cursor = connector.executeReader("select LastReadSession, CurrentSession, LastReadSessionIndex, CurrentSessionIndex, TotalSessionCount from ReadingPlanSummaryCache where Id = ?",
                    readingPlanId);
            try {
                if (cursor.moveToFirst()) {
                    retVal = ReadingPlanSummary.createSummary(cursor.getString(0), cursor.getString(1));
                    retVal.readingPlanId = readingPlanId;
                    retVal.title = title;
                    retVal.isScheduled = isScheduled;
                    // Null indices in the cache become -1. Read sessions are loaded through the
                    // three-argument getReadSessions, only if the document's current ScheduleId
                    // still equals the one read above.
                    retVal.lastReadSessionIndex = cursor.isNull(2) ? -1 : cursor.getInt(2);
                    retVal.currentSessionIndex = cursor.isNull(3) ? -1 : cursor.getInt(3);
                    retVal.totalSessionCount = cursor.getInt(4);
                    retVal.readSessions = getReadSessions(readingPlanId, scheduleId, connector);
                    retVal.resolveStatisticsFromCurrentData();
                    retVal.templateId = templateId;
                }
            } finally {
                DatabaseUtility.closeQuietly(cursor);
            }
        } finally {
            connector.close();
        }

        return retVal;
    }

    /**
     * Default overload. Every day is a reading day, so generateSessionsForTemplate does no
     * rescheduling.
     */
    public boolean generateScheduleForReadingPlan(ReadingPlanDocument document, String templateId) {
        return generateScheduleForReadingPlan(document, templateId, ReadingPlanFrequencyMode.EveryDay,
                ReadingPlanFrequencyDays.noDays());
    }

    /**
     * Generates the sessions for the passed in <see cref="ReadingPlanDocument"/> and stores the
     * resulting schedule, timeframe, frequency and start date on it.
     *
     * @param document       The document to update with the generated schedule.
     * @param templateId     The template to generate the sessions from, or null or empty for the
     *                       default reading plan.
     * @param frequencyMode  The mode of scheduling reading frequencies.
     * @param frequencyDays  A <see cref="ReadingPlanFrequencyDays"/> object containing the days that
     *                       are scheduled for readings.
     * @return true if the sessions were generated.
     */
    public boolean generateScheduleForReadingPlan(ReadingPlanDocument document,
                                                  String templateId,
                                                  ReadingPlanFrequencyMode frequencyMode,
                                                  ReadingPlanFrequencyDays frequencyDays) {
        // A plan without a resource id cannot be scheduled; checkArgument throws
        // IllegalArgumentException.
        String resourceId = document.getResourceId();
        Preconditions.checkArgument(!StringUtility.isNullOrEmpty(resourceId));

        Date startDate = document.getStartDate();
        // Uses the document's own start date when set, otherwise today.
        NewReadingPlanResponse readingPlanResp = generateSessionsForTemplate(resourceId,
                templateId,
                startDate != null ? startDate : DateUtility.getToday(),
                frequencyMode,
                frequencyDays);

        // A null service response leaves the document untouched.
        if (readingPlanResp == null) {
            return false;
        }

        // A named template fixes the plan length to the number of returned sessions; for example,
        // 30 sessions give a Sessions timeframe of 30. With no template, the default plan uses a
        // one-year timeframe.
        if (!StringUtility.isNullOrEmpty(templateId)) {
            document.setTimeframeMode(ReadingPlanTimeframeMode.Sessions, readingPlanResp.sessions.size(), null);
        } else {
            document.setTimeframeMode(ReadingPlanTimeframeMode.OneYear, null, null);
        }
        document.setFrequencyMode(frequencyMode, frequencyDays);

        // Every reading in every session is stamped with the plan's resource id before the
        // schedule is stored on the document.
        propagateResourceIdToSessionInfos(resourceId, readingPlanResp.sessions);
        document.setSchedule(readingPlanResp.schedule, readingPlanResp.sessions);
        // The start date is taken from the first scheduled session, which can differ from the
        // requested date after rescheduling. This needs the schedule to contain at least one
        // session.
        document.setStartDate(DateUtility.parseDay(readingPlanResp.schedule.sessions.get(0).date));

        return true;
    }

    public NewReadingPlanResponse generateSessionsForTemplate(String resourceId, String templateId,
                                                              Date startDate,
                                                              ReadingPlanFrequencyMode frequencyMode,
                                                              ReadingPlanFrequencyDays frequencyDays) {
        // Each call creates and closes its own service. The service is closed before
        // post-processing, which works only on the returned objects.
        ReadingPlanService readingPlanService = new ReadingPlanService();
        NewReadingPlanResponse readingPlanResp;

        if (!StringUtility.isNullOrEmpty(templateId)) {
            readingPlanResp = readingPlanService.getNewReadingPlan(resourceId,
                    startDate, templateId);
        } else {
            readingPlanResp = readingPlanService.getDefaultReadingPlan(resourceId,
                    startDate);
        }
        readingPlanService.close();

        if (readingPlanResp != null) {
            // Post-processing runs in this order: empty reading groups are stripped first, then
            // titles and references are copied into the session infos, then dates are respread
            // when the frequency is not every day.
            PostProcessFixSessionsEmptyReadings(readingPlanResp.schedule.sessions);

            loadSessionTitlesAndReferences(readingPlanResp.schedule.sessions,
                    readingPlanResp.sessions);

            // Reschedule the readings unless the frequency is "EveryDay"
            if (frequencyMode != ReadingPlanFrequencyMode.EveryDay) {
                scheduleReadings(readingPlanResp.schedule.sessions,
                        readingPlanResp.sessions,
                        startDate,
                        frequencyMode,
                        frequencyDays);
            }
        }

        return readingPlanResp;
    }

    /**
     * Assigns plan days to sessions in order. For each session the calendar moves forward until
     * frequencyMode accepts the weekday; that day is written to the session info and, when given,
     * to the matching sync session; then the calendar moves one day past it. For example, with a
     * mode that accepts only Monday, Wednesday and Friday and a Tuesday start, three sessions get
     * Wednesday, Friday and the following Monday. When sessionReadings is not null, it must be at
     * least as long as sessions.
     */
    public void scheduleReadings(List<ReadingPlanSessionFromSync> sessionReadings,
                                 List<SessionInfo> sessions,
                                 Date startDate,
                                 ReadingPlanFrequencyMode frequencyMode,
                                 ReadingPlanFrequencyDays frequencyDays) {
        Calendar calendar = Calendar.getInstance();
        // Round-tripping through a day string drops the time of day, so the walk moves in whole
        // days.
        calendar.setTime(DateUtility.parseDay(DateUtility.toDayString(startDate)));
        // The search stops ten years after the start. If no accepted day is found by then, the
        // session takes the date the calendar has reached.
        Date limit = new Date(startDate.getTime() + TimeUtility.yearsToMilliseconds(10));

        // For this number of sessions add one day excluding days not applicable to the frequency mode.
        for (int i = 0; i < sessions.size(); i++) {
            while (!frequencyMode.isDayOfWeekOnPlan(calendar.get(Calendar.DAY_OF_WEEK), frequencyDays)) {
                if (calendar.getTime().before(limit)) {
                    calendar.add(Calendar.DAY_OF_MONTH, 1);
                } else {
                    break;
                }
            }

            String dateString = DateUtility.toDayString(calendar.getTime());
            sessions.get(i).date = dateString;
            if (sessionReadings != null) {
                sessionReadings.get(i).date = dateString;
            }

            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
    }

    /**
     * Copies data from the sync sessions into the session infos by position, over the shorter of
     * the two lists, and fills only titles and references that are still empty. References come
     * only from the first reading group, and only when its size equals the session info's reading
     * count, so readings pair up by index.
     */
    public void loadSessionTitlesAndReferences(List<ReadingPlanSessionFromSync> sessionReadings,
                                               List<SessionInfo> sessions) {
        int sessionCount = (sessionReadings == null) ? sessions.size() : Math.min(sessionReadings.size(), sessions.size());

        for (int i = 0; i < sessionCount; i++) {
            ReadingPlanSessionFromSync reading = (sessionReadings != null) ? sessionReadings.get(i) : null;
            SessionInfo sessionInfo = sessions.get(i);
            if (reading != null) {
                if (StringUtility.isNullOrEmpty(sessionInfo.title)) {
                    sessionInfo.title = reading.title;
                }

                List<List<ReadingPlanSessionReadingFromSync>> sessionReading = reading.readings;
                // Fill sessionInfo references with calculated references
                if (sessionReading != null && sessionReading.size() > 0 && sessionReading.get(0) != null && sessionInfo.readings.size() == sessionReading.get(0).size()) {
                    List<ReadingPlanSessionReadingFromSync> readings = reading.readings.get(0);
                    List<ReadingInfo> sessionInfoReadings = sessionInfo.readings;
                    for (int j = 0; j < readings.size(); j++) {
                        if (StringUtility.isNullOrEmpty(sessionInfoReadings.get(j).reference)) {
                            sessionInfoReadings.get(j).reference = readings.get(j).reference;
                        }
                    }
                }
            }
        }
    }

    /**
     * Collects the plan's resource ids from its status and schedule, then asks the library catalog
     * for their infos, requesting only the resource id field.
     */
    public boolean ownsAReadingPlanResource(String readingPlanId) {
        ArrayList<String> resourceIds = new ArrayList<String>(getResourceIdsForReadingPlan(readingPlanId));

        // Get LibraryCatalog.
        ILibraryCatalog libraryCatalog = CommonLogosServices.getLibraryCatalog();

        // Determine if one of the resources on the reading plan is owned
        List<IResourceInfo> result =
                libraryCatalog.getResourceInfosForResourceIds(resourceIds, ResourceFieldSet.RESOURCE_ID);
        return !result.isEmpty();
    }

    /**
     * An unknown type name gives no CommonResourceType, and the method returns false.
     */
    public static boolean canCreateReadingPlanFor(String typeName) {
        CommonResourceType specificResourceType = CommonResourceType.getByTypeName(typeName);
        return (specificResourceType != null && CAN_CREATE_READING_PLAN_FOR_TYPES.contains(specificResourceType));
    }

    public static List<CommonResourceType> canCreateReadingPlanForTypes() {
        return new ArrayList<>(CAN_CREATE_READING_PLAN_FOR_TYPES);
    }

    /**
     * Loads the processed sessions stored for the plan's current schedule. The resource id comes
     * from the status row, or from the document settings when the status has none; with no
     * resource id at all, the schedule is matched by ScheduleId alone. Returns null when the plan
     * is deleted or has no schedule, or when no data is stored or it fails to parse.
     */
    public List<SessionInfo> getSessions(String readingPlanId) {
        String processedSessionsData = null;

        IConnector transaction = m_databaseProvider.createConnector();
        try {
            String scheduleId = transaction.executeScalar("select ScheduleId from ReadingPlanDocuments where DocumentId = ? and IsDeleted = 0",
                    CursorUtility.toStringScalar(), readingPlanId);
            if (!StringUtility.isNullOrEmpty(scheduleId)) {
                String resourceId = transaction.executeScalar("select ResourceId from ReadingPlanStatus where SyncId = ? and IsDeleted = 0",
                        CursorUtility.toStringScalar(), scheduleId);
                if (StringUtility.isNullOrEmpty(resourceId)) {
                    ReadingPlanSettings settings = JsonUtility.fromJson(transaction.executeScalar(
                            "select Settings from ReadingPlanDocuments where DocumentId = ?",
                            CursorUtility.toStringScalar(), readingPlanId), ReadingPlanSettings.ReadingPlanSettingsTypeReference);
                    if (settings != null)
                        resourceId = settings.resourceId;
                }

                // Read the session info
                processedSessionsData = loadProcessedSessions(transaction, scheduleId, resourceId);
            }
        } finally {
            transaction.close();
        }

        if (StringUtility.isNullOrEmpty(processedSessionsData)) {
            return null;
        }

        SessionInfoResponse sessionResponse = JsonUtility.fromJson(processedSessionsData, new TypeReference<SessionInfoResponse>() {});
        if (sessionResponse == null) {
            return null;
        }

        return sessionResponse.sessions;
    }

    @Override
    public Set<Integer> getReadSessions(String readingPlanId) {
        IConnector connection = m_databaseProvider.createConnector();
        try {
            return getReadSessions(readingPlanId, connection);
        } finally {
            connection.close();
        }
    }

    /**
     * Returns the read-session indices of the plan's current schedule, parsed from the
     * ReadSessions index-set string in its status row. An empty id returns null without touching
     * the database.
     */
    private Set<Integer> getReadSessions(@Nullable String readingPlanId, IConnector connection) {
        if (StringUtility.isNullOrEmpty(readingPlanId)) {
            return null;
        }

        String status = null;
        String scheduleId = connection.executeScalar("select ScheduleId from ReadingPlanDocuments where DocumentId = ? and IsDeleted = 0",
                CursorUtility.toStringScalar(), readingPlanId);
        if (scheduleId != null) {
            status = connection.executeScalar("select ReadSessions from ReadingPlanStatus where SyncId = ? and IsDeleted = 0",
                    CursorUtility.toStringScalar(), scheduleId);
        }
        return IndexSetUtility.parseIndexSet(status);
    }

    /**
     * Works like the two-argument form, but reads status only when the document still points at
     * the given scheduleId. A summary built from an outdated schedule id therefore gets no read
     * sessions.
     */
    private Set<Integer> getReadSessions(String readingPlanId, String scheduleId, IConnector connection) {
        if (StringUtility.isNullOrEmpty(readingPlanId) || StringUtility.isNullOrEmpty(scheduleId)) {
            return null;
        }

        String status = null;
        String existingScheduleId = connection.executeScalar("select ScheduleId from ReadingPlanDocuments where DocumentId = ? and IsDeleted = 0",
                CursorUtility.toStringScalar(), readingPlanId);
        if (existingScheduleId != null && existingScheduleId.equals(scheduleId)) {
            status = connection.executeScalar("select ReadSessions from ReadingPlanStatus where SyncId = ? and IsDeleted = 0",
                    CursorUtility.toStringScalar(), scheduleId);
        }
        return IndexSetUtility.parseIndexSet(status);
    }

    /**
     * Uses CursorUtility.readLargeStringScalerHack to read the ProcessedSessions column into the
     * builder, and returns null when that read reports failure.
     */
    private String loadProcessedSessions(IConnector transaction, String scheduleId, String resourceId) {
        StringBuilder builder = new StringBuilder();

        // A null resource id matches on the schedule id alone.
        if (resourceId == null) {
            if (!CursorUtility.readLargeStringScalerHack(transaction, builder, "ProcessedSessions", "ReadingPlanSchedules", "ScheduleId = ?", scheduleId)) {
                return null;
            }
        } else {
            if (!CursorUtility.readLargeStringScalerHack(transaction, builder, "ProcessedSessions", "ReadingPlanSchedules", "ScheduleId = ? and ResourceId = ?", scheduleId, resourceId)) {
                return null;
            }
        }

        return builder.toString();
    }

    /**
     * Marks a single session as read.
     */
    @Override
    public void markReadingPlan(String readingPlanId, int sessionIndex) {
        markReadingPlan(readingPlanId, Sets.newHashSet(sessionIndex), true);
    }

    public void markReadingPlan(String readingPlanId, int sessionIndex, boolean markRead) {
        markReadingPlan(readingPlanId, Sets.newHashSet(sessionIndex), markRead);
    }

    /**
     * Adds or removes the given indices in the plan's read set, recomputes the summary cache and
     * writes the status back as Modified, all in one transaction. Sessions with no readings that
     * lie before the first unread session are also stored as read. The status modified event and
     * the change-log submission happen only after a commit.
     */
    private void markReadingPlan(String readingPlanId, Set<Integer> sessionIndices, boolean markRead) {
        if (sessionIndices == null || sessionIndices.size() == 0) {
            Log.e("ReadingPlanManager", "markReadingPlan failed sessions was null or empty");
            return;
        }

        ReadingPlanDocument doc = getReadingPlan(readingPlanId);
        if (doc == null) {
            Log.e("ReadingPlanManager", "markReadingPlan failed: getReadingPlan('" + readingPlanId + "') returned null");
            return;
        }

        String scheduleId = doc.getScheduleId();
        if (StringUtility.isNullOrEmpty(scheduleId)) {
            Log.e("ReadingPlanManager", "markReadingPlan failed scheduleId was null or empty");
            return;
        }

        IConnector connection = m_databaseProvider.createConnector();
        try {
            try (Scope transaction = connection.beginTransaction()) {
                // The status is looked up by SyncId without an IsDeleted filter, so a deleted
                // status row is revived by the update below, which sets IsDeleted back to 0.
                Set<Integer> set = IndexSetUtility.parseIndexSet(
                        connection.executeScalar(
                                "select ReadSessions from ReadingPlanStatus where SyncId = ?",
                                CursorUtility.toStringScalar(),
                                scheduleId));

                // The reading plan status does not exist
                if (set == null) {
                    // If one exists for this scheduleId continue.
                    int count = connection.executeScalar(
                            "select count(1) from ReadingPlanStatus where SyncId=?",
                            CursorUtility.toIntegerScalar(),
                            scheduleId);

                    // A ReadingPlanStatus is being inserted against a schedule whose status has not
                    // yet been downloaded. Insert an empty, deleted status so a new status will be
                    // downloaded.
                    if (count == 0) {
                        // Create a new empty status.
                        connection.executeNonQuery(
                                "insert into ReadingPlanStatus (SyncId, SyncState, ModifiedDate, IsDeleted) values (?, ?, ?, 1)",
                                scheduleId,
                                SyncClientItemState.Modified.getValue(),
                                DateUtility.toIso8601(new Date(), false));

                        // Verify the status was actually created
                        if (connection.changes() != 1) {
                            // The insert of an empty, deleted status must add exactly one row;
                            // otherwise the method leaves before the commit.
                            return;
                        }
                    }

                    // Whether the status row already existed without read data or was just
                    // inserted, marking starts from an empty set.
                    set = Sets.newHashSet();
                }

                // Duplicates do nothing: adding an index already read, or removing one never read,
                // leaves the set unchanged.
                for (int index : sessionIndices) {
                    if (markRead) {
                        set.add(index);
                    } else {
                        set.remove(index);
                    }
                }

                // The summary cache is computed from the updated set before empty sessions are
                // merged in. The returned indices are the sessions without readings that it
                // stepped over.
                Set<Integer> emptySessions = cacheCurrentSessionData(readingPlanId, connection, set);
                // Empty sessions are stored as read
                set.addAll(emptySessions);

                // An empty set is stored as null, not as an empty string. The update must touch
                // exactly one row.
                connection.executeNonQuery(
                        "update ReadingPlanStatus set ReadSessions = ?, SyncState = ?, ModifiedDate = ?, IsDeleted = 0 where SyncId = ?",
                        set.size() != 0 ? IndexSetUtility.toString(set) : null,
                        SyncClientItemState.Modified.getValue(),
                        DateUtility.toIso8601(new Date(), false),
                        scheduleId);

                // If zero or several rows changed, the method returns before commitTransaction. No
                // modified event is raised and nothing is added to the change log.
                if (connection.changes() == 1) {
                    connection.commitTransaction();
                } else {
                    Log.w("ReadingPlanManager", "Updating ReadingPlanstatus resulted in " + connection.changes() + " database changes");
                    return;
                }
            }
        } finally {
            connection.close();
        }

        // Notifies the status repository, records the plan as modified and raises the pending
        // change log right away.
        m_statusSyncClientRepository.raiseItemModified();
        submitModifiedReadingPlanToChangeLog(readingPlanId);

        submitChangeLog();
    }

    /**
     * Reloads the document, moves its unread readings to start today, saves it, rebuilds the
     * summary cache from the new data and submits the plan as modified.
     */
    public void adjustReadingPlanFromToday(String readingPlanId) {
        ReadingPlanDocument doc = getReadingPlan(readingPlanId);
        if (doc == null) {
            return;
        }
        doc.internalLoad();
        doc.shiftUnreadReadingsToDate(new Date());
        doc.internalSave();
        IConnector connection = m_databaseProvider.createConnector();
        try {
            cacheCurrentSessionData(readingPlanId, connection);
        } finally {
            connection.close();
        }

        submitModifiedReadingPlanToChangeLog(readingPlanId);

        submitChangeLog();
    }

    /**
     * Marks every session index from 0 up to the session count minus one as read in a single call;
     * for example, a three-session plan gets indices 0, 1 and 2. Relies on getSessions returning a
     * list for this plan.
     */
    public void completeReadingPlan(String readingPlanId) {
        List<SessionInfo> sessions = getSessions(readingPlanId);
        HashSet<Integer> indiceSet = Sets.newHashSet();
        for (int i = 0; i < sessions.size(); i++) {
            indiceSet.add(i);
        }
        markReadingPlan(readingPlanId, indiceSet, true);
    }

    /**
     * Unmarks every read session, shifts unread readings to today only when the plan is scheduled,
     * saves the document and rebuilds its summary cache. When nothing was read, markReadingPlan
     * logs an error and returns, but the shift, save and cache rebuild still run.
     */
    public void restartReadingPlan(String readingPlanId) {
        ReadingPlanDocument doc = getReadingPlan(readingPlanId);
        if (doc == null) {
            return;
        }
        doc.internalLoad();
        markReadingPlan(readingPlanId, getReadSessions(readingPlanId), false);
        if (doc.isScheduled()) {
            doc.shiftUnreadReadingsToDate(new Date());
        }
        doc.internalSave();
        // Fix the cache entry locally
        IConnector connection = m_databaseProvider.createConnector();
        try {
            cacheCurrentSessionData(readingPlanId, connection);
        } finally {
            connection.close();
        }
        submitModifiedReadingPlanToChangeLog(readingPlanId);

        submitChangeLog();
    }

    // This method returns true if the document was or is being successfully shared.
    public boolean startCollaboration(String readingPlanId, String groupId) {
        // Only a document that is synced and not deleted has a revision to share. Any other state
        // leaves revision at 0 and returns false before the sharing service is contacted.
        long revision = 0;

        IConnector conn1 = m_databaseProvider.createConnector();
        try {
            Long syncRevision = conn1.executeScalar(
                    "select SyncRevision from ReadingPlanDocuments where DocumentId = ? and IsDeleted = 0 and SyncState = ?",
                    CursorUtility.toLongScalar(), readingPlanId, SyncClientItemState.Synced.getValue());
            // A missing or null SyncRevision counts as revision 0.
            revision = syncRevision != null ? syncRevision : 0;

            if (revision == 0) {
                SyncClientItemState.forValue(conn1.executeScalar(
                        "select SyncState from ReadingPlanDocuments where DocumentId = ? and IsDeleted = 0",
                        CursorUtility.toIntegerScalar(), readingPlanId));
            }
        } finally {
            conn1.close();
        }

        if (revision <= 0) {
            return false;
        }

        boolean succeeded = false;

        // The sharing service receives the id with the "Document:ReadingPlan:" prefix removed.
        String documentId = readingPlanId.replace("Document:ReadingPlan:", "");
        DocumentSharingService documentSharing = new DocumentSharingService();
        try {
            // A WebServiceException is logged and treated as failure; the service is closed either
            // way.
            succeeded = documentSharing.startCollaboration(documentId, revision, groupId).hasSucceeded();
        } catch (WebServiceException e) {
            Log.e("ReadingPlanManager", "Failed to start collaboration on documentId:" + documentId, e);
        }
        documentSharing.close();

        if (succeeded) {
            IConnector conn2 = m_databaseProvider.createConnector();
            try {
                // The group id is stored only if the row still has the revision that was shared.
                // If the document was re-synced in the meantime, no row matches and an error is
                // logged, but the method still returns true.
                conn2.executeNonQuery(
                        "update ReadingPlanDocuments set GroupId = ? where DocumentId = ? and SyncRevision = ?",
                        groupId, readingPlanId, revision);
                if (conn2.changes() != 1) {
                    Log.e("ReadingPlanManager", "Error updating document with group id (" + readingPlanId +
                            "," + groupId + ")");
                }
            } finally {
                conn2.close();
            }
        }

        return succeeded;
    }

    /**
     * Reads GroupId without an IsDeleted filter, so the group id of a deleted plan is still
     * returned.
     */
    public String getGroupId(String readingPlanId) {
        String groupId = null;
        IConnector conn1 = m_databaseProvider.createConnector();
        try {
            groupId = conn1.executeScalar("select GroupId from ReadingPlanDocuments where DocumentId = ?",
                    CursorUtility.toStringScalar(), readingPlanId);
        } finally {
            conn1.close();
        }
        return groupId;
    }

    /**
     * Fetches session data for each request from ReadingPlanService and returns it keyed by
     * schedule id, then by resource id. Requests without a schedule id, or whose fetch returns
     * null, are skipped, so the result can be empty. A later request with the same schedule and
     * resource ids replaces the earlier entry.
     */
    public Map<String, Map<String, SessionInfoResponse>> downloadDataForSchedules(List<SessionInfoRequest> sessionInfoRequests) {
        Map<String, Map<String, SessionInfoResponse>> retVal = Maps.newHashMap();

        LogosServices.getLibraryCatalog();
        ReadingPlanService readingPlanService = new ReadingPlanService();
        for (SessionInfoRequest request : sessionInfoRequests) {
            if (StringUtility.isNullOrEmpty(request.scheduleId)) {
                Log.w("ReadingPlanManager", "No scheduleId for reading plan SessionInfoRequest with documentId:" + request.documentId);
                continue;
            }

            ReadingPlanSessions sessions = readingPlanService.getSessionInfo(request.documentId, request.resourceId);

            if (sessions == null) {
                continue;
            }

            List<SessionInfo> sessionInfos = Lists.newArrayList();
            // The reading groups of each session are flattened into one ReadingInfo list, in group
            // order.
            for (ReadingPlanSession session : sessions.sessions) {
                List<ReadingInfo> readingInfos = Lists.newArrayList();
                for (List<ReadingPlanSessionReading> readingsWithinGroup : session.readings) {
                    for (ReadingPlanSessionReading reading : readingsWithinGroup) {
                        ReadingInfo readingInfo = new ReadingInfo();
                        Map<String, String> calculatedTextRange = reading.calculatedTextRange;

                        // Title and text range are taken from the calculated range only when the
                        // reading also has a resource. Otherwise those fields stay empty and a
                        // warning is logged.
                        if (calculatedTextRange == null || reading.resource == null) {
                            Log.w("ReadingPlanManager", String.format("calculatedTextRange missing for reading plan document: %s and resource: %s", request.documentId, request.resourceId));
                        } else {
                            readingInfo.title = calculatedTextRange.get("title");

                            readingInfo.textRange = reading.calculatedTextRange.get("raw");
                        }

                        Map<String, String> resource = reading.resource;
                        if (resource == null) {
                            Log.w("ReadingPlanManager", String.format("resource missing for reading plan document: %s and resource: %s", request.documentId, request.resourceId));
                        } else {
                            // The resource id prefers the "raw" entry and falls back to "id".
                            readingInfo.resourceId = resource.get("raw");
                            if (readingInfo.resourceId == null) {
                                readingInfo.resourceId = reading.resource.get("id");
                            }
                        }

                        Map<String, String> reference = reading.reference;
                        if (reference != null) {
                            readingInfo.reference = reference.get("raw");
                        }
                        readingInfos.add(readingInfo);
                    }
                }

                SessionInfo sessionInfo = new SessionInfo();
                sessionInfo.date = session.date;
                sessionInfo.title = session.title;
                sessionInfo.readings = readingInfos;
                sessionInfos.add(sessionInfo);
            }

            Map<String, SessionInfoResponse> scheduleIdMap = retVal.get(request.scheduleId);
            if (scheduleIdMap == null) {
                scheduleIdMap = Maps.newHashMap();
                retVal.put(request.scheduleId, scheduleIdMap);
            }
            SessionInfoResponse sessionInfoResp = new SessionInfoResponse();
            sessionInfoResp.sessions = sessionInfos;
            scheduleIdMap.put(request.resourceId, sessionInfoResp);
        }
        readingPlanService.close();

        return retVal;
    }

    /**
     * Builds two sync pairs: the document repository with a service on SYNC_URI, and the status
     * repository with a service on STATUS_SYNC_URI. Each call replaces both repository fields. The
     * type reference factories let the JSON service deserialize latest-item and submit results
     * into the right item class.
     */
    @Override
    public List<SyncClientComponents> initializeSyncClientComponents() {
        List<SyncClientComponents> components = Lists.newArrayList();

        {
            // Create the sync client repository
            m_documentSyncClientRepository = new ReadingPlanDocumentSyncClientRepository(this,
                    m_databaseProvider.getDatabaseName());

            // Create the Sync Service
            Uri uri = Uri.parse(SYNC_URI);
            JsonSyncService.TypeReferenceFactory<ReadingPlanSyncItem> typeReferenceFactory
                    = new JsonSyncService.TypeReferenceFactory<ReadingPlanSyncItem>() {
                @Override
                public TypeReference<SyncLatestItemsResult<ReadingPlanSyncItem>> getLatestItemsType() {
                    return new TypeReference<SyncLatestItemsResult<ReadingPlanSyncItem>>() {};
                }

                @Override
                public TypeReference<SyncSubmitResult<ReadingPlanSyncItem>> getSubmitItemsType() {
                    return new TypeReference<SyncSubmitResult<ReadingPlanSyncItem>>() {};
                }
            };

            JsonSyncService<ReadingPlanSyncItem> syncService
                    = new JsonSyncService<ReadingPlanSyncItem>(uri,
                    m_documentSyncClientRepository.getClientId(),
                    typeReferenceFactory);

            // The returned list holds the document pair first, then the status pair.
            components.add(new SyncClientComponents(m_documentSyncClientRepository, syncService));
        }

        {
            // Create the sync client repository
            m_statusSyncClientRepository = new ReadingPlanStatusSyncClientRepository(this,
                    m_databaseProvider.getDatabaseName());

            // Create the Sync Service
            Uri uri = Uri.parse(STATUS_SYNC_URI);
            JsonSyncService.TypeReferenceFactory<ReadingPlanStatusSyncItem> typeReferenceFactory
                    = new JsonSyncService.TypeReferenceFactory<ReadingPlanStatusSyncItem>() {
                @Override
                public TypeReference<SyncLatestItemsResult<ReadingPlanStatusSyncItem>> getLatestItemsType() {
                    return new TypeReference<SyncLatestItemsResult<ReadingPlanStatusSyncItem>>() {};
                }

                @Override
                public TypeReference<SyncSubmitResult<ReadingPlanStatusSyncItem>> getSubmitItemsType() {
                    return new TypeReference<SyncSubmitResult<ReadingPlanStatusSyncItem>>() {};
                }
            };

            JsonSyncService<ReadingPlanStatusSyncItem> syncService
                    = new JsonSyncService<ReadingPlanStatusSyncItem>(uri,
                    m_statusSyncClientRepository.getClientId(),
                    typeReferenceFactory);

            components.add(new SyncClientComponents(m_statusSyncClientRepository, syncService));
        }

        return components;
    }

    /**
     * Document sync ids are document ids. An id with no local row is treated as deleted remotely.
     */
    public void processDocumentSyncUpdates(List<String> documentIds) {
        processSyncUpdates(documentIds, "select DocumentId from ReadingPlanDocuments where DocumentId = ?", true);
    }

    /**
     * Status sync ids are schedule ids, mapped back to the document that owns them. Unknown ids
     * are ignored rather than deleted.
     */
    public void processStatusSyncUpdates(List<String> syncIds) {
        processSyncUpdates(syncIds, "select DocumentId from ReadingPlanDocuments where ScheduleId = ?", false);

    }

    /**
     * Raises the plan changes collected during sync as one change log.
     */
    protected void onSyncFinished() {
        submitChangeLog();
    }

    /**
     * Adds the id only once; a repeated call leaves the log unchanged.
     */
    public void submitNewReadingPlanToChangeLog(String id) {
        synchronized (CHANGE_LOG_LOCK) {
            if (!m_currentChangeLog.getAddedItemIds().contains(id)) {
                m_currentChangeLog.getAddedItemIds().add(id);
            }
        }
    }

    /**
     * Package-visible counterpart for modified ids, with the same duplicate check.
     */
    void submitModifiedReadingPlanToChangeLog(String id) {
        synchronized (CHANGE_LOG_LOCK) {
            if (!m_currentChangeLog.getModifiedItemIds().contains(id)) {
                m_currentChangeLog.getModifiedItemIds().add(id);
            }
        }
    }

    /**
     * Swaps the log under the lock and raises the old one outside it, so the document manager
     * callback never runs while the lock is held. Ids recorded after the swap go into the fresh
     * log for the next submission. A log with no changes is not raised.
     */
    private void submitChangeLog() {
        boolean submitChangeLog = false;
        DocumentSyncChangeLog currentChangeLog = null;
        synchronized (CHANGE_LOG_LOCK) {
            if (m_currentChangeLog.hasChanges()) {
                submitChangeLog = true;
                currentChangeLog = m_currentChangeLog;
                m_currentChangeLog = new DocumentSyncChangeLog(ReadingPlanDocument.getDocumentKind());
            }
        }

        if (submitChangeLog) {
            CommonLogosServices.getDocumentManager().raiseDocumentsChanged(currentChangeLog);
        }
    }

    /**
     * Recomputes the summary cache from the stored read set. The returned indices are the empty
     * sessions it stepped over.
     */
    public Set<Integer> cacheCurrentSessionData(String id, IConnector connection) {
        return cacheCurrentSessionData(id, connection, null);
    }

    /**
     * Returns the ResourceId of the first schedule row the query yields, plus the ids in its
     * comma-separated ResourceIds column, which retryScheduleDownload fills from downloaded
     * sessions. The schedule's ResourceId is added when either the status or the schedule row has
     * a non-empty ResourceId. With no schedule row, the set is empty.
     */
    @Override
    public Set<String> getResourceIdsForReadingPlan(String readingPlanId) {
        Set<String> retVal = Sets.newHashSet();

        IConnector connection = m_databaseProvider.createConnector();
        try {
            String readingPlanStatusResourceId = connection.executeScalar(
                "select ResourceId from ReadingPlanStatus where SyncId = " +
                        "(select ScheduleId from ReadingPlanDocuments where DocumentId = ? and IsDeleted = 0)",
                CursorUtility.toStringScalar(),
                readingPlanId);

            Cursor cursor = connection.executeReader("select ResourceId, ResourceIds from ReadingPlanSchedules where DocumentId = ?",
                    readingPlanId);
            try {
                if (cursor.moveToNext()) {
                    String scheduleResourceId = cursor.getString(0);
                    String scheduleResourceIds = cursor.getString(1);

                    if (!TextUtils.isEmpty(readingPlanStatusResourceId)) {
                        retVal.add(scheduleResourceId);
                    } else if (!TextUtils.isEmpty(scheduleResourceId)) {
                        retVal.add(scheduleResourceId);
                    }

                    if (!TextUtils.isEmpty(scheduleResourceIds)) {
                        retVal.addAll(Splitter.on(",").splitToList(scheduleResourceIds));
                    }
                }
            } finally {
                DatabaseUtility.closeQuietly(cursor);
            }
        } finally {
            connection.close();
        }

        return retVal;
    }

    // Removes the single empty reading group from sessions that were returned with one.
    public static void PostProcessFixSessionsEmptyReadings(List<ReadingPlanSessionFromSync> sessions) {
        for (ReadingPlanSessionFromSync session : sessions) {
            // Only a session with exactly one reading group that is itself empty loses that group.
            // For example, [[]] becomes [], while a single group holding one reading, or two empty
            // groups, are left unchanged.
            if (session.readings.size() != 1 || session.readings.get(0).size() != 0) {
                continue;
            }
            session.readings.remove(0);
        }
    }

    /**
     * Sets the resource of every reading in the sync session objects to the plan's resource id;
     * only the version 4 upgrade calls it. Sessions without reading groups are skipped.
     */
    private void propagateResourceIdToReadingPlanSessions(String resourceId, List<ReadingPlanSessionFromSync> sessions) {
        for (ReadingPlanSessionFromSync session : sessions) {
            List<List<ReadingPlanSessionReadingFromSync>> group = session.readings;
            if (group == null) {
                continue;
            }
            for (List<ReadingPlanSessionReadingFromSync> list : group) {
                for (ReadingPlanSessionReadingFromSync readingPlanSessionReadingFromSync : list) {
                    readingPlanSessionReadingFromSync.resource = resourceId;
                }
            }
        }
    }

    /**
     * Stamps every reading of every session info with the given resource id. Each session must
     * have a non-null readings list.
     */
    private void propagateResourceIdToSessionInfos(String resourceId, List<SessionInfo> sessions) {
        for (SessionInfo sessionInfo : sessions) {
            for (ReadingInfo readingInfo : sessionInfo.readings) {
                readingInfo.resourceId = resourceId;
            }
        }
    }

    /**
     * Rebuilds one plan's ReadingPlanSummaryCache row from its stored processed sessions and a
     * read set; when null is passed, the set is loaded from status. The resource id is resolved
     * the same way as in getSessions. With no sessions, it stores a zero-count row with null
     * sessions and null indices. It returns the indices of sessions without readings that lie
     * before the first unread session that has readings.
     */
    private Set<Integer> cacheCurrentSessionData(String readingPlanId, IConnector connector, Set<Integer> set) {
        Set<Integer> retVal = Sets.newHashSet();

        String scheduleId = connector.executeScalar("select ScheduleId from ReadingPlanDocuments where DocumentId = ? and IsDeleted = 0",
                CursorUtility.toStringScalar(), readingPlanId);
        String sessionsJSon = null;
        if (!StringUtility.isNullOrEmpty(scheduleId)) {
            String resourceId = connector.executeScalar("select ResourceId from ReadingPlanStatus where SyncId = ? and IsDeleted = 0",
                    CursorUtility.toStringScalar(), scheduleId);
            if (StringUtility.isNullOrEmpty(resourceId)) {
                ReadingPlanSettings settings = JsonUtility.fromJson(connector.executeScalar("select Settings from ReadingPlanDocuments where DocumentId = ?", CursorUtility.toStringScalar(), readingPlanId), ReadingPlanSettings.ReadingPlanSettingsTypeReference);
                resourceId = settings != null ? settings.resourceId : null;
            }
            // A null resource id matches any schedule row for the schedule; otherwise the row must
            // match the resource as well.
            sessionsJSon = resourceId == null
                    ? connector.executeScalar("select ProcessedSessions from ReadingPlanSchedules where ScheduleId = ?", CursorUtility.toStringScalar(), scheduleId)
                    : connector.executeScalar("select ProcessedSessions from ReadingPlanSchedules where ScheduleId = ? and ResourceId = ?", CursorUtility.toStringScalar(), scheduleId, resourceId);
        }

        List<SessionInfo> sessions = null;
        SessionInfoResponse sessionsResp = null;
        if (sessionsJSon != null) {
            sessionsResp = JsonUtility.fromJson(sessionsJSon, SessionInfoResponse.SessionInfoResponseTypeReference);
        }

        if (sessionsResp != null) {
            sessions = sessionsResp.sessions;
        }

        if (sessions == null || sessions.size() == 0) {
            connector.executeNonQuery("replace into ReadingPlanSummaryCache (Id, TotalSessionCount, LastReadSession, CurrentSession, LastReadSessionIndex, CurrentSessionIndex) values (?, 0, null, null, ?, ?)",
                    readingPlanId, null, null);
            return retVal;
        }

        // Callers that have already changed the read set, such as markReadingPlan, pass it in
        // before it is saved.
        if (set == null) {
            set = getReadSessions(readingPlanId, scheduleId, connector);
        }

        // Defaults when nothing has been read: current index 0 and last-read index
        // Integer.MIN_VALUE, which is written to the cache unchanged.
        SessionInfo firstUnreadSession = null;
        SessionInfo latestReadSession = null;
        int firstUnreadSessionIndex = 0;
        int latestReadSessionIndex = Integer.MIN_VALUE;

        // Equal sizes count as fully read. The last session becomes the last read one, its index
        // is the largest index in the set, and there is no current session.
        if (set != null && set.size() == sessions.size()) {
            // TODO should the last read session index be sessions.size() - 1 if all sessions are complete?
            latestReadSession = sessions.get(sessions.size() - 1);
            if (set != null) {
                for (int sessionIndex : set) {
                    if (sessionIndex > latestReadSessionIndex) {
                        latestReadSessionIndex = sessionIndex;
                    }
                }
            }
        } else if (set == null || set.size() == 0) {
            firstUnreadSession = sessions.get(0);
        } else // Some but not all sessions completed
        {
            // Walks the sessions in order, moving the last-read pointer past read sessions and
            // past unread empty ones, and stops at the first unread session with readings.
            // Example: five sessions, read set {0, 1, 3} and an empty session 2 give last read 3,
            // current 4, and return {2}. If session 2 has readings, the result is last read 1 and
            // current 2.
            for (int sessionIndex = 0; sessionIndex < sessions.size(); sessionIndex++) {
                SessionInfo currentSession = sessions.get(sessionIndex);
                // Ends as the first unread session, or the last session if no unread session has readings
                firstUnreadSessionIndex = sessionIndex;
                firstUnreadSession = currentSession;
                if (!set.contains(sessionIndex)) {
                    if (currentSession.readings.size() == 0) {
                        Log.w("ReadingPlanManager", "Found an empty session in " + readingPlanId + "(session number " + sessionIndex + ")");
                        retVal.add(sessionIndex);
                    } else {
                        break;
                    }
                }
                latestReadSessionIndex = sessionIndex;
                latestReadSession = currentSession;
            }
        }

        String firstUnreadSessionString = JsonUtility.toJson(firstUnreadSession);
        String lastReadSessionString = latestReadSession != null ? JsonUtility.toJson(latestReadSession) : null;

        // replace into overwrites any earlier row with the same Id, so the cache holds one row per
        // plan.
        connector.executeNonQuery("replace into ReadingPlanSummaryCache (Id, LastReadSession, CurrentSession, LastReadSessionIndex, CurrentSessionIndex, TotalSessionCount) values (?, ?, ?, ?, ?, ?)",
                readingPlanId, lastReadSessionString, firstUnreadSessionString, latestReadSessionIndex, firstUnreadSessionIndex, sessions.size());

        return retVal;
    }

    /**
     * Resolves each sync id to a local document id with selectQuery, doing all reads on one
     * connector. After closing it, when doDeletes is set, documents not found locally are deleted
     * through the document manager; each found document is recorded as modified in the change log.
     * The change log itself is raised later, for example by onSyncFinished.
     */
    private void processSyncUpdates(List<String> ids, String selectQuery, boolean doDeletes) {
        List<String> modifiedIds = Lists.newArrayListWithCapacity(ids.size());
        List<String> deletedIds = Lists.newArrayListWithCapacity(ids.size());

        IConnector connector = m_databaseProvider.createConnector();
        try {
            try (Scope transaction = connector.beginTransaction()) {
                for (String id : ids) {
                    String foundId = connector.executeScalar(selectQuery, CursorUtility.toStringScalar(), id);
                    if (!StringUtility.isNullOrEmpty(foundId)) {
                        modifiedIds.add(foundId);
                    } else if (doDeletes) {
                        deletedIds.add(id);
                    }
                }
            }
        } finally {
            connector.close();
        }

        if (doDeletes) {
            for (String deletedId : deletedIds) {
                // Ids the document manager does not know are skipped.
                IDocumentInfo info = CommonLogosServices.getDocumentManager().getDocumentInfo(deletedId);
                if (info != null) {
                    CommonLogosServices.getDocumentManager().deleteDocument(info);
                }
            }
        }

        for (String modifiedId : modifiedIds) {
            submitModifiedReadingPlanToChangeLog(modifiedId);
        }
    }

    /**
     * Finds schedule data that was never stored and downloads it. The first pass collects synced,
     * non-deleted documents whose settings name a resource but which have no schedule row for that
     * document and resource. The second pass takes each status with a resource id that has no
     * schedule row for that schedule and resource. Results are inserted in one transaction, each
     * insert followed by a summary cache rebuild.
     */
    protected void retryScheduleDownload() {
        IConnector connector = m_databaseProvider.createConnector();
        List<SessionInfoRequest> requests = null;
        try {
            List<SessionInfoRequest> scheduleRequests = Lists.newArrayList();
            Cursor cursor = connector.executeReader("select DocumentId, SyncRevision, ScheduleId, Settings from ReadingPlanDocuments where IsDeleted = 0 and SyncRevision not null");
            try {
                while (cursor.moveToNext()) {
                    ReadingPlanSettings settings = JsonUtility.fromJson(cursor.getString(3), ReadingPlanSettings.ReadingPlanSettingsTypeReference);
                    String resourceId = settings == null ? null : settings.resourceId;
                    if (TextUtils.isEmpty(resourceId)) {
                        continue;
                    }

                    scheduleRequests.add(new SessionInfoRequest(resourceId, cursor.getString(2), cursor.getString(0), cursor.getLong(1)));
                }
            } finally {
                DatabaseUtility.closeQuietly(cursor);
            }

            List<SessionInfoRequest> firstPassRequests = Lists.newArrayList();
            LogosServices.getLibraryCatalog();
            for (SessionInfoRequest request : scheduleRequests) {
                int count = connector.executeScalar("select count(1) from ReadingPlanSchedules where DocumentId = ? and ResourceId = ?",
                        CursorUtility.toIntegerScalar(), request.documentId, request.resourceId);
                if (count == 0) {
                    firstPassRequests.add(request);
                }
            }

            List<SessionInfoRequest> secondPassRequests = Lists.newArrayList();
            cursor = connector.executeReader("select SyncId, ResourceId from ReadingPlanStatus where IsDeleted = 0 and ResourceId not null");
            try {
                while (cursor.moveToNext()) {
                    secondPassRequests.add(new SessionInfoRequest(cursor.getString(1), cursor.getString(0), null, 0));
                }
            } finally {
                DatabaseUtility.closeQuietly(cursor);
            }

            for (SessionInfoRequest request : secondPassRequests) {
                int count = connector.executeScalar("select count(1) from ReadingPlanSchedules where ScheduleId = ? and ResourceId = ?",
                        CursorUtility.toIntegerScalar(), request.scheduleId, request.resourceId);
                if (count == 0) {
                    cursor = connector.executeReader("select DocumentId, SyncRevision from ReadingPlanDocuments where IsDeleted = 0 and SyncRevision not null and ScheduleId = ?",
                            request.scheduleId);
                    try {
                        if (cursor.moveToFirst()) {
                            // Second-pass requests are resolved to a document and revision and
                            // merged into the first-pass list, so one download call serves both
                            // passes.
                            firstPassRequests.add(new SessionInfoRequest(request.resourceId, request.scheduleId, cursor.getString(0), cursor.getLong(1)));
                        }
                    } finally {
                        DatabaseUtility.closeQuietly(cursor);
                    }
                }
            }

            requests = firstPassRequests;
        } finally {
            connector.close();
        }

        // Nothing is missing, so no network call is made.
        if (requests.size() == 0) {
            return;
        }

        // An empty result, for example when every fetch returned null, ends the retry here; the
        // next resource info update tries again.
        Map<String, Map<String, SessionInfoResponse>> sessionInfoResponses = downloadDataForSchedules(requests);
        if (sessionInfoResponses.size() == 0) {
            return;
        }

        connector = m_databaseProvider.createConnector();
        try {
            try (Scope transaction = connector.beginTransaction()) {
                for (String schedule : sessionInfoResponses.keySet()) {
                    Map<String, SessionInfoResponse> resourceIdMap = sessionInfoResponses.get(schedule);

                    // Schedules whose document was deleted, or no longer carries that schedule,
                    // since the request was built are skipped.
                    String documentId = connector.executeScalar("select DocumentId from ReadingPlanDocuments where ScheduleId = ? and IsDeleted = 0",
                            CursorUtility.toStringScalar(), schedule);
                    if (StringUtility.isNullOrEmpty(documentId)) {
                        continue;
                    }

                    for (String resourceId : resourceIdMap.keySet()) {
                        // Checked again before inserting, so a schedule and resource pair that is
                        // already stored is never written twice.
                        int count = connector.executeScalar("select count(1) from ReadingPlanSchedules where ScheduleId = ? and ResourceId = ?",
                                CursorUtility.toIntegerScalar(), schedule, resourceId);
                        if (count == 0) {
                            SessionInfoResponse response = resourceIdMap.get(resourceId);
                            // ResourceIds holds the response's unique resource ids joined by
                            // commas, the format getResourceIdsForReadingPlan splits.
                            connector.executeNonQuery("insert into ReadingPlanSchedules (DocumentId, ScheduleId, ResourceId, ResourceIds, ProcessedSessions) values (?, ?, ?, ?, ?)",
                                    documentId, schedule, resourceId, Joiner.on(",").join(response.getUniqueResourceIds()), JsonUtility.toJson(response));
                            cacheCurrentSessionData(documentId, connector);
                        }
                    }
                }

                connector.commitTransaction();
            }
        } finally {
            connector.close();
        }
    }

    /**
     * Builds summary cache rows for every non-deleted plan. The constructor runs it after the
     * version 1 upgrade has added the cache table.
     */
    private void cachePreexistingSessionData() {
        IConnector connector = m_databaseProvider.createConnector();
        try {
            Cursor cursor = connector.executeReader("select DocumentId from ReadingPlanDocuments where IsDeleted = 0");
            try {
                while (cursor.moveToNext()) {
                    cacheCurrentSessionData(cursor.getString(0), connector);
                }
            } finally {
                DatabaseUtility.closeQuietly(cursor);
            }
        } finally {
            connector.close();
        }
    }

    /**
     * Holds one row's id and its replacement JSON for the version 4 upgrade, so all rows are read
     * before any is rewritten. For summary cache rows, sessionsJson carries CurrentSession and
     * lastSessionJson carries LastReadSession.
     */
    private static class RewriteSessionData {
        final String id;
        final String sessionsJson;
        final String lastSessionJson;

        RewriteSessionData(String id, String sessionsJson) {
            this(id, sessionsJson, null);
        }

        RewriteSessionData(String id, String sessionsJson, String rewriteLastSession) {
            this.id = id;
            this.sessionsJson = sessionsJson;
            this.lastSessionJson = rewriteLastSession;
        }
    }

    /**
     * Opens readingplan.db at CURRENT_DATABASE_VERSION. It creates the schema for new installs and
     * upgrades older files in place.
     */
    private final class ReadingPlanManagerOpenHelper extends OurSQLiteOpenHelper {
        public ReadingPlanManagerOpenHelper(Context context) {
            super(context, "readingplan.db", CURRENT_DATABASE_VERSION);
        }

        /**
         * Runs the schema script, then creates one sync info table for each of the two sync
         * repositories.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("ReadingPlanManager", "Creating schema");
            for (String cmd : SQL_CREATE_SCHEMA) {
                db.execSQL(cmd);
            }

            SqliteSyncClientRepositoryUtility.createSyncInfoTable(db, "DocumentSyncInfo");
            SqliteSyncClientRepositoryUtility.createSyncInfoTable(db, "StatusSyncInfo");
        }

        /**
         * Applies the upgrade steps in sequence. Every step bumps oldVersion, so a database
         * several versions behind runs all later steps in order; for example, a version 3 database
         * runs the steps for 3, 4, 5 and 6 and ends at 7.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("ReadingPlanManager", "Upgrading database from version " + oldVersion + " to version " + newVersion);

            // DO NOT remove the following block of code.
            if (oldVersion == 1) {
                db.execSQL("create table ReadingPlanSummaryCache (" +
                        "Id text primary key," +
                        "LastReadSession text," +
                        "LastReadSessionIndex int," +
                        "CurrentSession text," +
                        "CurrentSessionIndex int," +
                        "TotalSessionCount int" +
                        ");");
                // Tells the constructor to fill the new cache for existing plans once the upgrade
                // completes.
                m_shouldCachePreexistingSessionData = true;

                oldVersion = 2;
            }

            if (oldVersion == 2) {
                // Documents whose Settings JSON contains a null "a" field are marked
                // NeedsDownload, so sync fetches them again.
                Cursor cursor = db.rawQuery("select Id from ReadingPlanDocuments where Settings like '%\"a\":null%'", null);
                try {
                    ContentValues values = new ContentValues();
                    values.put("SyncState", SyncClientItemState.NeedsDownload.getValue());

                    while (cursor.moveToNext()) {
                        db.update("ReadingPlanDocuments", values, "Id = ?", new String[]{String.valueOf(cursor.getInt(0))});
                        Log.i("ReadingPlanManager", "Marking ReadingPlanDocument with Id " + cursor.getInt(0) + " as NeedsDownload");
                    }
                } finally {
                    DatabaseUtility.closeQuietly(cursor);
                }

                oldVersion = 3;
            }
            if (oldVersion == 3) {
                Cursor cursor = db.rawQuery("select DocumentId, ProcessedSessions from ReadingPlanSchedules", null);
                try {
                    List<String> changedDocumentIds = Lists.newArrayList();
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("SyncState", SyncClientItemState.NeedsDownload.getValue());
                    // Schedule rows whose ProcessedSessions no longer parse as a
                    // SessionInfoResponse have their document marked NeedsDownload. Those schedule
                    // rows are then deleted, with ids escaped by sqlEscapeString because the list
                    // is built into the SQL text.
                    while (cursor.moveToNext()) {
                        SessionInfoResponse sessionInfos = JsonUtility.fromJson(cursor.getString(1), new TypeReference<SessionInfoResponse>() {});
                        if (sessionInfos == null) {
                            changedDocumentIds.add(cursor.getString(0));
                            db.update("ReadingPlanDocuments", contentValues, "DocumentId = ?", new String[]{cursor.getString(0)});
                        }
                    }

                    db.execSQL("delete from ReadingPlanSchedules where " +
                            String.format("DocumentId in (%s)", StringUtility.join(Iterables.transform(changedDocumentIds,
                                    new OurFunction<String, String>() {

                                        @Override
                                        public String apply(String input) {
                                            return DatabaseUtils.sqlEscapeString(input);
                                        }
                                    }), ", ")));
                } finally {
                    DatabaseUtility.closeQuietly(cursor);
                }

                // Documents whose settings carry a null timeFrame are also marked for re-download.
                db.execSQL("update ReadingPlanDocuments set SyncState=" + SyncClientItemState.NeedsDownload.getValue() +
                        " where Settings like '%\"timeFrame\":null%'");
                oldVersion = 4;
            }

            // Adds a resource id to every stored reading: plan sessions take it from the document
            // settings, schedules from their own ResourceId, and cache rows from the joined
            // schedule. All rows are read first into rewrite lists, then written in one
            // transaction together with the new ResourceIds and NeedsUpgrade columns.
            if (oldVersion == 4) {
                List<RewriteSessionData> sessionInfoRewrites = Lists.newArrayList();
                Cursor cursor = db.rawQuery("select Id, Settings, Sessions from ReadingPlanDocuments", null);
                try {
                    while (cursor.moveToNext()) {
                        ReadingPlanSettings settings = JsonUtility.fromJson(cursor.getString(1), ReadingPlanSettings.ReadingPlanSettingsTypeReference);
                        String resourceId = settings == null ? null : settings.resourceId;
                        if (TextUtils.isEmpty(resourceId)) {
                            continue;
                        }

                        String sessions = cursor.getString(2);
                        // Documents with no resource id or no stored sessions are left as they
                        // are.
                        if (TextUtils.isEmpty(sessions)) {
                            continue;
                        }

                        List<ReadingPlanSessionFromSync> readingPlanSessions = JsonUtility.fromJson(sessions, ReadingPlanSessionFromSync.ReadingPlanSessionsTypeReference);
                        if (readingPlanSessions != null) {
                            propagateResourceIdToReadingPlanSessions(settings.resourceId, readingPlanSessions);
                        }

                        String rewriteSessionData = JsonUtility.toJson(readingPlanSessions);
                        sessionInfoRewrites.add(new RewriteSessionData(cursor.getString(0), rewriteSessionData));
                    }
                } finally {
                    DatabaseUtility.closeQuietly(cursor);
                }

                List<RewriteSessionData> schedulesRewrites = Lists.newArrayList();
                cursor = db.rawQuery("select Id, ResourceId, ProcessedSessions from ReadingPlanSchedules", null);
                try {
                    while (cursor.moveToNext()) {
                        String resourceId = cursor.getString(1);
                        SessionInfoResponse schedule = JsonUtility.fromJson(cursor.getString(2), SessionInfoResponse.SessionInfoResponseTypeReference);
                        for (SessionInfo sessionInfo : schedule.sessions) {
                            for (ReadingInfo readingInfo : sessionInfo.readings) {
                                readingInfo.resourceId = resourceId;
                            }
                        }

                        String rewriteSessionData = JsonUtility.toJson(schedule);
                        schedulesRewrites.add(new RewriteSessionData(cursor.getString(0), rewriteSessionData));
                    }
                } finally {
                    DatabaseUtility.closeQuietly(cursor);
                }

                List<RewriteSessionData> summaryRewrites = Lists.newArrayList();
                cursor = db.rawQuery("select cache.Id, cache.LastReadSession, cache.CurrentSession, schedules.ResourceId " +
                        "from ReadingPlanSummaryCache cache " +
                        "join ReadingPlanSchedules schedules on schedules.DocumentId = cache.Id", null);
                try {
                    while (cursor.moveToNext()) {
                        String lastReadSessionJson = cursor.getString(1);
                        String sessionInfoJson = cursor.getString(2);
                        String resourceId = cursor.getString(3);

                        if (!TextUtils.isEmpty(lastReadSessionJson)) {
                            SessionInfo lastReadSession = JsonUtility.fromJson(lastReadSessionJson, SessionInfo.SessionInfoTypeReference);
                            for (ReadingInfo readingInfo : lastReadSession.readings) {
                                readingInfo.resourceId = resourceId;
                            }
                            lastReadSessionJson = JsonUtility.toJson(lastReadSession);
                        }

                        if (!TextUtils.isEmpty(sessionInfoJson)) {
                            SessionInfo session = JsonUtility.fromJson(sessionInfoJson, SessionInfo.SessionInfoTypeReference);
                            if (session != null) {
                                for (ReadingInfo readingInfo : session.readings) {
                                    readingInfo.resourceId = resourceId;
                                }
                            }
                            sessionInfoJson = JsonUtility.toJson(session);
                        }

                        summaryRewrites.add(new RewriteSessionData(cursor.getString(0), sessionInfoJson, lastReadSessionJson));
                    }
                } finally {
                    DatabaseUtility.closeQuietly(cursor);
                }

                // The rewrites, the two added columns and the Info update commit together or not
                // at all.
                db.beginTransaction();
                try {
                    for (RewriteSessionData rewriteSessionData : sessionInfoRewrites) {
                        db.execSQL("update ReadingPlanDocuments set Sessions = ? where Id = ?",
                                new String[]{rewriteSessionData.sessionsJson, String.valueOf(rewriteSessionData.id)});
                    }
                    for (RewriteSessionData schedulesRewrite : schedulesRewrites) {
                        db.execSQL("update ReadingPlanSchedules set ProcessedSessions = ? where Id = ?",
                                new String[]{schedulesRewrite.sessionsJson, String.valueOf(schedulesRewrite.id)});
                    }
                    for (RewriteSessionData summaryRewrite : summaryRewrites) {
                        db.execSQL("update ReadingPlanSummaryCache set LastReadSession = ?, CurrentSession = ? where Id = ?",
                                new String[]{summaryRewrite.lastSessionJson, summaryRewrite.sessionsJson, String.valueOf(summaryRewrite.id)});
                    }

                    db.execSQL("alter table ReadingPlanSchedules add column ResourceIds text");
                    db.execSQL("alter table Info add column NeedsUpgrade int");
                    // Info records the current version and NeedsUpgrade 1 at this step.
                    db.execSQL("update Info set Version = ?, NeedsUpgrade = ?", new String[]{String.valueOf(CURRENT_DATABASE_VERSION), "1"});
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }

                oldVersion = 5;
            }

            // Rebuilds ReadingPlanSchedules with the current column definition: the old table is
            // renamed, the new one created, every column copied across and the old copy dropped.
            if (oldVersion == 5) {
                db.execSQL("alter table ReadingPlanSchedules RENAME TO ReadingPlanSchedules_Broken");

                db.execSQL("create table ReadingPlanSchedules (" +
                        "  Id integer primary key autoincrement," +
                        "  DocumentId text not null," +
                        "  ScheduleId guid not null," +
                        "  ResourceId text not null," +
                        "  ResourceIds text," +
                        "  ProcessedSessions text not null" +
                        ");");

                db.execSQL("insert into ReadingPlanSchedules select Id, DocumentId, ScheduleId, ResourceId, ResourceIds, ProcessedSessions from ReadingPlanSchedules_Broken");

                db.execSQL("drop table ReadingPlanSchedules_Broken");

                oldVersion = 6;
            }

            if (oldVersion == 6) {
                // Rewrite timeframe dates with a time part as plain day strings.
                Cursor cursor = db.rawQuery("select Id, Settings from ReadingPlanDocuments where Settings like '%timeframe%date%____-__-__T%'", null);
                try {
                    while (cursor.moveToNext()) {
                        // The LIKE pattern only preselects rows. Rows that fail to parse, or whose
                        // timeframe date is missing or does not parse as ISO 8601, are skipped
                        // without change.
                        ReadingPlanSettings settings = JsonUtility.fromJson(cursor.getString(1),
                                new TypeReference<ReadingPlanSettings>() {});
                        if (settings == null) {
                            continue;
                        }

                        if (settings.timeframe == null || settings.timeframe.date == null) {
                            continue;
                        }

                        String originalDate = settings.timeframe.date;
                        Date date = DateUtility.parseIso8601(originalDate);
                        if (date == null) {
                            continue;
                        }

                        // Only the day part of the parsed date is kept, as produced by
                        // DateUtility.toDayString.
                        settings.timeframe.date = DateUtility.toDayString(date);
                        String newSettings = JsonUtility.toJson(settings);
                        ContentValues values = new ContentValues();
                        values.put("Settings", newSettings);
                        db.update("ReadingPlanDocuments", values, "Id = ?", new String[]{
                                String.valueOf(cursor.getInt(0))});

                        Log.i("ReadingPlanManager", "Rewrote timeframe date on ReadingPlanDocument " + cursor.getInt(0) + " from " + originalDate + " to " + settings.timeframe.date);
                    }
                } finally {
                    DatabaseUtility.closeQuietly(cursor);
                }

                oldVersion = 7;
            }

            // Logs success only when the chain has reached the current version.
            if (oldVersion == CURRENT_DATABASE_VERSION) {
                Log.i("ReadingPlanManager", "Successfully upgraded database to " + newVersion + " without destroying old data");
            }
        }
    }
}
