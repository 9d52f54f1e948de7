/*
 * Stores document metadata for the Android app in a local SQLite database and announces each
 * change through in-process broadcasts. Public lookups go through private helpers that query
 * DocumentInfo joined to DocumentKind. Those helpers build DocumentInfo objects only for kinds
 * found in a registered map, which holds just the reading plan kind. Creation, import and update
 * paths make titles unique against non-deleted rows and draw row ids from the single-row KeyTable
 * counter inside a transaction. They then call raiseDocumentChanged, which wraps the document id
 * in a one-kind change log and sends it as a local broadcast. The nested open helper creates the
 * schema and seeds the counter when the database file is first made.
 */
package com.solvolio.commonlogos.documents;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import android.util.Pair;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.solvolio.commonlogos.LogosServices;
import com.solvolio.datatypes.IDataTypeReference;
import com.solvolio.documents.contracts.readingplan.ReadingPlanDocument;
import com.solvolio.utility.DateUtility;
import com.solvolio.utility.StringUtility;
import com.solvolio.utility.android.ApplicationUtility;
import com.solvolio.utility.android.DatabaseUtility;

import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Document Manager that manages documents (of various kinds) in the android app.
 */
public final class DocumentManager extends DocumentManagerBase {
    /**
     * Source of every connection used below; reads also go through getWritableDatabase, and
     * finalize closes the helper.
     */
    private final DocumentManagerOpenHelper m_openHelper;
    /**
     * Maps kind name to kind and is built with one entry, the reading plan kind; rows or requests
     * whose kind name is absent here are skipped or refused by the lookups and creators below.
     */
    private final ImmutableMap<String, DocumentKind> m_documentKinds;

    public DocumentManager() {
        Log.i("Java DocumentManager", "Creating DocumentManager singleton");

        // SQLiteOpenHelper defers opening or creating the database until the first
        // getWritableDatabase call, so constructing the manager touches no file.
        m_openHelper = new DocumentManagerOpenHelper(ApplicationUtility.getApplicationContext());
        m_documentKinds = ImmutableMap.of(ReadingPlanDocument.getDocumentKind().getName(),
                ReadingPlanDocument.getDocumentKind());
    }

    /**
     * Closes the open helper when the manager is garbage collected; super.finalize sits in finally
     * so it runs even if close throws.
     */
    @Override
    protected void finalize() throws Throwable {
        try {
            Log.i("Java DocumentManager", "Finalizing DocumentManager singleton");
            m_openHelper.close();
        } finally {
            super.finalize();
        }
    }

    @Override
    public Document makeNewDocument(DocumentKind documentKind) {
        // Uses the kind's default new-document title; the private overload returns null for an
        // unregistered kind and otherwise inserts a row and broadcasts before returning the
        // document.
        return makeNewDocument(documentKind, documentKind.getTitleForNewDocument());
    }

    public void loadDocument(DocumentBase document) {
        // Loading of content is left to the document itself; no database access happens here.
        document.internalLoad();
    }

    @Override
    public void raiseDocumentsChanged(IDocumentSyncChangeLog changeLog) {
        // Receivers registered on LocalBroadcastManager for this action string get the change log
        // under the extra name below; the broadcast does not leave the app process.
        Intent intent =
                new Intent("DocumentManager.ACTION_DOCUMENTS_CHANGED");
        intent.putExtra("DocumentManager.EXTRA_DOCUMENT_SYNC_CHANGE_LOG", changeLog);

        LocalBroadcastManager.getInstance(ApplicationUtility.getApplicationContext()).sendBroadcast(intent);
    }

    @Override
    public DocumentInfo getDocumentInfo(String documentId) {
        // The lookup does not filter on IsDeleted, so a flagged row is still returned; null means
        // no row, more than one row with this name, or an unregistered kind.
        return getDocumentInfo(m_openHelper.getWritableDatabase(), documentId);
    }

