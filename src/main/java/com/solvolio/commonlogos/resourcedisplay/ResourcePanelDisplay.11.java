package com.solvolio.commonlogos.resourcedisplay;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;
import com.solvolio.architecture.CloseableLock;
import com.solvolio.architecture.SinaiLock;
import com.solvolio.commonlogos.EnumAsyncWorkUnit;
import com.solvolio.commonlogos.LogosServices;
import com.solvolio.commonlogos.ResourceRichTextUtility;
import com.solvolio.commonlogos.SelectionActionItem;
import com.solvolio.commonlogos.SelectionActionPopup;
import com.solvolio.commonlogos.SettingsModel;
import com.solvolio.commonlogos.search.SearchFeatureArguments;
import com.solvolio.commonlogos.visualcopy.VisualCopyFeatureArguments;
import com.solvolio.datatypes.DataTypeUtility;
import com.solvolio.datatypes.IBibleReference;
import com.solvolio.datatypes.IDataTypeReference;
import com.solvolio.digitallibrary.Milestone;
import com.solvolio.digitallibrary.Resource;
import com.solvolio.digitallibrary.ResourceDisplay;
import com.solvolio.digitallibrary.ResourceDisplayRegion;
import com.solvolio.digitallibrary.ResourcePosition;
import com.solvolio.digitallibrary.ResourceTextRange;
import com.solvolio.digitallibrary.SharedResourceDisplayTrackerUtility;
import com.solvolio.richtext.RichTextElement;
import com.solvolio.richtext.RichTextInterlinearRun;
import com.solvolio.richtext.filters.RichTextInterlinearTopLineFilter;
import com.solvolio.sharedresourcedisplay.R;
import com.solvolio.utility.RunnableOfT;
import com.solvolio.utility.StringUtility;
import com.solvolio.utility.WorkState;
import com.solvolio.utility.android.ApplicationUtility;
import com.solvolio.utility.android.ClipboardUtility;
import com.solvolio.utility.android.CrashUtility;
import com.solvolio.utility.android.RichText;
import com.solvolio.utility.android.RichTextToPlainTextSettings;
import com.solvolio.utility.android.StandardWorkState;

import java.io.Closeable;
import java.util.List;

/**
 * Owns the reading panel's selection actions (copy, lookup, note, highlight, clipping, search,
 * visual copy, share, typo report); all work that touches the resource runs as async units, and
 * each result handler returns early once m_closed is set, because the panel may be closed before
 * background work finishes.
 */
public final class ResourcePanelDisplay implements Closeable
{
    enum ReadAsyncWorkKind
    {
        Draw,
        Initialize,
        Navigate,
        Hit,
        Update,
        UpdatePosition,
        Reload,
        UpdateMargins,
        UpdateSelection,
        UpdateSelectionActionMenu,
        ObtainContent
    }

    private final IResourcePanelDisplayFragment m_panelFragment;
    private final IResourcePanelDisplayParent m_panelParent;
    private final Resource m_resource;
    private final Context m_applicationContext;
    private final SelectionModel m_selectionModel;
    private final SettingsModel m_settingsModel;
    private ResourcePanelDisplayLinkListener m_linkListener;
    private ResourceDisplay m_resourceDisplay;
    private SelectionActionPopup m_selectionPopup;
    private String m_abbreviatedTitle;
    private boolean m_closed;

