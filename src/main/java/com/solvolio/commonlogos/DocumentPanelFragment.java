package com.solvolio.commonlogos;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.inputmethod.EditorInfo;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.common.base.Objects;
import com.solvolio.commonlogos.documents.AddDocumentToFavorite;
import com.solvolio.commonlogos.documents.DocumentSyncChangeLog;
import com.solvolio.commonlogos.documents.IDocumentInfo;
import com.solvolio.commonlogos.reading.DocumentPanelArguments;
import com.solvolio.commonlogos.reading.ReadingPanelFragment;
import com.solvolio.commonlogos.reading.ReadingPanelKind;
import com.solvolio.commonlogos.reading.ReadingPanelNavigationArguments;
import com.solvolio.commonlogos.reading.actionbar.IReadingActionBarEditTextListener;
import com.solvolio.utility.StringUtility;
import com.solvolio.utility.android.ApplicationUtility;
import com.solvolio.workspace.model.WorkspaceManager;

/**
 * Reading panel bound to one document, identified by its document id. Requests made before the
 * views are interactive wait in m_pendingRequest and are processed once the views are restored.
 */
public abstract class DocumentPanelFragment extends ReadingPanelFragment {
    private static final String DOCUMENT_ID_KEY = "DocumentId";

    private IDocumentInfo m_documentInfo;

    // Null unless there is a pending request which should be processed as soon as feasible
    private DocumentPanelArguments m_pendingRequest;

    // Must not be set by outer context unless this fragment's view is valid
    protected boolean m_viewsInteractive;

    /**
     * Set to false when the document info becomes null.
     */
    protected boolean m_documentValid = true;

    /**
     * Resolved at construction from the application context, so it is available before the
     * fragment is attached.
     */
    private final ReadingPanelBackHistoryManager m_panelHistoryManager =
            LogosServices.getHistoryManager(ApplicationUtility.getApplicationContext()).getPanelBackHistoryManager();

    /**
     * The request is kept even if it cannot run yet; a later request replaces an earlier one that
     * has not been processed.
     */
    public void makePendingRequest(DocumentPanelArguments request) {
        m_pendingRequest = request;
        processPendingRequest();
    }