    @Override
    public List<IDocumentInfo> getAllDocumentInfos() {
        SQLiteDatabase connection = m_openHelper.getWritableDatabase();

        List<IDocumentInfo> documentInfos = Lists.newArrayList();

        // Columns are read by position, so the select order must match indexes 0 to 6 below; only
        // non-deleted rows come back, newest LastAccessed first.
        Cursor cursor = connection.rawQuery(
                "select " +
                        "DocumentInfo.Title, " +
                        "DocumentInfo.ImportId, " +
                        "DocumentInfo.LastAccessed, " +
                        "DocumentInfo.IsDeleted, " +
                        "DocumentKind.Name, " +
                        "DocumentInfo.OwnerId, " +
                        "DocumentInfo.Name from DocumentInfo " +
                        "inner join DocumentKind on DocumentKind.Id == DocumentInfo.KindId " +
                        "where IsDeleted = 0 " +
                        "order by LastAccessed desc;",
                null);
        try {
            while (cursor.moveToNext()) {
                String title = cursor.getString(0);
                String importId = cursor.getString(1);
                String lastAccessed = cursor.getString(2);
                // Given the where clause this is always false here, but it is still read from the
                // row and passed on.
                boolean isDeleted = cursor.getInt(3) != 0;
                String documentKindName = cursor.getString(4);
                String ownerId = cursor.getString(5);
                String id = cursor.getString(6);
                DocumentKind kind = m_documentKinds.get(documentKindName);
                // A row whose kind is not registered is logged and left out instead of failing the
                // whole listing.
                if (kind == null) {
                    Log.w("Java DocumentManager", "Found existing document " + title + " of kind " + documentKindName + " that shouldn't be supported");
                    continue;
                }

                Date date = DateUtility.parseIso8601(lastAccessed);

                // The listing passes null for references and for the last constructor argument, so
                // neither is loaded here.
                documentInfos.add(new DocumentInfo(this,
                        kind,
                        id,
                        title,
                        importId,
                        null,
                        date,
                        isDeleted,
                        ownerId, null ));
            }
        } finally {
            DatabaseUtility.closeQuietly(cursor);
        }

        return documentInfos;
    }

    @Override
    public List<IDocumentInfo> getDocumentInfos(DocumentKind documentKind) {
        // An unregistered kind yields null, not an empty list.
        if (m_documentKinds.get(documentKind.getName()) == null) {
            return null;
        }

        return getDocumentInfos(m_openHelper.getWritableDatabase(), documentKind);
    }

    @Override
    public DocumentInfo getActiveDocumentInfo(DocumentKind documentKind) {
        // The active document of a kind is the non-deleted one with the latest LastAccessed;
        // activity is derived from that timestamp, not stored as a flag.
        return getMostRecentDocumentInfo(m_openHelper.getWritableDatabase(), documentKind);
    }

    @Override
    public void setActiveDocumentInfo(DocumentKind documentKind, String documentId) {
        // Activating means stamping LastAccessed with the current time, which puts the document
        // first in the ordering getActiveDocumentInfo uses; an unknown id updates no row.
        updateDocumentInfoLastAccessed(documentId);
    }

    @Override
    public DocumentInfo findOrCreateDocumentInfo(
            String existingDocumentTitle, String alternateTitle, DocumentKind documentKind) {
        // Only the info half of the pair is returned; the created flag is dropped.
        return findOrCreateDocument(existingDocumentTitle, alternateTitle, documentKind).first;
    }

    @Override
    public DocumentInfo findDocumentInfo(String documentTitle, String alternateTitle, DocumentKind documentKind) {
        // Titles are compared with exact, case-sensitive equals, and the alternate title is tried
        // only when the first one matches nothing.
        DocumentInfo documentInfo = findDocument(documentTitle, documentKind);
        if (documentInfo == null && alternateTitle != null) {
            documentInfo = findDocument(alternateTitle, documentKind);
        }
        return documentInfo;
    }

    @Override
    public void addOrActivateDocument(String title, DocumentKind documentKind) {
        if (m_documentKinds.get(documentKind.getName()) == null) {
            return;
        }

        // When no title matches, a document is created under this title; its creation time is also
        // its LastAccessed, so it is already the newest of its kind and needs no further stamp.
        Pair<DocumentInfo, Boolean> result = findOrCreateDocument(title, null, documentKind);
        DocumentInfo documentInfo = result.first;
        boolean isCreated = result.second;
        if (!isCreated) {
            // Open the existing document, so that it is the active document of this kind.
            Log.i("Java DocumentManager", "Activating existing " + documentKind.getName() + " document:" + title);
            setActiveDocumentInfo(documentKind, documentInfo.getDocumentId());
        } else {
            Log.i("Java DocumentManager", "New " + documentKind.getName() + " document:" + title);
        }
    }