    private RunnableOfT<SelectionActionItem> createCopySelectionCallback(final ResourceDisplayRegion region)
    {
        return new RunnableOfT<SelectionActionItem>() {
            @Override
            public void run(SelectionActionItem target)
            {
                if(m_closed) {
                    return;
                }
                SharedResourceDisplayTrackerUtility.sendEvent("Reading Selection", "Copy");
                ResourcePanelDisplay.this.run(new EnumAsyncWorkUnit<Boolean, ReadAsyncWorkKind>(ReadAsyncWorkKind.ObtainContent) {
                    private String m_selectionRichText;
                    private String m_selectionPlainText;

                    @Override
                    protected void onPreExecute()
                    {
                        setWorking(true);
                    }

                    @Override
                    protected Boolean doInBackground()
                    {
                        // All reads of the display and region happen under the per-resource lock
                        // so they cannot interleave with other work on the same resource; the lock
                        // is released by try-with-resources before the result reaches the UI
                        // thread.
                        try (CloseableLock lock = SinaiLock.INSTANCE.lock(m_resource.getResourceId())) {
                            m_selectionRichText = m_resourceDisplay.getSelectionRichText(region);
                            // Stays empty unless the milestones yield a Bible reference, so the
                            // copied text then gets no reference prefix.
                            String referenceText = "";
                            List<Milestone> milestones = region.getMilestones();
                            if(milestones != null && !milestones.isEmpty()) {
                                IDataTypeReference approximatedBibleReferenceRange
                                    = DataTypeUtility.tryCreateApproximatedBibleReferenceRangeWithConversion(
                                        Milestone.toReferences(milestones));
                                if(approximatedBibleReferenceRange != null) {
                                    // Builds a prefix such as "John 3:16 (NIV): " from the
                                    // rendered reference and the abbreviated title; it is attached
                                    // only to the plain text, never to the rich text.
                                    referenceText = String.format("%s (%s): ",
                                        approximatedBibleReferenceRange.renderCurrentLocalePlainText(),
                                        m_abbreviatedTitle);
                                }
                            }
                            // Cancellation is checked between the expensive steps so an abandoned
                            // copy ends without touching the clipboard.
                            if(getWorkState().isCancelled()) {
                                return false;
                            }
                            // With no rich text there is nothing to copy, so the copy returns
                            // false and onPostExecute shows no toast.
                            if(StringUtility.isNullOrEmpty(m_selectionRichText)) {
                                return false;
                            }
                            m_selectionPlainText = loadSelectionPlainTextWithoutFootnotes(region, getWorkState());
                            // The prefix is added only to real text, so a blank selection never
                            // turns into a clipboard entry holding just the reference.
                            if(!StringUtility.isNullOrWhitespace(m_selectionPlainText)) {
                                m_selectionPlainText = referenceText + m_selectionPlainText;
                            }
                            if(getWorkState().isCancelled()) {
                                return false;
                            }
                            // Plain text may be null when footnote stripping leaves nothing; it is
                            // made empty so the clipboard builder always gets a string while the
                            // rich text is still copied.
                            if(m_selectionPlainText == null) {
                                m_selectionPlainText = "";
                            }
                        }
                        return true;
                    }

                    @Override
                    protected void onPostExecute(Boolean result)
                    {
                        if(m_closed) {
                            return;
                        }

                        setWorking(false);
                        // A null or false result means cancellation or an empty selection; in both
                        // cases the popup stays open and no toast appears.
                        if(result == null || result == false || getWorkState().isCancelled()) {
                            return;
                        }

                        // The popup is closed only once the copy has data, so a failed copy leaves
                        // the selection menu in place.
                        closeSelectionPopup();
                        CharSequence clipboardContent =
                            RichText.createCharSequenceForCopyPaste(m_selectionPlainText, m_selectionRichText);
                        // The clipboard write can fail, and the toast tells the user which way it
                        // went.
                        if(ClipboardUtility.setPrimaryClip(clipboardContent)) {
                            Toast.makeText(m_applicationContext, R.string.copy_to_clipboard_success,
                                Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(m_applicationContext, R.string.copy_to_clipboard_failure,
                                Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        };
    }

    private RunnableOfT<SelectionActionItem> createWordLookupCallback(final ResourceDisplayRegion region,
        final SelectionModel.TextSelectionData textSelectionData)
    {
        return new RunnableOfT<SelectionActionItem>() {
            @Override
            public void run(SelectionActionItem target)
            {
                // This callback closes the popup at once and does not check m_closed before
                // starting; its result handler still checks m_closed.
                closeSelectionPopup();
                ResourcePanelDisplay.this.run(new EnumAsyncWorkUnit<String, ReadAsyncWorkKind>(ReadAsyncWorkKind.ObtainContent) {
                    @Override
                    protected void onPreExecute()
                    {
                        setWorking(true);
                    }

                    @Override
                    protected String doInBackground()
                    {
                        try (CloseableLock lock = SinaiLock.INSTANCE.lock(m_resource.getResourceId())) {
                            return StringUtility.trimSafePunctuation(loadSelectionPlainText(region, getWorkState()));
                        }
                    }

                    @Override
                    protected void onPostExecute(String result)
                    {
                        if(m_closed) {
                            return;
                        }

                        setWorking(false);
                        if(getWorkState().isCancelled()) {
                            return;
                        }

                        // An empty result, e.g. when the selection was only punctuation, opens no
                        // lookup overlay.
                        if(!StringUtility.isNullOrEmpty(result)) {
                            m_selectionPopup.hidePopup();
                            // The selection becomes render-only here, unlike the interactive
                            // selection used in openWordLookupFragment, because the lookup overlay
                            // now takes focus.
                            m_selectionModel.makeRenderOnlySelection(region);
                            IWordLookupFragment fragment = m_panelParent.showWordLookupOverlay(result,
                                region.getTextRange(), region.getTextRange().getRichTextContent(new StandardWorkState()));
                            // The overlay may decline to open; the action menu is then not
                            // re-shown, since it needs the fragment.
                            if(fragment != null) {
                                m_selectionModel.showSelectionActionMenu(region, textSelectionData, fragment);
                            }
                        }
                    }
                });
            }
        };
    }

    private RunnableOfT<SelectionActionItem> createEditNoteOrSelectionSelectionCallback(
        final SelectionModel.TextSelectionData data, final boolean multipleNotes)
    {
        return new RunnableOfT<SelectionActionItem>() {
            @Override
            public void run(SelectionActionItem target)
            {
                if(m_closed) {
                    return;
                }
                SharedResourceDisplayTrackerUtility.sendEvent("Reading Selection", "Edit Note");
                closeSelectionPopup();
                m_linkListener.onEditNoteSelection(data);
            }
        };
    }

    private RunnableOfT<SelectionActionItem> createHighlightSelectionCallback(final ResourceDisplayRegion region)
    {
        return new RunnableOfT<SelectionActionItem>() {
            @Override
            public void run(SelectionActionItem target)
            {
                if(m_closed) {
                    return;
                }
                SharedResourceDisplayTrackerUtility.sendEvent("Reading Selection", "Add Highlight");
                // When showSignInDialog returns true, a sign-in prompt was shown in place of the
                // highlight dialog, so the popup stays open.
                if(getReadingFragment().showSignInDialog(R.string.highlights)) {
                    return;
                }
                closeSelectionPopup();
                m_panelFragment.showCreateHighlightDialog(region);
            }
        };
    }

    /**
     * Looks up the selected text; when highlightActionMenu is true the highlight menu is shown
     * instead of the general selection menu.
     */
    private void openWordLookupFragment(final ResourceDisplayRegion region,
        final SelectionModel.TextSelectionData textSelectionData, final boolean highlightActionMenu)
    {
        if(m_closed) {
            return;
        }
        SharedResourceDisplayTrackerUtility.sendEvent("Reading Selection", "Lookup");
        run(new EnumAsyncWorkUnit<String, ReadAsyncWorkKind>(ReadAsyncWorkKind.ObtainContent) {
            @Override
            protected void onPreExecute()
            {
                setWorking(true);
            }

            @Override
            protected String doInBackground()
            {
                try (CloseableLock lock = SinaiLock.INSTANCE.lock(m_resource.getResourceId())) {
                    return StringUtility.trimSafePunctuation(loadSelectionPlainText(region, getWorkState()));
                }
            }

            @Override
            protected void onPostExecute(String result)
            {
                if(m_closed) {
                    return;
                }

                setWorking(false);
                if(getWorkState().isCancelled()) {
                    return;
                }

                CrashUtility.logMessage(Log.DEBUG, "ResourcePanelDisplay",
                    "reading_selection_lookup_onpostexecute_start");
                if(!StringUtility.isNullOrEmpty(result)) {
                    // The menu is shown even when no overlay opens; fragment is then null.
                    m_selectionModel.makeInteractiveSelection(region);
                    IWordLookupFragment fragment = null;
                    // The overlay opens automatically only for short selections and only when the
                    // setting allows it.
                    if(canPerformWordLookupFromDisplayRegion(region) && m_settingsModel.getAutomaticWordLookup()) {
                        fragment =
                            m_panelParent.showWordLookupOverlay(result, region.getTextRange(),
                            region.getTextRange().getRichTextContent(
                            new StandardWorkState()));
                    }
                    if(highlightActionMenu) {
                        m_selectionModel.showHighlightActionMenu(region, textSelectionData, fragment);
                    } else {
                        m_selectionModel.showSelectionActionMenu(region, textSelectionData, fragment);
                    }
                }
                CrashUtility.logMessage(Log.DEBUG, "ResourcePanelDisplay",
                    "reading_selection_lookup_onpostexecute_end");
            }
        });
    }

    /**
     * Accepts an indexed length from 1 to 29: an empty range has nothing to look up, and a
     * selection of 30 or more counts as a passage rather than a word.
     */
    private boolean canPerformWordLookupFromDisplayRegion(ResourceDisplayRegion region)
    {
        try (CloseableLock lock = SinaiLock.INSTANCE.lock(m_resource.getResourceId())) {
            int indexedLength = region.getTextRange().getIndexedLength();
            return indexedLength != 0 && indexedLength < 30;
        }
    }

    private RunnableOfT<SelectionActionItem> createNoteSelectionCallback(final ResourceDisplayRegion region)
    {
        return new RunnableOfT<SelectionActionItem>() {
            @Override
            public void run(SelectionActionItem target)
            {
                if(m_closed) {
                    return;
                }
                SharedResourceDisplayTrackerUtility.sendEvent("Reading Selection", "Add Note");
                // When showSignInDialog returns true, a sign-in prompt was shown in place of the
                // note action, so the popup stays open.
                if(getReadingFragment().showSignInDialog(R.string.notes)) {
                    return;
                }
                closeSelectionPopup();
                m_linkListener.onCreateNoteSelection(region);
            }
        };
    }

    private RunnableOfT<SelectionActionItem> createClippingSelectionCallback(final ResourceDisplayRegion region)
    {
        return new RunnableOfT<SelectionActionItem>() {
            @Override
            public void run(SelectionActionItem target)
            {
                if(m_closed) {
                    return;
                }
                SharedResourceDisplayTrackerUtility.sendEvent("Reading Selection", "Add Clipping");
                // When showSignInDialog returns true, a sign-in prompt was shown in place of the
                // clipping action, so the popup stays open.
                if(getReadingFragment().showSignInDialog(R.string.show_clippings)) {
                    return;
                }
                closeSelectionPopup();
                m_linkListener.onCreateClippingSelection(region);
            }
        };
    }

    private RunnableOfT<SelectionActionItem> createReportTypoCallback(final ResourceDisplayRegion region)
    {
        return new RunnableOfT<SelectionActionItem>() {
            @Override
            public void run(SelectionActionItem target)
            {
                // This callback has no m_closed check before it starts work; only its result
                // handler checks m_closed.
                SharedResourceDisplayTrackerUtility.sendEvent("Reading Selection", "Report Typo");
                ResourcePanelDisplay.this.run(new EnumAsyncWorkUnit<String, ReadAsyncWorkKind>(ReadAsyncWorkKind.ObtainContent) {
                    @Override
                    protected void onPreExecute()
                    {
                        setWorking(true);
                    }

                    @Override
                    protected String doInBackground()
                    {
                        try (CloseableLock lock = SinaiLock.INSTANCE.lock(m_resource.getResourceId())) {
                            // The text is not trimmed of punctuation, so the typo report keeps the
                            // selection exactly as shown.
                            return loadSelectionPlainText(region, getWorkState());
                        }
                    }

                    @Override
                    protected void onPostExecute(String result)
                    {
                        if(m_closed) {
                            return;
                        }

                        setWorking(false);
                        if(getWorkState().isCancelled()) {
                            return;
                        }

                        // The report names the start position, resource id and resource version,
                        // so it points to the exact build of the text.
                        ResourcePosition start = region.getTextRange().getStart();
                        LogosServices.getReportTypoManager(ApplicationUtility.getApplicationContext()).reportTypo(
                            m_panelParent.getActivity(), result, start.saveToString(),
                            start.getResource().getResourceId(), start.getResource().getVersion());
                    }
                });
            }
        };
    }

    private RunnableOfT<SelectionActionItem> createSearchSelectionCallback(final ResourceDisplayRegion region)
    {
        return new RunnableOfT<SelectionActionItem>() {
            @Override
            public void run(SelectionActionItem target)
            {
                if(m_closed) {
                    return;
                }
                SharedResourceDisplayTrackerUtility.sendEvent("Reading Selection", "Search");
                closeSelectionPopup();
                ResourcePanelDisplay.this.run(new EnumAsyncWorkUnit<String, ReadAsyncWorkKind>(ReadAsyncWorkKind.ObtainContent) {
                    @Override
                    protected void onPreExecute()
                    {
                        setWorking(true);
                    }

                    @Override
                    protected String doInBackground()
                    {
                        try (CloseableLock lock = SinaiLock.INSTANCE.lock(m_resource.getResourceId())) {
                            return StringUtility.trimSafePunctuation(loadSelectionPlainText(region, getWorkState()));
                        }
                    }

                    @Override
                    protected void onPostExecute(String result)
                    {
                        if(m_closed) {
                            return;
                        }

                        setWorking(false);
                        if(getWorkState().isCancelled()) {
                            return;
                        }

                        // An empty string still opens search; only a null result, from
                        // cancellation or an empty selection, is skipped.
                        if(result != null) {
                            getReadingFragment().showSearch(
                                new SearchFeatureArguments(m_resource.getResourceId(), result, null, true));
                        }
                    }
                });
            }
        };
    }

    private RunnableOfT<SelectionActionItem> createVisualCopyCallback(final ResourceDisplayRegion region)
    {
        return new RunnableOfT<SelectionActionItem>() {
            @Override
            public void run(SelectionActionItem target)
            {
                if(m_closed) {
                    return;
                }
                SharedResourceDisplayTrackerUtility.sendEvent("Reading Selection", "Visual Copy");
                closeSelectionPopup();
                ResourcePanelDisplay.this.run(new EnumAsyncWorkUnit<String, ReadAsyncWorkKind>(ReadAsyncWorkKind.ObtainContent) {
                    @Override
                    protected void onPreExecute()
                    {
                        setWorking(true);
                    }

                    @Override
                    protected String doInBackground()
                    {
                        try (CloseableLock lock = SinaiLock.INSTANCE.lock(m_resource.getResourceId())) {
                            // The text is not trimmed of punctuation, so the visual copy shows the
                            // selection as written.
                            return loadSelectionPlainText(region, getWorkState());
                        }
                    }

                    @Override
                    protected void onPostExecute(String result)
                    {
                        if(m_closed) {
                            return;
                        }

                        setWorking(false);
                        if(getWorkState().isCancelled()) {
                            return;
                        }

                        if(result != null) {
                            String bibleReferenceRangeId = null;
                            IDataTypeReference reference = DataTypeUtility
                                .tryCreateApproximatedBibleReferenceRangeWithConversion(
                                    Milestone.toReferences(region.getMilestones()));
                            if(reference != null) {
                                bibleReferenceRangeId = reference.saveToString();
                            }
                            VisualCopyFeatureArguments args = new VisualCopyFeatureArguments(m_resource.getResourceId(),
                                result, bibleReferenceRangeId, m_resource.isBible());
                            getReadingFragment().showVisualCopy(args);
                        }
                    }
                });
            }
        };
    }

    /**
     * Takes a text range rather than a region, so the region is resolved in the background first
     * and then passed to the region overload.
     */
    public void shareSelection(final ResourceTextRange textRange)
    {
        run(new EnumAsyncWorkUnit<ResourceDisplayRegion, ReadAsyncWorkKind>(ReadAsyncWorkKind.UpdateSelection) {
            @Override
            protected void onPreExecute()
            {
                setWorking(true);
            }

            @Override
            protected ResourceDisplayRegion doInBackground()
            {
                try (CloseableLock lock = SinaiLock.INSTANCE.lock(m_resource.getResourceId())) {
                    return m_resourceDisplay.getRegionAtRange(textRange);
                }
            }

            @Override
            protected void onPostExecute(ResourceDisplayRegion region)
            {
                if(m_closed) {
                    return;
                }

                setWorking(false);
                if(getWorkState().isCancelled()) {
                    return;
                }

                shareSelection(region);
            }
        });
    }

    private void shareSelection(final ResourceDisplayRegion region)
    {
        // The reference is worked out on the calling thread before the async unit starts and is
        // captured as final for the result handler.
        IBibleReference referenceRange = null;
        List<Milestone> milestones = region.getMilestones();
        if(milestones != null && !milestones.isEmpty()) {
            referenceRange = DataTypeUtility.tryCreateApproximatedBibleReferenceRangeWithConversion(
                Milestone.toReferences(milestones));
        }

        final IBibleReference finalReferenceRange = referenceRange;
        run(new EnumAsyncWorkUnit<String, ReadAsyncWorkKind>(ReadAsyncWorkKind.ObtainContent) {
            @Override
            protected void onPreExecute()
            {
                setWorking(true);
            }

            @Override
            protected String doInBackground()
            {
                try (CloseableLock lock = SinaiLock.INSTANCE.lock(m_resource.getResourceId())) {
                    return loadSelectionPlainText(region, getWorkState());
                }
            }

            @Override
            protected void onPostExecute(String result)
            {
                if(m_closed) {
                    return;
                }

                setWorking(false);
                if(getWorkState().isCancelled()) {
                    return;
                }

                if(result != null) {
                    LogosServices.getShareManager(ApplicationUtility.getApplicationContext()).shareSelection(
                        m_panelFragment.getActivity(), result, region.getTextRange(), region.getTextRange().getStart(),
                        finalReferenceRange);
                }
            }
        });
    }

    private RunnableOfT<SelectionActionItem> createShareSelectionCallback(final ResourceDisplayRegion region)
    {
        return new RunnableOfT<SelectionActionItem>() {
            @Override
            public void run(SelectionActionItem target)
            {
                if(m_closed) {
                    return;
                }
                SharedResourceDisplayTrackerUtility.sendEvent("Reading Selection", "Share");
                shareSelection(region);
            }
        };
    }

    /**
     * Passes false to getSelectionPlainText, which, going by the method name, leaves footnote text
     * out; both null and empty results come back as null.
     */
    private String loadSelectionPlainTextWithoutFootnotes(ResourceDisplayRegion region,
        WorkState state)
    {
        String result = region.getSelectionPlainText(false);
        if(state.isCancelled()) {
            return null;
        }
        if(StringUtility.isNullOrEmpty(result)) {
            return null;
        }
        return result;
    }

    /**
     * Reads the selection as rich text XML and converts it to plain text; null means cancelled or
     * nothing selected.
     */
    private String loadSelectionPlainText(ResourceDisplayRegion region, WorkState state)
    {
        String selectionXml = m_resourceDisplay.getSelectionRichText(region);
        if(state.isCancelled()) {
            return null;
        }
        if(StringUtility.isNullOrEmpty(selectionXml)) {
            return null;
        }
        return loadSelectionPlainText(selectionXml, state);
    }

    /**
     * Parses the XML into elements; returns null on cancellation or when nothing parses.
     */
    private String loadSelectionPlainText(String selectionXml, WorkState state)
    {
        List<RichTextElement> elements = ResourceRichTextUtility.getDefaultResourceSerializer()
                .readRichTextFromXmlFragment(selectionXml, null);
        if(state.isCancelled()) {
            return null;
        }
        if(elements == null || elements.isEmpty()) {
            return null;
        }
        // Interlinear runs stack several lines per word; only the top line is kept so the plain
        // text reads as one line of words.
        boolean foundInterlinear = false;
        for(RichTextElement element : elements) {
            if(element instanceof RichTextInterlinearRun) {
                foundInterlinear = true;
                break;
            }
        }
        if(foundInterlinear) {
            elements = new RichTextInterlinearTopLineFilter().execute(elements);
        }
        RichTextToPlainTextSettings settings = new RichTextToPlainTextSettings();
        // Single spacing and stripping superscripts and subscripts keep verse numbers and footnote
        // marks out of the text passed to search, sharing and lookup.
        settings.singleSpaced = true;
        settings.stripSuperscriptSubscript = true;
        return RichText.fromRichTextToPlainText(elements, settings, null);
    }
}