    private void processPendingRequest() {

        // Nothing is done until both a request exists and the views are interactive;
        // onViewStateRestored retries after views exist.
        if (m_pendingRequest != null && m_viewsInteractive) {

            // Try to process document ID, if specified
            if (m_pendingRequest.getDocumentId() != null) {
                // Don't switch to the same document twice just because 2 identical requests were made
                if (!m_pendingRequest.getDocumentId().equals(m_documentInfo != null ? m_documentInfo.getDocumentId() : "")) {
                    Log.d("DocumentPanelFragment", "Setting documentId to " + m_pendingRequest.getDocumentId());
                    // The request is left in m_pendingRequest after loading, so a repeat call with
                    // the same id is skipped by the comparison above.
                    setDocumentInfo(CommonLogosServices.getDocumentManager().getDocumentInfo(m_pendingRequest.getDocumentId()));
                    return;
                }
            }

            // Not supported yet
            if (m_pendingRequest.getDocumentTitle() != null) {
                Log.w("DocumentPanelFragment", "TODO: handle opening a document via document title: " + m_pendingRequest.getDocumentTitle());
                return;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only the id is saved across recreation; the info is looked up again and may come back
        // null if the document no longer exists.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(DOCUMENT_ID_KEY)) {
                String documentId = savedInstanceState.getString(DOCUMENT_ID_KEY);
                setDocumentInfo(CommonLogosServices.getDocumentManager().getDocumentInfo(documentId));
            }
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Must be set before processPendingRequest and setDocumentInfo, both of which do nothing
        // visible while this is false.
        m_viewsInteractive = true;
        processPendingRequest();

        // Now that views exist, we need to explicitly update document info to refresh titles, etc
        setDocumentInfo(m_documentInfo);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registered only while resumed, so change notifications that arrive while paused are not
        // seen by this panel.
        IntentFilter filter = new IntentFilter("DocumentManager.ACTION_DOCUMENTS_CHANGED");
        LocalBroadcastManager.getInstance(ApplicationUtility.getApplicationContext()).registerReceiver(m_receiver, filter);
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(ApplicationUtility.getApplicationContext()).unregisterReceiver(m_receiver);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (m_documentInfo != null) {
            outState.putString(DOCUMENT_ID_KEY, m_documentInfo.getDocumentId());
        }
    }

    @Override
    public abstract ReadingPanelKind getReadingPanelKind();

    public String getDocumentId() {
        return m_documentInfo != null ? m_documentInfo.getDocumentId() : null;
    }

    // TODO: rip out this logic in favor of performing the commit immediately upon editor change.
    // However this will still need to be handled somehow.
    protected void commitEditedTitleIfNecessary(String newTitle) {
        // Should be no change unless document exists! (Enforced via ReadingActionBar via
        // IReadingActionBarEditTextListener#allowEditingText())
        String currentTitle = m_documentInfo.getTitle();
        // Titles are compared case-sensitively here, while the duplicate check below ignores case,
        // so a case-only rename of this document passes the check.
        if (!Objects.equal(currentTitle, newTitle)) {    // Only if the title has changed
            boolean duplicateTitle = false;

            //Ensure there is no existing document with this title

            // <!> TODO this should be done as part of the DocumentManager similar to addDocument
            // commitDocumentInfoChange()/isDocumentTitleUnique
            for (IDocumentInfo info : CommonLogosServices.getDocumentManager().getDocumentInfos(m_documentInfo.getDocumentKind())) {
                // This document is skipped so that keeping its own title, with different case, is
                // not reported as a duplicate.
                if (!info.getDocumentId().equals(m_documentInfo.getDocumentId())) {
                    if (info.getTitle().compareToIgnoreCase(newTitle) == 0) {
                        duplicateTitle = true;
                        break;
                    }
                }
            }
            if (duplicateTitle) {
                // Non-modal
                //Display message informing them that the title is not unique
                Toast.makeText(getActivity(), R.string.duplicate_document_title, Toast.LENGTH_SHORT).show();
                return;
            }

            // Runs only when the title changed and no other document of the same kind has it,
            // ignoring case.
            setDocumentTitleCore(newTitle);
        }
    }

    // Subclass should update document data, but not worry about saving
    protected abstract void setDocumentTitleCore(String newTitle);

    /**
     * Default implementation - clear from worksheet.
     * @param documentId Id of the document that is being closed
     */
    protected void closeDocumentPanel(String documentId) {
        CommonLogosServices.getWorkspaceManager().removeWorksheetSectionsWithDocumentId(documentId);
    }

    /**
     * Reload document info. Useful after a field has changed somewhere.
     */
    protected void reloadDocumentInfo() {
        // Requires a current document; m_documentInfo must not be null here.
        setDocumentInfo(CommonLogosServices.getDocumentManager().getDocumentInfo(m_documentInfo.getDocumentId()));
    }

    protected abstract boolean isDocumentTitleEditable();

    protected String getPrepopulatedTitleText() {
        return m_documentInfo.getTitle();
    }

    /**
     * Implement to update user-visible document state, like paging indicators.
     */
    protected abstract void onDocumentInfoChanged();

    protected abstract void onDocumentInvalidated();

    /**
     * Reload the document, but the document info has not changed. This only should be called
     * if the document is modified elsewhere.
     */
    protected abstract void onDocumentChanged();

    public IDocumentInfo getDocumentInfo() {
        return m_documentInfo;
    }

    /**
     * Central setter: fires onDocumentInvalidated when info becomes null, refreshes the action bar
     * when views are interactive, and records history only when the document id differs from the
     * previous one. Passing the same info again, as onViewStateRestored does, refreshes titles
     * without adding history.
     */
    private void setDocumentInfo(IDocumentInfo documentInfo) {
        boolean documentChanged = false;

        //The document has changed if the documentInfo is not null and
        //the old document info is null or it does not match the new id
        if (documentInfo != null && (m_documentInfo == null ||
                (m_documentInfo != null && !m_documentInfo.getDocumentId().equals(documentInfo.getDocumentId())))) {
            documentChanged = true;
        } else if (documentInfo == null) {
            //The document is invalid if the new document is null
            m_documentValid = false;
            // The invalidation callback is skipped while views are not interactive.
            if (m_viewsInteractive)
                onDocumentInvalidated();
        }

        m_documentInfo = documentInfo;

        if (documentInfo != null && m_viewsInteractive) {
            setTitle(documentInfo.getDocumentKind().getSingularTitle());
            setSubtitle(m_documentInfo.getTitle());
            setPaneActionBarEditTextListener(m_readingActionBarEditTextListener);
        }

        // History is recorded after m_documentInfo is assigned because updateHistory reads the
        // title and id from it.
        if (documentChanged) {
            onDocumentInfoChanged();
            updateHistory(new ReadingPanelNavigationArguments(
                            m_panelHistoryManager.getNextNavigationId(),
                            NavigationSource.OTHER,
                            PaneLinkOptions.DO_NOT_LINK,
                            HistoryOptions.INCLUDE));
        }
    }

    private final IReadingActionBarEditTextListener m_readingActionBarEditTextListener = new IReadingActionBarEditTextListener() {
        @Override
        public boolean allowEditingText() {
            return isDocumentTitleEditable();
        }

        @Override
        public SearchView.OnQueryTextListener getOnQueryTextListener() {
            return new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Surrounding whitespace is trimmed before the compare and duplicate check, so
                    // "Notes " and "Notes" are treated as the same title.
                    commitEditedTitleIfNecessary(query.trim());
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // Returning false leaves typing to the SearchView's default handling; only
                    // submit commits.
                    return false;
                }
            };
        }