    @Override
    public void deleteDocument(IDocumentInfo documentInfo) {
        Context context = ApplicationUtility.getApplicationContext();
        // History entries whose data contains the unique part of the id are removed first; the row
        // itself is then deleted outright rather than flagged through IsDeleted, and listeners
        // receive a DELETED change log.
        String documentIdPortion = DocumentInfo.getUniquePortionOfDocumentId(documentInfo.getDocumentId());
        LogosServices.getHistoryManager(context).deleteAllHistoryItemsWithDataSubstring(documentIdPortion);

        SQLiteDatabase connection = m_openHelper.getWritableDatabase();
        connection.delete("DocumentInfo", "Name = ?", new String[] {documentInfo.getDocumentId()});
        raiseDocumentChanged(documentInfo, DocumentChangedOperation.DELETED);
    }

    @Override
    public String generateUniqueDocumentTitle(
            String title, String documentId, DocumentKind documentKind) {
        // Without an id no title is produced and null is returned; an empty id (a document not
        // made yet, as the new reading plan screen passes) excludes no row from the comparison.
        if (documentId == null) {
            return null;
        }
        if (documentKind == null) {
            return null;
        }

        // Titles come from every non-deleted row of any kind except the document's own, so a
        // document keeping its current title does not clash with itself.
        Set<String> existingTitles = Sets.newHashSet();

        SQLiteDatabase connection = m_openHelper.getWritableDatabase();
        Cursor cursor = connection.rawQuery(
                "select Title from DocumentInfo where IsDeleted = 0 and Name != ?", new String[]{documentId});
        try {
            while (cursor.moveToNext()) {
                String existingTitle = cursor.getString(0);
                existingTitles.add(existingTitle);
            }
        } finally {
            DatabaseUtility.closeQuietly(cursor);
        }

        // A null or empty title falls back to the kind's default, so the default, not an empty
        // string, is what gets normalized and de-duplicated.
        if (StringUtility.isNullOrEmpty(title)) {
            title = documentKind.getTitleForNewDocument();
        }

        // Normalizing and resolving duplicates are both done by UserTitleUtility against the set
        // gathered above.
        String normalizedTitle = UserTitleUtility.normalizeTitle(title);
        return UserTitleUtility.resolveDuplicateTitle(normalizedTitle, existingTitles);
    }

    /**
     * Imports plan ids and titles as reading plan rows in one transaction. Each plan id is stored
     * as Name unchanged, without the "Document:kind:" prefix that newly made documents get. Titles
     * are stored as given, without de-duplication, and no change broadcast is sent.
     */
    public void addPreexistingReadingPlans(Map<String, String> planIdsToTitles)
    {
        DocumentKind readingPlanKind = ReadingPlanDocument.getDocumentKind();
        // Looked up, or inserted, before the transaction opens, so a newly added kind row stays
        // even if the import rolls back.
        int documentKindId = getDocumentKindId(readingPlanKind);

        SQLiteDatabase connection = m_openHelper.getWritableDatabase();
        connection.beginTransaction();
        try {
            // One timestamp is shared by every imported row and used as both its created and its
            // last-accessed time.
            String creationDate = DateUtility.toIso8601(new Date(), false);
            for(String planId : planIdsToTitles.keySet()) {
                int newDocumentId;
                // Each row takes the current counter value as its Id, then the counter is bumped,
                // both inside the transaction. Example: NextId 5 with two plans gives Ids 5 and 6
                // and leaves NextId at 7.
                Cursor getIdCursor = connection.rawQuery("select NextId from KeyTable", null);
                try {
                    if (getIdCursor.moveToFirst()) {
                        newDocumentId = getIdCursor.getInt(0);
                    } else {
                        // Throwing skips setTransactionSuccessful, so endTransaction rolls back
                        // every row this call has inserted so far.
                        throw new IllegalStateException("Failed to get NextId while adding preexisting reading plans!");
                    }
                } finally {
                    DatabaseUtility.closeQuietly(getIdCursor);
                }
                ContentValues values = new ContentValues();
                values.put("Id", newDocumentId);
                values.put("Name", planId);
                values.put("CreatedDate", creationDate);
                values.put("LastAccessed", creationDate);
                values.put("KindId", documentKindId);
                values.put("Title", planIdsToTitles.get(planId));
                values.put("SyncState", SyncState.NONE.getValue());
                // Imported rows start in SyncState NONE, unlike documents made in the app, which
                // start REQUESTED.
                values.put("IsDeleted", Boolean.FALSE);

                connection.insert("DocumentInfo", null, values);

                connection.execSQL("update KeyTable set NextId = NextId + 1");
            }
            connection.setTransactionSuccessful();
            Log.v("Java DocumentManager", "Successfully migrated preexisting reading plans to DocumentInfo database");
        } finally {
            connection.endTransaction();
        }
    }

    @Override
    public void saveDocument(Document document) {
        // The cast requires every Document passed in to be a DocumentBase; any other type fails
        // with ClassCastException.
        DocumentBase documentBase = (DocumentBase)document;

        // Update the document info, but set the SyncState to SyncState.REQUESTED.
        updateDocumentInfo(documentBase, SyncState.REQUESTED);

        // The metadata row is written before the content. If the row is missing or deleted, the
        // update returns false, but internalSave and the broadcast still run.
        documentBase.internalSave();
        // If the title changed, updateDocumentInfo has already broadcast MODIFIED, so one save can
        // produce two MODIFIED change logs.
        raiseDocumentChanged(document.getDocumentInfo(), DocumentChangedOperation.MODIFIED);
    }

    @Override
    public void createOrUpdateDocument(DocumentKind documentKind, String documentName, String documentTitle, String ownerId) {

        if (m_documentKinds.get(documentKind.getName()) == null) {
            return;
        }

        // This lookup includes rows flagged deleted, so a deleted document with this name takes
        // the update branch rather than the create branch.
        IDocumentInfo documentInfo = getDocumentInfo(m_openHelper.getWritableDatabase(), documentName);
        Log.d("Java DocumentManager", "Creating document with title: " + documentTitle);

        if (documentInfo == null) {
            IDocumentInfo newDocumentInfo = createDocument(documentName, documentTitle, null, documentKind, null, SyncState.SYNCHRONIZED, null);
            raiseDocumentChanged(newDocumentInfo, DocumentChangedOperation.CREATED);
        } else {
            // SYNCHRONIZED is kept only if the row is already SYNCHRONIZED. The update returns
            // null for a row that is flagged deleted or that has vanished since the lookup, and
            // checkNotNull then throws NullPointerException.
            IDocumentInfo updatedDocumentInfo = updateDocumentInfo(documentInfo, documentTitle, null, null, SyncState.SYNCHRONIZED, ownerId);
            Preconditions.checkNotNull(updatedDocumentInfo);
            raiseDocumentChanged(updatedDocumentInfo, DocumentChangedOperation.MODIFIED);
        }
    }

    @Override
    public void addPreexistingDocuments(DocumentKind documentKind, Map<String, String> documentIdsToTitles) {
        // Compares by reference, so only the exact instance that
        // ReadingPlanDocument.getDocumentKind returns is accepted; any other kind object throws.
        if (documentKind == ReadingPlanDocument.getDocumentKind()) {
            addPreexistingReadingPlans(documentIdsToTitles);
        } else {
            throw new UnsupportedOperationException(
                    String.format(Locale.US, "Could not add pre-existing documents for unsupported document kind: %s",
                            documentKind.getName()));
        }
    }

    @Override
    public DocumentKindManager getDocumentKindManager(DocumentKind documentKind) {
        // Always throws; this implementation offers no per-kind manager.
        throw new UnsupportedOperationException("Not supported by Java app");
    }

    @Override
    public DocumentKind getDocumentKind(String docKindName)
    {
        // A null name throws NullPointerException here; any name other than the reading plan
        // kind's throws IllegalArgumentException below.
        if(docKindName.equals(ReadingPlanDocument.getDocumentKind().getName())) {
            return ReadingPlanDocument.getDocumentKind();
        }
        throw new IllegalArgumentException("Unknown document kind");
    }

    /*
     * Private Methods
     */

    private DocumentBase makeNewDocument(DocumentKind documentKind, String title) {
        if (m_documentKinds.get(documentKind.getName()) == null) {
            return null;
        }

        UUID uuid = UUID.randomUUID();
        // A UUID string is 36 characters with four hyphens, so dropping them leaves 32 hex digits.
        // Example: kind X and UUID 123e4567-e89b-12d3-a456-426614174000 give
        // "Document:X:123e4567e89b12d3a456426614174000".
        String documentId = getDocumentId(documentKind.getName(), uuid.toString().replace("-", ""));

        if (StringUtility.isNullOrEmpty(title)) {
            title = documentKind.getTitleForNewDocument();
        }
        DocumentInfo documentInfo = createDocument(documentId, title, null, documentKind, null, SyncState.REQUESTED, null);

        raiseDocumentChanged(documentInfo, DocumentChangedOperation.CREATED);

        return documentInfo.getDocument();
    }