        @Override
        public String getHintText() {
            return getString(R.string.document_title);
        }

        @Override
        public String getPrepopulatedText() {
            return getPrepopulatedTitleText();
        }

        @Override
        public int getImeOptions() {
            return EditorInfo.IME_ACTION_DONE;
        }

    };

    private void updateHistory(ReadingPanelNavigationArguments panelNavigationArguments) {

        String worksheetSectionId = getParent().getWorksheetSectionId();
        // Panels without a worksheet section get no history entry.
        if (StringUtility.isNullOrEmpty(worksheetSectionId)) {
            Log.w("DocumentPanelFragment", "No worksheetsectionId for document so not adding to history");
            return;
        }

        // <!> TODO why are exclude and show checks performed in different places?
        if (panelNavigationArguments.getHistoryOptions() != HistoryOptions.EXCLUDE &&
                WorkspaceManager.INSTANCE.isWorksheetSectionShown(worksheetSectionId)) {

            HistoryManager historyManager =
                    LogosServices.getHistoryManager(ApplicationUtility.getApplicationContext());

            DocumentPanelHistoryItem newPanelHistoryItem = new DocumentPanelHistoryItem(
                    m_documentInfo.getTitle(),
                    worksheetSectionId,
                    panelNavigationArguments.getNavigationId(),
                    panelNavigationArguments.getNavigationSource(),
                    getReadingPanelKind(),
                    m_documentInfo.getDocumentId()
            );

            // The entry is skipped when the section's last back-history item already points to the
            // same panel kind and document, so reloads do not stack duplicates.
            if (!newPanelHistoryItem.locationEquals(historyManager.getPanelBackHistoryManager().findLastBackHistoryItemForWorksheetSection(worksheetSectionId))) {
                historyManager.getPanelBackHistoryManager().submitBackHistoryItem(newPanelHistoryItem);
                // Back history is always updated here; the global history is updated only for
                // INCLUDE.
                if (panelNavigationArguments.getHistoryOptions() == HistoryOptions.INCLUDE) {
                    historyManager.submitHistoryItemAsync(newPanelHistoryItem);
                }
            }
        }
    }

    private final BroadcastReceiver m_receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //Get the documents whose state has changed
            if ("DocumentManager.ACTION_DOCUMENTS_CHANGED".equals(intent.getAction())) {
                DocumentSyncChangeLog changes = intent.getParcelableExtra("DocumentManager.EXTRA_DOCUMENT_SYNC_CHANGE_LOG");
                // A missing change log, or no current document, ignores the broadcast.
                if (changes != null && m_documentInfo != null) {
                    // Changes for other document kinds are ignored even when ids match.
                    if (changes.getDocumentKind().equals(m_documentInfo.getDocumentKind())) {
                        String myDocumentId = m_documentInfo.getDocumentId();

                        //A document has been deleted
                        if (changes.getDeletedItemIds().contains(myDocumentId)) {

                            // This is important so the user doesn't try an edit a title
                            setPaneActionBarEditTextListener(null);
                            closeDocumentPanel(myDocumentId);
                        }
                        //A document has been changed
                        else if (changes.getModifiedItemIds().contains(myDocumentId)) {
                            onDocumentChanged();
                        }
                    }
                }
            }
        }
    };

    protected boolean addToFavorites() {
        TrackerUtility.sendEvent("/documents", "Add Favorite");

        //Compute the favorite title as document title followed by the document type in parenthesis
        String title = getDocumentInfo().getTitle() + " (" + getLocalizedDocumentKind() + ")";

        return AddDocumentToFavorite.INSTANCE.addToFavorites(getActivity(), m_documentInfo, title);
    }

    protected abstract String getLocalizedDocumentKind();
}