    private DocumentInfo findDocument(String documentTitle, DocumentKind documentKind) {
        // Scans the non-deleted documents of the kind in title order and returns the first exact
        // match; each candidate costs its own row lookup.
        for (IDocumentInfo documentInfo : getDocumentInfos(documentKind)) {
            if (documentInfo.getTitle().equals(documentTitle)) {
                return (DocumentInfo) documentInfo;
            }
        }

        return null;
    }

    private Pair<DocumentInfo, Boolean> findOrCreateDocument(
            String existingDocumentTitle, String alternateTitle, DocumentKind documentKind) {
        if (m_documentKinds.get(documentKind.getName()) == null) {
            return null;
        }

        boolean isCreated = false;

        DocumentInfo documentInfo = findDocument(existingDocumentTitle, documentKind);
        if (documentInfo == null && alternateTitle != null) {
            documentInfo = findDocument(alternateTitle, documentKind);
        }
        if (documentInfo == null) {
            // A new document takes the primary title, or the kind default if that is empty, never
            // the alternate; createDocument still de-duplicates it, so the stored title can differ
            // from the one searched for.
            DocumentBase newDocument = makeNewDocument(documentKind, existingDocumentTitle);
            if (newDocument == null) {
                return null;
            }
            // Saved right after creation, and the info is read back from the document only
            // afterwards.
            newDocument.saveDocument();
            documentInfo = (DocumentInfo) newDocument.getDocumentInfo();
            isCreated = true;
        }

        return new Pair<>(documentInfo, isCreated);
    }

    private DocumentInfo getDocumentInfo(SQLiteDatabase connection, String documentId) {
        // There is no IsDeleted filter, so flagged rows are found too; with an inner join, putting
        // the name condition in the on clause selects the same rows a where clause would.
        Cursor cursor = connection.rawQuery("select DocumentInfo.Title, DocumentInfo.ImportId, DocumentInfo.LastAccessed, DocumentInfo.IsDeleted, DocumentKind.Name, DocumentInfo.OwnerId from DocumentInfo inner join DocumentKind on DocumentInfo.KindId = DocumentKind.Id and DocumentInfo.Name = ?;",
                new String[]{documentId});
        try {
            if (cursor.moveToFirst()) {
                String title = cursor.getString(0);
                String importId = cursor.getString(1);
                String lastAccessedString = cursor.getString(2);
                Date lastAccessed = DateUtility.parseIso8601(lastAccessedString);
                boolean isDeleted = cursor.getInt(3) != 0;
                DocumentKind documentKind = m_documentKinds.get(cursor.getString(4));
                String ownerId = cursor.getString(5);
                // Returns only when this name matched exactly one row and that row's kind is
                // registered; a second row with the same Name, or an unknown kind, gives null.
                if (!cursor.moveToNext() && documentKind != null) {
                    return new DocumentInfo(this,
                            documentKind,
                            documentId,
                            title,
                            importId,
                            null,
                            lastAccessed,
                            isDeleted,
                            ownerId,
                            null );
                }
            }
        } finally {
            DatabaseUtility.closeQuietly(cursor);
        }

        return null;
    }

    private List<IDocumentInfo> getDocumentInfos(SQLiteDatabase connection, DocumentKind documentKind) {
        List<String> documentIds = Lists.newArrayList();

        // All names are collected and the cursor closed before any per-name lookup, so only one
        // cursor is open at a time; the Title order carries into the returned list.
        Cursor cursor = connection.rawQuery(
                "select DocumentInfo.Name from DocumentInfo inner join DocumentKind on DocumentKind.Id == DocumentInfo.KindId where DocumentKind.Name = ? and IsDeleted = 0 order by Title;",
                new String[]{documentKind.getName()});
        try {
            while (cursor.moveToNext()) {
                String documentId = cursor.getString(0);
                documentIds.add(documentId);
            }
        } finally {
            DatabaseUtility.closeQuietly(cursor);
        }

        List<IDocumentInfo> documentInfos = Lists.newArrayList();

        for (String documentId : documentIds) {
            IDocumentInfo documentInfo = getDocumentInfo(connection, documentId);
            // Names whose lookup gives null, such as duplicated names, are dropped without notice.
            if (documentInfo != null) {
                documentInfos.add(documentInfo);
            }
        }

        return documentInfos;
    }

    private DocumentInfo getMostRecentDocumentInfo(SQLiteDatabase connection, DocumentKind documentKind) {
        String documentId = null;

        // limit 1 picks the latest LastAccessed by its stored text; SQLite leaves the order of
        // rows that tie on that text unspecified.
        Cursor cursor = connection.rawQuery(
                "select DocumentInfo.Name from DocumentInfo inner join DocumentKind on DocumentKind.Id == DocumentInfo.KindId where DocumentKind.Name = ? and IsDeleted = 0 order by LastAccessed desc limit 1;",
                new String[]{documentKind.getName()});
        try {
            if (cursor.moveToFirst()) {
                documentId = cursor.getString(0);
            }
        } finally {
            DatabaseUtility.closeQuietly(cursor);
        }

        // No name means the kind has no non-deleted document, and null is returned.
        if (!StringUtility.isNullOrEmpty(documentId)) {
            return getDocumentInfo(connection, documentId);
        }

        return null;
    }

    /**
     * Ids are composed as "Document:" + kind name + ":" + suffix; makeNewDocument supplies a
     * hyphen-free UUID as the suffix.
     */
    private String getDocumentIdPrefix(String documentKindName) {
        return "Document:" + documentKindName + ":";
    }

    private String getDocumentId(String documentKindName, String uuid) {
        return getDocumentIdPrefix(documentKindName) + uuid;
    }

    private int getDocumentKindId(DocumentKind documentKind) {
        // Returns the DocumentKind row id for the kind, inserting the row on first use, or -1 if
        // the inserted row cannot be read back.
        SQLiteDatabase connection = m_openHelper.getWritableDatabase();

        boolean success = true;
        Cursor cursor = connection.rawQuery("select Id from DocumentKind where Name = ?", new String[]{documentKind.getName()});
        try {
            if (!cursor.moveToFirst()) {
                // The lookup cursor is closed before the variable is reused, because finally
                // closes only whichever cursor the variable holds at the end.
                DatabaseUtility.closeQuietly(cursor);

                // The new Id comes from the shared KeyTable counter, which is then bumped. Id is
                // the integer primary key and so the rowid, which lets last_insert_rowid find the
                // row just added. Example: NextId 2 gives the kind Id 2 and leaves NextId at 3.
                String[] sql = {"insert into DocumentKind (Id, Name) values ((select NextId from KeyTable), ?);",
                        "update KeyTable set NextId = NextId + 1;",
                        "select Id from DocumentKind where ROWID = last_insert_rowid();"};

                // Marking the transaction successful before endTransaction commits the insert and
                // the counter bump together.
                connection.beginTransaction();
                connection.execSQL(sql[0], new Object[]{documentKind.getName()});
                connection.execSQL(sql[1]);
                connection.setTransactionSuccessful();
                connection.endTransaction();

                cursor = connection.rawQuery(sql[2], null);
                if (!cursor.moveToFirst()) {
                    success = false;
                }
            }
            if (success) {
                return cursor.getInt(0);
            }

            return -1;
        } finally {
            DatabaseUtility.closeQuietly(cursor);
        }
    }

    /**
     * Makes the title unique, inserts the metadata row with an Id taken from the counter,
     * broadcasts CREATED and returns the matching DocumentInfo.
     */
    private DocumentInfo createDocument(
            String documentId,
            String title,
            String importId,
            DocumentKind documentKind,
            List<IDataTypeReference> documentReferences,
            SyncState syncState,
            String ownerId) {
        DocumentInfo documentInfo;

        // The title is made unique before the info object is built, so the object and the row
        // carry the same final title; the id given here matches no stored row yet.
        title = generateUniqueDocumentTitle(title, documentId, documentKind);
        Date creationDate = new Date();
        // creationDate is passed in the position the read paths fill from LastAccessed, and the
        // insert below takes LastAccessed back from this object.
        documentInfo = new DocumentInfo(
                this, documentKind, documentId, title, importId, documentReferences, creationDate, false, ownerId, null);

        // Runs before the transaction below and may insert and commit a kind row of its own.
        int documentKindId = getDocumentKindId(documentKind);
        String[] sql = {"insert into DocumentInfo (Id, Name, CreatedDate, LastAccessed, KindId, Title, SyncState, IsDeleted, ImportId, OwnerId) values ((select NextId from KeyTable), ?, ?, ?, ?, ?, ?, 0, ?, ?);",
                "update KeyTable set NextId = NextId + 1;"};

        SQLiteDatabase connection = m_openHelper.getWritableDatabase();
        connection.beginTransaction();
        try {
            // IsDeleted is the literal 0, and the Id comes from the counter subquery, so the row's
            // Id and the counter bump commit or roll back together.
            connection.execSQL(sql[0], new Object[]{
                    documentInfo.getDocumentId(),
                    DateUtility.toIso8601(creationDate, false),
                    DateUtility.toIso8601(documentInfo.getLastAccessed(), false),
                    documentKindId, title,
                    syncState.getValue(),
                    importId,
                    ownerId
            });
            connection.execSQL(sql[1]);
            connection.setTransactionSuccessful();
        } finally {
            connection.endTransaction();
        }

        // Callers makeNewDocument and createOrUpdateDocument send a further CREATED for the same
        // id after this returns.
        raiseDocumentChanged(documentInfo, DocumentChangedOperation.CREATED);

        return documentInfo;
    }

    private DocumentInfo updateDocumentInfo(
            IDocumentInfo documentInfo,
            String title,
            String importId,
            List<IDataTypeReference> documentReferences,
            SyncState syncState,
            String ownerId) {
        // The title is de-duplicated against every other non-deleted row before the row is read,
        // excluding this document's own row.
        title = generateUniqueDocumentTitle(title, documentInfo.getDocumentId(), documentInfo.getDocumentKind());
        String lastAccessed;
        boolean isDeleted;
        int documentInfoId;
        SQLiteDatabase connection = m_openHelper.getWritableDatabase();
        // Only a non-deleted row with this Name qualifies; otherwise null is returned and nothing
        // is written.
        Cursor cursor = connection.rawQuery("select Id, SyncState, LastAccessed, IsDeleted from DocumentInfo where Name = ? and IsDeleted = 0;",
                new String[]{documentInfo.getDocumentId()});
        try {
            if (cursor.moveToFirst()) {
                documentInfoId = cursor.getInt(0);
                SyncState currentSyncState = SyncState.forValue(cursor.getInt(1));
                lastAccessed = cursor.getString(2);
                isDeleted = cursor.getInt(3) != 0;
                try {
                    connection.beginTransaction();
                    // A row currently SYNCHRONIZED takes the passed state, and any other row is
                    // set to REQUESTED. Example: saveDocument passes REQUESTED, so every saved row
                    // ends REQUESTED. createOrUpdateDocument passes SYNCHRONIZED, which sticks
                    // only on a row that is already SYNCHRONIZED. ImportId is overwritten with the
                    // passed value.
                    connection.execSQL("update DocumentInfo set Title = ?, ImportId = ?, SyncState = ?, OwnerId = ? where Id = ?;",
                            new Object[]{title, importId,
                                    (currentSyncState == SyncState.SYNCHRONIZED) ? syncState.getValue() : SyncState.REQUESTED.getValue(),
                                    ownerId, documentInfoId});
                    // The document's existing reference rows are deleted in the same transaction
                    // as the row update.
                    connection.execSQL("delete from DocumentReference where DocumentInfoId = ?;",
                            new Object[] {documentInfoId});
                    connection.setTransactionSuccessful();
                } finally {
                    connection.endTransaction();
                }
            } else {
                return null;
            }
        } finally {
            DatabaseUtility.closeQuietly(cursor);
        }
        // The returned object carries the stored LastAccessed and IsDeleted, which this update
        // leaves untouched, together with the passed references.
        return new DocumentInfo(this, documentInfo.getDocumentKind(), documentInfo.getDocumentId(), title, importId, documentReferences, DateUtility.parseIso8601(lastAccessed), isDeleted, ownerId, null);
    }

    private void updateDocumentInfoLastAccessed(String documentId) {
        Log.v("Java DocumentManager", "Setting lastAccessed document: " + documentId);
        // Written with the same DateUtility call as the other timestamps, since the
        // active-document query orders by this text.
        String lastAccessed = DateUtility.toIso8601(new Date(), false);
        SQLiteDatabase connection = m_openHelper.getWritableDatabase();
        connection.execSQL("update DocumentInfo set LastAccessed = ? where Name = ?;",
                new Object[]{lastAccessed, documentId});
    }

    private boolean updateDocumentInfo(DocumentBase document, SyncState syncState) {
        // A title change is detected before the update by comparing the stored info's title with
        // the document's current title.
        boolean raiseDocumentChanged = !document.getDocumentInfo().getTitle().equals(document.getTitle());

        DocumentInfo documentInfo = updateDocumentInfo(document.getDocumentInfo(), document.getTitle(), null, document.getReferences(), syncState, document.getDocumentInfo().getOwnerId());
        // On a missing or deleted row the document keeps its old info and false is returned.
        if (documentInfo == null) {
            return false;
        }
        // The document receives the fresh info object, so later reads see the de-duplicated title.
        document.internalSetDocumentInfo(documentInfo);

        if (raiseDocumentChanged) {
            raiseDocumentChanged(documentInfo, DocumentChangedOperation.MODIFIED);
        }

        return true;
    }

    private void raiseDocumentChanged(
            IDocumentInfo documentInfo, DocumentChangedOperation documentChangedOperation) {
        // Each change log carries one kind and one id, placed in the added, modified or deleted
        // list according to the operation.
        DocumentSyncChangeLog changeLog = new DocumentSyncChangeLog(documentInfo.getDocumentKind());
        switch (documentChangedOperation) {
            case CREATED:
                changeLog.getAddedItemIds().add(documentInfo.getDocumentId());
                break;
            case MODIFIED:
                changeLog.getModifiedItemIds().add(documentInfo.getDocumentId());
                break;
            case DELETED:
                changeLog.getDeletedItemIds().add(documentInfo.getDocumentId());
                break;
        }

        raiseDocumentsChanged(changeLog);
    }

    private static final class DocumentManagerOpenHelper extends SQLiteOpenHelper {
        /**
         * Statements run in this order, once, when onCreate makes a new database file.
         */
        private final static String[] SQL_CREATE_SCHEMA = new String[] {
                "create table KeyTable (NextId integer not null);",
                "create table DocumentInfo (Id integer not null primary key," +
                        "Name text not null," +
                        "CreatedDate text not null," +
                        "LastAccessed text not null," +
                        "KindId integer not null," +
                        "Title text not null," +
                        "ImportId text," +
                        "SyncState int not null," +
                        "IsDeleted bool not null," +
                        "SyncDate text," +
                        "OwnerId string);",
                "create index DocumentInfo_KindId on DocumentInfo(KindId);",
                "create index DocumentInfo_ImportId on DocumentInfo(ImportId);",
                "create table DatabaseInfo (Id integer not null primary key," +
                        "DatabaseName text not null," +
                        "SchemaVersion int not null," +
                        "IndexingComplete text);",
                "create table DocumentKind (Id integer not null primary key," +
                        "Name text not null);",
                "create table DocumentReference (Id integer not null primary key," +
                        "DataType text not null," +
                        "Reference blob not null," +
                        "StartSortKey blob not null," +
                        "PastEndSortKey blob not null," +
                        "DocumentInfoId integer not null);",
                "create index DocumentReference_StartSortKey_PastEndSortKey on DocumentReference(StartSortKey, PastEndSortKey);",
                "create index DocumentReference_DocumentInfoId on DocumentReference(DocumentInfoId);",
            };

        public DocumentManagerOpenHelper(Context context) {
            // Database file name and schema version 1; SQLiteOpenHelper calls onUpgrade only when
            // this number is raised above the stored version.
            super(context, "DocumentInfo.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            for (String statement : SQL_CREATE_SCHEMA) {
                db.execSQL(statement);
            }

            // KeyTable holds a single row that is the id counter for DocumentInfo and DocumentKind
            // rows; it starts at 1.
            ContentValues keyTableValues = new ContentValues();
            keyTableValues.put("NextId", 1);
            db.insert("KeyTable", null, keyTableValues);

            // DatabaseInfo takes Id 1 and the counter then moves to 2, so the first kind or
            // document row gets Id 2; DatabaseName is a fresh random UUID each time the database
            // is created.
            ContentValues values = new ContentValues();
            values.put("Id", 1);
            values.put("DatabaseName", UUID.randomUUID().toString());
            values.put("SchemaVersion", 1);
            db.insert("DatabaseInfo", null, values);
            db.execSQL("update KeyTable set NextId = NextId + 1");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
