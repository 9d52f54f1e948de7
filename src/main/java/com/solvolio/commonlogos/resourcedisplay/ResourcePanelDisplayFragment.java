/*
 * Hosts one reading panel inside a parent fragment. It opens a ResourcePanelDisplay for each
 * navigation request and connects that display's links, highlights, notes and clippings, and the
 * pane menu actions, to app commands, screens and dialogs. Navigation reaches navigate only
 * through processPendingRequest, which runs a request once the views are interactive and otherwise
 * parks the latest one in m_pendingRequest. Requests the fragment builds itself (restores,
 * reloads, default-resource results) are sent up through makePendingRequest to the parent
 * fragment. m_resourcePanelDisplay is the state most methods read. It is created in navigate and
 * closed in onDestroyView. A background task opens a default resource when there is nothing else
 * to show, and library catalog updates can trigger a reload request.
 */
package com.solvolio.commonlogos.resourcedisplay;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannedString;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;
import com.google.common.collect.Lists;
import com.solvolio.architecture.CloseableLock;
import com.solvolio.architecture.LogosMessagebar;
import com.solvolio.architecture.SinaiLock;
import com.solvolio.architecture.Subscription;
import com.solvolio.commonlogos.CommonLogosServices;
import com.solvolio.commonlogos.FeatureLocation;
import com.solvolio.commonlogos.HeaderFooterOptions;
import com.solvolio.commonlogos.HighlightCircleSectionActionItem;
import com.solvolio.commonlogos.HistoryOptions;
import com.solvolio.commonlogos.IUserInputsModel;
import com.solvolio.commonlogos.ImageSelectionActionItem;
import com.solvolio.commonlogos.LogosServices;
import com.solvolio.commonlogos.LogosUriUtility;
import com.solvolio.commonlogos.NavigationSource;
import com.solvolio.commonlogos.OpenLocation;
import com.solvolio.commonlogos.PaneLinkOptions;
import com.solvolio.commonlogos.ProductConfiguration;
import com.solvolio.commonlogos.R;
import com.solvolio.commonlogos.ReadLayout;
import com.solvolio.commonlogos.ReadingPanelBackHistoryManager;
import com.solvolio.commonlogos.ResourceLocationRequirement;
import com.solvolio.commonlogos.ResourcePositionResourceLocation;
import com.solvolio.commonlogos.SelectionActionItem;
import com.solvolio.commonlogos.ShareReferenceIntent;
import com.solvolio.commonlogos.ShareSelectionIntent;
import com.solvolio.commonlogos.TrackerUtility;
import com.solvolio.commonlogos.VisualFilterManager;
import com.solvolio.commonlogos.app.ILibrarySelectionHandler;
import com.solvolio.commonlogos.app.MainActivity;
import com.solvolio.commonlogos.app.ResourceUtilKt;
import com.solvolio.commonlogos.clippings.ClippingEditorFragment;
import com.solvolio.commonlogos.documents.IPopupNote;
import com.solvolio.commonlogos.reading.ICanPanelLink;
import com.solvolio.commonlogos.reading.IShowGlobalPaneWork;
import com.solvolio.commonlogos.reading.ReadingFragmentInterface;
import com.solvolio.commonlogos.reading.ReadingPaneUtility;
import com.solvolio.commonlogos.reading.ReadingPanelLinker;
import com.solvolio.commonlogos.reading.ReadingPanelNavigationArguments;
import com.solvolio.commonlogos.search.ReferenceRange;
import com.solvolio.commonlogos.userinput.UserInputsModelSinai;
import com.solvolio.commonlogos.visualcopy.VisualCopyFeatureArguments;
import com.solvolio.datatypes.DataTypeUtility;
import com.solvolio.datatypes.IBibleReference;
import com.solvolio.datatypes.IDataTypeReference;
import com.solvolio.datatypes.IPageReference;
import com.solvolio.datatypes.IYearMonthDayReference;
import com.solvolio.digitallibrary.FavoritesManager;
import com.solvolio.digitallibrary.IResourceInfo;
import com.solvolio.digitallibrary.IResourceInfoUtility;
import com.solvolio.digitallibrary.KeyLinkRequest;
import com.solvolio.digitallibrary.KeyLinkResult;
import com.solvolio.digitallibrary.LibraryCatalog;
import com.solvolio.digitallibrary.LibraryCatalogUpdateListener;
import com.solvolio.digitallibrary.LibraryCatalogUpdateProgress;
import com.solvolio.digitallibrary.LibraryCatalogUpdateState;
import com.solvolio.digitallibrary.Milestone;
import com.solvolio.digitallibrary.ReadLaterHelper;
import com.solvolio.digitallibrary.Resource;
import com.solvolio.digitallibrary.ResourceDisplayRegion;
import com.solvolio.digitallibrary.ResourceField;
import com.solvolio.digitallibrary.ResourceFieldSet;
import com.solvolio.digitallibrary.ResourceInfo;
import com.solvolio.digitallibrary.ResourcePosition;
import com.solvolio.digitallibrary.ResourcePositionLoadException;
import com.solvolio.digitallibrary.ResourceTextRange;
import com.solvolio.digitallibrary.SharedResourceDisplayTrackerUtility;
import com.solvolio.digitallibrary.search.SearchFilterItem;
import com.solvolio.digitallibrary.search.SearchFilterItemUtility;
import com.solvolio.digitallibrary.search.SearchSettings;
import com.solvolio.digitallibrary.search.SearchType;
import com.solvolio.digitallibrary.visualmarkup.VisualMarkupNamedStyle;
import com.solvolio.digitallibrary.visualmarkup.notes.NotesUserVisualFilter;
import com.solvolio.documents.contracts.highlighting.HighlightingManager;
import com.solvolio.documents.contracts.notes.INotesManager;
import com.solvolio.documents.contracts.notes.NoteInfo;
import com.solvolio.documents.contracts.notes.NoteMarkupUtility;
import com.solvolio.navigation.AppCommand;
import com.solvolio.navigation.ExegeticalGuideAppCommand;
import com.solvolio.navigation.FactbookAppCommand;
import com.solvolio.navigation.NotesAppCommand;
import com.solvolio.navigation.PassageGuideAppCommand;
import com.solvolio.navigation.ScreenNavigator;
import com.solvolio.navigation.SearchAppCommand;
import com.solvolio.navigation.TextComparisonAppCommand;
import com.solvolio.notes.view.NotesScreenType;
import com.solvolio.notestool.NotesScreen;
import com.solvolio.utility.LogosUri;
import com.solvolio.utility.OurPredicate;
import com.solvolio.utility.ParametersDictionary;
import com.solvolio.utility.RunnableOfT;
import com.solvolio.utility.StringUtility;
import com.solvolio.utility.WorkState;
import com.solvolio.utility.android.ApplicationUtility;
import com.solvolio.utility.android.CrashUtility;
import com.solvolio.utility.android.DelayedWorkingIndicator;
import com.solvolio.utility.android.OurAsyncTask;
import com.solvolio.utility.android.PowerManagerUtility;
import com.solvolio.workspace.ReadLaterScreen;
import com.solvolio.workspace.model.WorksheetSection;
import com.solvolio.workspace.model.WorksheetsObserverAdapter;
import com.solvolio.workspace.model.WorkspaceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fragment hosting a ResourcePanelDisplay.
 */
public final class ResourcePanelDisplayFragment extends Fragment
        implements IInlineSearchView, IResourcePanelDisplayFragment, ICanPanelLink, IShowGlobalPaneWork {

    /*package*/ boolean m_wasScreenOffWhenStopped;

    /**
     * Bundle key for the worksheet section id, written by newInstance and read back in onCreate
     * into m_worksheetSectionId.
     */
    private final static String WORKSPACE_SECTION_ID_KEY = "WorkspaceSectionIdKey";
    /**
     * Bundle key for the list of fully qualified class names that onCreate turns into Class
     * objects for m_visualFilterIgnoreList.
     */
    private final static String VISUAL_FILTER_IGNORE_LIST_KEY = "VisualFilterIgnoreListKey";
    /**
     * Identifies this panel's section when querying the workspace manager for visibility and
     * tracking, and is passed to app commands and to each new ResourcePanelDisplay.
     */
    private String m_worksheetSectionId;

    /**
     * Created in onCreate with no Looper argument, so it posts to the thread that ran onCreate;
     * the catalog listener uses it to move update handling onto that thread before touching the
     * display.
     */
    private Handler m_handler;
    /**
     * Starts at 0, so the first onConfigurationChanged with a portrait or landscape orientation (1
     * or 2) counts as a rotation and notifies the display.
     */
    private int m_orientation;

    private ProductConfiguration m_productConfiguration;
    private ReadingPanelBackHistoryManager m_panelHistoryManager;
    /**
     * The open display, or null before the first navigate and after onDestroyView. navigate closes
     * the old one before assigning a new one, so at most one display is referenced at a time.
     */
    private ResourcePanelDisplay m_resourcePanelDisplay;
    /**
     * Non-null only from startOpeningDefaultResource until the task's onPostExecute or a cancel;
     * its mere presence makes isWorkingIndicatorNeeded return true.
     */
    private OpenResourcePanelDefaultResourceTask m_openResourcePanelDefaultResourceTask;

    /**
     * Created in onAttach, before onCreate and onViewStateRestored run. It keeps the inline search
     * query and reference range that onSaveInstanceState writes out.
     */
    private InlineSearchPresenter m_inlineSearchPresenter;

    /**
     * Wraps the layout's progress bar. It is created in onCreateView and closed and nulled in
     * onDestroyView, and it is touched only while m_viewsInteractive is true, which falls inside
     * that span.
     */
    private DelayedWorkingIndicator m_workingIndicator;

    /**
     * Kept so onDestroyView can remove the same listener instance that onViewStateRestored
     * registered with the library catalog.
     */
    private LibraryCatalogUpdateListener m_catalogUpdateListener;

    /**
     * True from onViewStateRestored until onDestroyView. It decides whether a request is run now
     * or stored, and whether the working indicator may be touched.
     */
    private boolean m_viewsInteractive;
    /**
     * Holds only the latest request that arrived while views were not interactive; a second one
     * overwrites the first. onViewStateRestored consumes it only when there is no saved state.
     */
    private ResourcePanelArguments m_pendingRequest;

    private final Predicate<Milestone> m_bibleReferencePredicate = new OurPredicate<Milestone>(){
        @Override
        public boolean apply(Milestone milestone){
            // Passes only milestones whose reference is a Bible reference; a null reference fails
            // instanceof and is dropped. Share, passage guide and exegetical guide use this filter
            // in the milestone picker.
            return milestone.reference instanceof IBibleReference;
        }
    };

    private final Predicate<Milestone> m_versifiedReferencePredicate = new OurPredicate<Milestone>(){
        @Override
        public boolean apply(Milestone milestone){
            // Broader than the Bible filter: any non-null reference whose data type is versified
            // passes. Text comparison uses this filter.
            IDataTypeReference reference = milestone.reference;
            return reference != null && reference.getDataType().isVersified();
        }
    };

    private final Predicate<Milestone> m_audioPredicate = new OurPredicate<Milestone>(){
        @Override
        public boolean apply(Milestone milestone){
            // Reads the field once so the null checks and the later calls all see the same display
            // object.
            ResourcePanelDisplay display = m_resourcePanelDisplay;
            if(display == null || display.getResource() == null) {
                return false;
            }
            // Takes the per-resource lock on the display's resource id before asking about audio
            // at the milestone's indexed offset. A ResourcePositionLoadException is logged and
            // counted as no audio.
            try(CloseableLock lock = SinaiLock.INSTANCE.lock(display.getResource().getResourceId())){
                return milestone != null && milestone.position != null
                        && milestone.reference instanceof IBibleReference
                        && display.isAudioAvailable(milestone.position.getIndexedOffset());
            } catch(ResourcePositionLoadException ex){
                Log.w("ResourcePanelDispFrag", ex);
                return false;
            }
        }
    };

    /**
     * Handed to every new ResourcePanelDisplay in navigate. It turns taps on popup links, notes,
     * clippings and factbook entries inside the display into app commands, MainActivity intents
     * and dialogs.
     */
    private ResourcePanelDisplayLinkListener m_noteLinkListener = new ResourcePanelDisplayLinkListener() {
        @Override
        public void onPopupNoteEditLinkClicked(IPopupNote popupNote) {
            // Opens the popup's note in the notes tool by id, using the NOTE screen type name.
            AppCommand command = new NotesAppCommand(NotesScreenType.NOTE.name(), popupNote.getNoteId());
            command.execute();
        }

        @Override
        public void onPopupLinkClicked(IDataTypeReference reference, Resource resource) {
            // Relaunches MainActivity with a URI built from the resource id and the reference, so
            // navigation goes through the activity's own intent handling.
            Intent intent = MainActivity.newIntent(getActivity());
            intent.setData(LogosUriUtility.createLogosResUri(resource.getResourceId(), reference));
            getActivity().startActivity(intent);
        }

        @Override
        public void onPopupLinkClicked(Uri uri) {
            // Same route as the reference overload, but the link's URI is passed through
            // unchanged.
            Intent intent = MainActivity.newIntent(getActivity());
            intent.setData(uri);
            getActivity().startActivity(intent);
        }

        @Override
        public void onCreateNoteSelection(ResourceDisplayRegion resourceDisplayRegion) {
            ResourceTextRange textRange = resourceDisplayRegion.getTextRange();
            // Only the region's text range is passed on; the note is created through
            // ResourceNoteEditHelper with the current context.
            ResourceNoteEditHelper.INSTANCE.createNoteForTextRange(textRange, getContext());
        }

        @Override
        public void onEditNoteSelection(SelectionModel.TextSelectionData textSelection) {
            // When more than one note is selected, opens the notes screen listing all their ids,
            // kept out of history. Otherwise opens the first note directly through a
            // NotesAppCommand.
            if (textSelection.editNotes.size() > 1) {
                List<String> notesScreenSelectedIds = new ArrayList<String>();
                for (NoteInfo note : textSelection.editNotes) {
                    notesScreenSelectedIds.add(note.getNoteId());
                }
                ScreenNavigator.get(getContext()).buildNavigation(new NotesScreen(notesScreenSelectedIds)).excludeFromHistory().go();
            }
            else {
                String noteId = textSelection.editNotes.get(0).getNoteId();
                AppCommand command = new NotesAppCommand(NotesScreenType.NOTE.name(), noteId);
                command.execute();
            }
        }

        @Override
        public void onCreateClippingSelection(ResourceDisplayRegion resourceDisplayRegion) {
            // A null region or a region with no text range returns without showing the editor.
            ResourceTextRange textRange = resourceDisplayRegion == null ? null :
                    resourceDisplayRegion.getTextRange();

            if(textRange == null) {
                return;
            }

            // Tags come from the region's milestones and hold at most one entry; see
            // createClippingReferenceTags. The editor receives the resource id and the serialized
            // text range and is shown as a child fragment.
            List<String> clippingReferenceTags = createClippingReferenceTags(
                    resourceDisplayRegion.getMilestones());
            ClippingEditorFragment.newInstance(textRange.getResource().getResourceId(),
                    textRange.saveToString(), clippingReferenceTags)
                    .show(getChildFragmentManager(), "ClippingEditorFragment");
        }

        @Override
        public void onFactbookLinkClicked(String reference) {
            // Builds a logos4 Factbook URI whose only parameter is "ref", then sends it to
            // MainActivity so the activity resolves the factbook link.
            Map<String, String> map = new HashMap<>();
            map.put("ref", reference);
            LogosUri logosUri = LogosUri.build("logos4", "Factbook", map.entrySet());
            Uri uri = logosUri.getUri();
            Intent intent = MainActivity.newIntent(requireContext()).setData(uri);
            requireContext().startActivity(intent);
        }

        @Override
        public void onPopupFactbookLinkNavigationOptionClicked(String factbookReference,
                                                               OpenLocation openLocation) {
            // Configures the command with the reference, this panel's section id and the chosen
            // open location. Nothing happens when canExecute returns false.
            FactbookAppCommand factbookAppCommand = new FactbookAppCommand();

            factbookAppCommand.setReference(factbookReference);
            factbookAppCommand.setWorksheetSectionId(m_worksheetSectionId);
            factbookAppCommand.setOpenLocation(openLocation);

            if (factbookAppCommand.canExecute()) {
                factbookAppCommand.execute();
            }
        }
    };

    /**
     * The height supplier returns 0 when there is no parent fragment, so the animator never
     * dereferences a missing parent. The parent is looked up each time the lambda is called, not
     * when the field is built.
     */
    private ReadingLayoutAnimator m_readingLayoutAnimator = new ReadingLayoutAnimator(
            () -> getParent() != null ? getParent().getActionBarHeight() : 0.0F);
    /**
     * Fetched when the fragment object is constructed. The highlight style and delete callbacks
     * use it.
     */
    private INotesManager notesManager = LogosServices.getNotesToolManager();
    /**
     * Filled in onCreate with the Class objects that loaded successfully, then passed to each new
     * ResourcePanelDisplay.
     */
    private List<Object> m_visualFilterIgnoreList = new ArrayList<Object>();

    /**
     * Set in onResume and unsubscribed and nulled in onPause, so worksheet selection only triggers
     * the update check while the fragment is resumed.
     */
    private Subscription worksheetObserverSubscription;

    /**
     * @param visualFilterQualifiedClassesToIgnore Visual Filter qualified name class objects that this
     *                                             resource panel should ignore if provided by the VisualFilterManager.
     */
    public static ResourcePanelDisplayFragment newInstance(String worksheetSectionId,
            List<String> visualFilterQualifiedClassesToIgnore) {
        // Arguments live in the bundle so they survive fragment recreation. A null ignore list
        // leaves its key absent, and onCreate then adds nothing to m_visualFilterIgnoreList; a
        // non-null list is copied into a new ArrayList before storing.
        Bundle arguments = new Bundle();
        arguments.putString(WORKSPACE_SECTION_ID_KEY, worksheetSectionId);
        if(visualFilterQualifiedClassesToIgnore != null) {
            arguments.putStringArrayList(VISUAL_FILTER_IGNORE_LIST_KEY,
                    new ArrayList<String>(visualFilterQualifiedClassesToIgnore));
        }
        ResourcePanelDisplayFragment fragment = new ResourcePanelDisplayFragment();
        fragment.setArguments(arguments);

        return fragment;
    }

    // Forwards the request to the parent fragment
    public void makePendingRequest(ResourcePanelArguments arguments) {
        // With no parent fragment the request is dropped. Otherwise the parent decides when and
        // how the request comes back to this panel.
        if (getParentFragment() != null) {
            getParent().makePendingRequest(arguments);
        }
    }

    /** Returns the best reference for navigation out of the resource panel. */
    public IBibleReference getReferenceForNavigation() {
        // Takes the first Bible reference among the visible milestones; with no display it returns
        // null.
        ResourcePanelDisplay display = m_resourcePanelDisplay;
        if (display != null) {
            return Milestone.firstBibleReference(display.getVisibleMilestones());
        } else {
            return null;
        }
    }

    public boolean isWorkingIndicatorNeeded() {
        // Used by onViewStateRestored to show the indicator immediately when the default-resource
        // task is still running or the display reports that its content needs it.
        return m_openResourcePanelDefaultResourceTask != null
                || (m_resourcePanelDisplay != null && m_resourcePanelDisplay.isContentWorkingIndicatorNeeded());
    }

    /** Starts work animation, if necessary */
    @Override
    public void onGlobalWorkStarted(boolean animated) {
        // Global work events arriving while views are not interactive are ignored here, and
        // onShowPanelWorkIndicator checks the same flag again.
        if (m_viewsInteractive) {
            onShowPanelWorkIndicator(true, animated);
        }
    }

    /** Ends work animation */
    @Override
    public void onGlobalWorkFinished() {
        if (m_viewsInteractive) {
            onShowPanelWorkIndicator(false, true);
        }
    }

    /**
     * @param showWorkingIndicator If true, shows the working indicator. If false, hides it.
     * @param animated Whether showing or hiding the working indicator is delayed.
     */
    @Override
    public void onShowPanelWorkIndicator(boolean showWorkingIndicator, boolean animated) {
        // This check keeps m_workingIndicator non-null below. It is created in onCreateView,
        // before onViewStateRestored sets the flag, and onDestroyView clears the flag before
        // nulling it.
        if (m_viewsInteractive) {
            Log.d("ResourcePanelDispFrag",
                    "onShowPanelWorkIndicator showing: " + showWorkingIndicator + " with delay: " + animated);
            if (showWorkingIndicator) {
                m_workingIndicator.show(animated);
            } else {
                m_workingIndicator.hide(animated);
            }
        } else {
            Log.d("ResourcePanelDispFrag", "onPanelWorkIndicatorNeeded unchanged: views not interactive.");
        }
    }

    /**
     * Cast to MainActivity; it fails with ClassCastException under any other host activity and
     * returns null once detached.
     */
    private MainActivity getMainActivity() {
        return (MainActivity) getActivity();
    }

    @Override
    public ResourcePanelDisplay getPanelDisplay() {
        return m_resourcePanelDisplay;
    }

    @Override
    public void setTitle(String fullTitle, String shortTitle) {
        // Titles are shown by the parent, so this requires a parent fragment.
        getParent().setTitle(fullTitle, shortTitle);
    }

    @Override
    public void setSubtitle(String subtitle) {
        // The position subtitle is always recorded in the presenter. While inline search is
        // active, the parent shows the search query instead and is not told that the resource
        // navigated; otherwise it gets the subtitle and an onResourceNavigated call.
        m_inlineSearchPresenter.setPositionBasedSubtitle(subtitle);
        if(m_inlineSearchPresenter.isInlineSearchActive()){
            getParent().setSubtitle(m_inlineSearchPresenter.getQuery());
        } else {
            getParent().setSubtitle(subtitle);
            getParent().onResourceNavigated();
        }
    }

    @Override
    public void requestHideShowActionBar(boolean hide) {
        getParent().requestHideShowActionBar(hide);
    }

    @Override
    public void requestHideShowActionBarActions() {
        getParent().requestHideShowActionBarActions();
    }

    @Override
    public int getNumberOfSectionsForWorksheet(String worksheetSectionId) {
        // Both worksheet queries delegate to the workspace manager using the section id the
        // display passes in, not m_worksheetSectionId.
        return CommonLogosServices.getWorkspaceManager().getNumberOfWorksheetSections(worksheetSectionId);
    }

    @Override
    public int getSectionNumberForWorksheet(String worksheetSectionId) {
        return CommonLogosServices.getWorkspaceManager().getSectionNumberInWorksheet(worksheetSectionId);
    }

    @Override
    public IUserInputsModel createUserInputsModel(IFindInputBoxOffset findInputBoxOffset) {
        // Each call builds a new Sinai user-inputs model bound to the caller's find-input offset.
        return new UserInputsModelSinai(findInputBoxOffset);
    }

    @Override
    public List<SelectionActionItem> createHighlightActionItems(List<NoteInfo> noteInfos) {
        // Only the first NoteInfo drives the delete, style, share and select items; the whole list
        // goes only to the edit item. An empty list throws IllegalArgumentException.
        NoteInfo noteInfo = noteInfos.isEmpty() ? null : noteInfos.get(0);
        if (noteInfo == null){
            throw new IllegalArgumentException("noteInfos must contain atleast one NoteInfo");
        }

        // Five items are added, in this order: delete, style circle, edit, share, select.
        List<SelectionActionItem> actionItems = Lists.newArrayListWithCapacity(8);

        actionItems.add(new ImageSelectionActionItem(createDeleteHighlightSelectionCallback(noteInfo), R.string.delete, R.drawable.ic_action_discard));

        // Resolves the note's style path from its markup kind and stored path, then looks up the
        // named style so the style circle starts on the note's current style.
        String markupStylePath = NoteMarkupUtility.getMarkupStylePath(noteInfo.getMarkupKind(), noteInfo.getMarkupStylePath());
        VisualMarkupNamedStyle activeMarkupStyle = HighlightingManager.getInstance().getStyleByStylePath(markupStylePath);
        actionItems.add(new HighlightCircleSectionActionItem(createQuickEditHighlightStyleCallback(noteInfo), activeMarkupStyle));

        actionItems.add(new ImageSelectionActionItem(createEditHighlightSelectionCallback(noteInfos), R.string.note_selection_menu_edit_highlight, R.drawable.ic_menu_edit_note));

        actionItems.add(new ImageSelectionActionItem(createShareHighlightSelectionCallback(noteInfo), R.string.share_menu_title, R.drawable.ic_menu_share));

        actionItems.add(new ImageSelectionActionItem(createChangeToSelectionSelectionCallback(noteInfo), R.string.select, R.drawable.arrow_right_normal));

        return actionItems;
    }

    @Override
    public void showCreateHighlightDialog(ResourceDisplayRegion resourceDisplayRegion) {
        // Start and end breadcrumbs in the crash log bracket the highlight creation.
        CrashUtility.logMessage(Log.DEBUG, "ResourcePanelDispFrag", "reading_selection_showcreatehighlightdialog_start");

        String resourceId = resourceDisplayRegion.getTextRange().getResource().getResourceId();

        // Reopen the resource under the resource lock and recreate the text range from its indexed offset.
        try(CloseableLock resourceLock = SinaiLock.INSTANCE.lock(resourceId)) {
            ResourceTextRange textRange = resourceDisplayRegion.getTextRange();
            Resource resource = textRange.getResource();
            // The resource is opened again inside the lock, and the range is rebuilt from its
            // indexed offset and length. For example, offset 1200 and length 35 give a new range
            // with the same offset and length on the reopened resource.
            Resource fetchedResource = CommonLogosServices.getOpenResourceHelper().openResource(resource.getResourceId());
            int indexedLength = textRange.getIndexedLength();
            int indexedOffset = textRange.getIndexedOffset();
            ResourceTextRange recreatedTextRange = fetchedResource.createTextRangeFromIndexedOffset(indexedOffset, indexedLength, WorkState.NONE);

            // The highlight is stored with the reopened resource's version plus the rebuilt
            // range's length and offset, so it refers to the resource as it was just opened.
            ResourceNoteEditHelper.INSTANCE.createHighlight(resourceId, recreatedTextRange.getResource().getVersion(),
                    recreatedTextRange.getIndexedLength(), recreatedTextRange.getIndexedOffset(), getContext());

            NotesUserVisualFilter notesUserVisualFilter =
                    VisualFilterManager.getInstance().getNotesUserVisualFilter();
            // If the notes filter is offered for this resource but switched off, it is switched on
            // so the new highlight's markup is displayed. When it is already on or not offered,
            // nothing changes.
            if(notesUserVisualFilter != null &&
                    notesUserVisualFilter.isVisibleForResource(resourceId, null) &&
                    !notesUserVisualFilter.isEnabledForResource(resourceId)){
                notesUserVisualFilter.setEnabledForResource(resourceId, true);
            }
        }
        CrashUtility.logMessage(Log.DEBUG, "ResourcePanelDispFrag", "reading_selection_showcreatehighlightdialog_end");
    }

    @Override
    public void onAttach(Activity activity) {
        // Sets up the product configuration, the panel history manager and the inline search
        // presenter before onCreate and onViewStateRestored need them.
        super.onAttach(activity);

        m_productConfiguration = CommonLogosServices.getProductConfiguration();
        m_panelHistoryManager = LogosServices.getHistoryManager(getActivity().getApplicationContext()).getPanelBackHistoryManager();

        m_inlineSearchPresenter = new InlineSearchPresenter(this, m_panelHistoryManager);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.v("ResourcePanelDispFrag", "onCreate");
        super.onCreate(savedInstanceState);
        // Creates the handler here, on the lifecycle thread, for the catalog listener to post to.
        m_handler = new Handler();

        // Assumes arguments exist, as they do when the fragment is created through newInstance.
        m_worksheetSectionId = getArguments().getString(WORKSPACE_SECTION_ID_KEY);

        List<String> visualFilterClassNames = getArguments().getStringArrayList(VISUAL_FILTER_IGNORE_LIST_KEY);

        // Build the list of VisualFilter classes to ignore.
        if(visualFilterClassNames != null) {
            for(int i = 0; i < visualFilterClassNames.size(); i++) {
                try {
                    // Each name is resolved separately. A name that fails to load is logged and
                    // skipped without affecting the others; for example, three names with one
                    // unknown give two ignored classes.
                    Class visualFilterClassToIgnore = Class.forName(visualFilterClassNames.get(i));
                    m_visualFilterIgnoreList.add(visualFilterClassToIgnore);
                } catch(Exception e) {
                    Log.e("ResourcePanelDispFrag", "onCreate: Failed to convert string to class for VisualFilter ignore list.");
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.v("ResourcePanelDispFrag", "onCreateView");
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflated without attaching. navigate later looks up the display container and the
        // reading container inside this view.
        View rootView = inflater.inflate(R.layout.resource_panel, container, false);
        m_workingIndicator = new DelayedWorkingIndicator((ProgressBar)rootView.findViewById(R.id.read_working_progress));

        return rootView;
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        Log.v("ResourcePanelDispFrag", "onViewStateRestored");
        super.onViewStateRestored(savedInstanceState);

        // A default resource is opened only in the saved-state branch, and only when restoring
        // fails: a missing resource id or a resource that cannot be opened. A fresh view with no
        // saved state and no pending request opens nothing.
        boolean openDefaultResource = savedInstanceState != null;
        // Set before the indicator check so onShowPanelWorkIndicator acts on it and the pending
        // request below runs at once.
        m_viewsInteractive = true;

        // Requires the parent fragment, since it also asks the parent whether global work is in
        // progress.
        if(isWorkingIndicatorNeeded() || getParent().isGloballyWorking()) {
            onShowPanelWorkIndicator(true, false);
        }

        // Registered here and removed in onDestroyView, pairing each view lifetime with one
        // listener.
        m_catalogUpdateListener = createLibraryCatalogUpdateListener();
        CommonLogosServices.getLibraryCatalog().addLibraryCatalogUpdateListener(m_catalogUpdateListener);

        // Resource panel could be restored from saved bundle.
        if (savedInstanceState != null) {
            // These keys must match the ones written in onSaveInstanceState.
            String resourceId = savedInstanceState.getString("ResourceId");
            String savedPosition = savedInstanceState.getString("ResourcePosition");

            if(resourceId != null) {
                Resource resource = LogosServices.getOpenResourceHelper().openResource(resourceId);

                if(resource != null) {
                    // A missing saved position gives a null location, and the location requirement
                    // is OPTIONAL, so the restore request still carries the resource.
                    ResourcePositionResourceLocation restoredLocation =
                            savedPosition == null ? null :
                                    new ResourcePositionResourceLocation(resourceId, savedPosition);
                    // Each restore takes a fresh navigation id. The source is OTHER, there is no
                    // pane linking, and the navigation is included in history.
                    ReadingPanelNavigationArguments navigationArguments =
                            new ReadingPanelNavigationArguments(
                                    m_panelHistoryManager.getNextNavigationId(),
                                    NavigationSource.OTHER, PaneLinkOptions.DO_NOT_LINK,
                                    HistoryOptions.INCLUDE);
                    ResourcePanelArguments args = new NavigateResourcePanelArguments(
                            navigationArguments, resource, restoredLocation,
                            ResourceLocationRequirement.OPTIONAL, getHeaderFooterOptions());
                    String query, referenceRangeTitle;

                    // The inline search fields are copied only when their keys were saved. A
                    // non-null query makes navigate start inline search instead of opening the
                    // display directly.
                    if(savedInstanceState.containsKey("InlineSearchQuery")){
                        query = savedInstanceState.getString("InlineSearchQuery");
                        args.inlineSearchQuery = query;
                    }
                    if(savedInstanceState.containsKey("ReferenceRangeTitle")){
                        referenceRangeTitle = savedInstanceState.getString(
                                "ReferenceRangeTitle");
                        args.inlineSearchReferenceRangeTitle = referenceRangeTitle;
                    }

                    Log.d("ResourcePanelDispFrag", "onViewStateRestored: Navigating to restored resourceId=" + resourceId + ", position=" + savedPosition);
                    // The restored request goes to the parent instead of straight to navigate, the
                    // same route as other self-made requests.
                    makePendingRequest(args);
                    openDefaultResource = false;
                } else {
                    Log.e("ResourcePanelDispFrag", "onViewStateRestored: Could not restore resource panel because cannot open resource " + resourceId);
                }
            } else {
                Log.e("ResourcePanelDispFrag", "onViewStateRestored: Could not restore resource panel because no resource id -- opening default resource instead");
            }

        } else if(m_pendingRequest != null) {
            // A pending request exists, process this request.
            ResourcePanelArguments request = m_pendingRequest;
            // Cleared before processing so the same request cannot run twice. m_viewsInteractive
            // is already true, so processPendingRequest navigates immediately.
            m_pendingRequest = null;
            processPendingRequest(request);
        } else {
            // No request and no restored state from the saved bundle, do nothing.
            Log.w("ResourcePanelDispFrag", "onViewStateRestored: no request and no saved state");
        }

        // Resource panel will open the default resource if the saved state could not be restored.
        if(openDefaultResource) {
            // Falls back to the product's default resource, using a fresh non-linking,
            // history-included navigation, with both middle arguments null.
            startOpeningDefaultResource(
                    new OpenDefaultResourcePanelArguments(
                    new ReadingPanelNavigationArguments(m_panelHistoryManager.getNextNavigationId(),
                            NavigationSource.OTHER, PaneLinkOptions.DO_NOT_LINK, HistoryOptions.INCLUDE),
                    null, null, getHeaderFooterOptions()));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reports a reading view for the resource currently in this worksheet section.
        TrackerUtility.sendView("/read", CommonLogosServices.getWorkspaceManager().getResourceInSection(m_worksheetSectionId));
        Log.d("ResourcePanelDispFrag", "onStart() Screen on = " + PowerManagerUtility.isScreenOn() + ", m_wasScreenOffWhenStopped = " + m_wasScreenOffWhenStopped);

        // The display is redrawn only if a display exists and onStop recorded the screen as off.
        if (m_wasScreenOffWhenStopped && m_resourcePanelDisplay != null) {
            // Redraw because the screen was off when the fragment was stopped.
            m_resourcePanelDisplay.redrawAfterScreenTurnedOn();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Recorded here and read in the next onStart.
        m_wasScreenOffWhenStopped = !PowerManagerUtility.isScreenOn();
        Log.d("ResourcePanelDispFrag", "onStop() Screen on = " + !m_wasScreenOffWhenStopped);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The update check runs on resume and again each time a worksheet is selected while
        // resumed.
        resourceVersionUpgradeMessage();

        worksheetObserverSubscription = WorkspaceManager.INSTANCE.observeWorksheets(new WorksheetsObserverAdapter() {
            @Override
            public void onSelected(int index) {
                resourceVersionUpgradeMessage();
            }
        });

        // Re-registers the animator when inline search is still active, matching the unconditional
        // unregister in onPause.
        if(m_inlineSearchPresenter.isInlineSearchActive()) {
            m_readingLayoutAnimator.register();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Assumes onResume set the subscription; it is nulled so each resume creates a new one.
        worksheetObserverSubscription.unsubscribe();
        worksheetObserverSubscription = null;

        m_readingLayoutAnimator.unregister();
    }

    private void resourceVersionUpgradeMessage() {
        // Checks for a resource update only when a display exists and this worksheet section is
        // currently shown.
        if (m_resourcePanelDisplay != null && isCurrentlyVisible()) {
            ResourceUpdateMessage.INSTANCE.checkForUpdate(
                    m_resourcePanelDisplay.getResource().getResourceId(),
                    getContext());
        }
    }

    private boolean isCurrentlyVisible() {
        return CommonLogosServices.getWorkspaceManager().isWorksheetSectionShown(m_worksheetSectionId);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Save the resource id, the position and the inline search state so the panel can be restored.
        ResourcePanelDisplay display = m_resourcePanelDisplay;
        if(display != null) {
            // Only the resource id and the display's saved position string are kept;
            // onViewStateRestored rebuilds the rest.
            outState.putString("ResourceId", display.getResource().getResourceId());
            outState.putString("ResourcePosition", display.getSavedPosition());
            // Only non-null values are written, so the containsKey checks on restore can tell that
            // a value was absent.
            if(m_inlineSearchPresenter.getQuery() != null){
                outState.putString("InlineSearchQuery", m_inlineSearchPresenter.getQuery());
            }
            if(m_inlineSearchPresenter.getReferenceRange() != null){
                // Only the range's displayable title is saved, not the range itself; on restore
                // the title string is handed back to inline search.
                outState.putString("ReferenceRangeTitle",
                        m_inlineSearchPresenter.getReferenceRange().getDisplayableTitle());
            }
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        Log.v("ResourcePanelDispFrag", "onDestroyView");
        super.onDestroyView();

        // Cleared first, so requests arriving after this are stored in m_pendingRequest and
        // indicator calls are ignored.
        m_viewsInteractive = false;

        // After removal no new catalog events arrive. A runnable already posted to the handler
        // still checks m_resourcePanelDisplay, which is null by the time this method finishes.
        CommonLogosServices.getLibraryCatalog().removeLibraryCatalogUpdateListener(m_catalogUpdateListener);
        m_catalogUpdateListener = null;

        if(m_resourcePanelDisplay != null) {
            // Closing and nulling the display means the next onViewStateRestored starts without
            // one and depends on a restore or a request.
            m_resourcePanelDisplay.close();
            m_resourcePanelDisplay = null;
        }

        if(m_openResourcePanelDefaultResourceTask != null) {
            // cancel(false) lets the background work finish, but the task's onPostExecute sees
            // isCancelled and returns without navigating.
            m_openResourcePanelDefaultResourceTask.cancel(false);
            m_openResourcePanelDefaultResourceTask = null;
        }

        if (m_workingIndicator != null) {
            m_workingIndicator.close();
            m_workingIndicator = null;
        }

        if(m_inlineSearchPresenter != null) {
            // Only the presenter's jobs are cancelled; the presenter itself lives from onAttach
            // and keeps its query for the next view.
            m_inlineSearchPresenter.cancelJobs();
        }
    }

    @Override
    public void onDestroy() {
        Log.v("ResourcePanelDispFrag", "onDestroy");
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.d("ResourcePanelDispFrag", "onConfigurationChanged()");
        super.onConfigurationChanged(newConfig);
        // Only a real orientation change reaches the display; other configuration changes are just
        // passed to the superclass.
        if (newConfig.orientation != m_orientation) {
            Log.d("ResourcePanelDispFrag", "Screen rotation from " + m_orientation + " to " + newConfig.orientation);
            m_orientation = newConfig.orientation;
            if (m_resourcePanelDisplay != null) {
                m_resourcePanelDisplay.onOrientationChanged();
            }
        }
    }

    @Override
    public IDataTypeReference getBestReferenceForPanelLinking() {
        // Chooses a linking reference from all visible milestone references; with no display it
        // returns null.
        return m_resourcePanelDisplay != null ? ReadingPanelLinker.getBestReferenceForPanelLinking(Milestone.toReferences(m_resourcePanelDisplay.getVisibleMilestones())) : null;
    }

    @Override
    public String getBestReferenceForPaneLocation() {
        IDataTypeReference reference = getBestReferenceForPanelLinking();
        // The reference's serialized form, or null when no reference is available.
        return reference == null ? null : reference.saveToString();
    }

    @Override
    public HeaderFooterOptions getHeaderFooterOptions() {
        // Header and footer options always come from the parent pane, so this needs a parent
        // fragment.
        return getParent().getResourceHeaderFooterOptionsForPane();
    }

    private RunnableOfT<SelectionActionItem> createShareHighlightSelectionCallback(final NoteInfo noteInfo) {
        return new RunnableOfT<SelectionActionItem>() {
            @Override
            public void run(SelectionActionItem target) {
                // Shares the highlight's own text range, not the current selection.
                ResourceTextRange textRange = noteInfo.getTextRange();
                m_resourcePanelDisplay.shareSelection(textRange);
            }
        };
    }

    private RunnableOfT<SelectionActionItem> createEditHighlightSelectionCallback(final List<NoteInfo> noteInfos) {
        return new RunnableOfT<SelectionActionItem>() {
            @Override
            public void run(SelectionActionItem actionItem) {
                // Does nothing without a display or notes. The popup is closed before navigating;
                // more than one note opens the notes list screen kept out of history, and a single
                // note opens directly.
                if(m_resourcePanelDisplay != null && !noteInfos.isEmpty()) {
                    m_resourcePanelDisplay.closeSelectionPopup();
                    if(noteInfos.size() > 1) {
                        List<String> notesScreenSelectedIds = new ArrayList<String>();
                        for (NoteInfo noteInfo : noteInfos) {
                            String noteId = noteInfo.getNoteId();
                            notesScreenSelectedIds.add(noteId);
                        }
                        ScreenNavigator.get(getContext()).buildNavigation(new NotesScreen(notesScreenSelectedIds)).excludeFromHistory().go();
                    }
                    else {
                        String noteId = noteInfos.get(0).getNoteId();
                        AppCommand command = new NotesAppCommand(NotesScreenType.NOTE.name(), noteId);
                        command.execute();
                    }
                }
            }
        };
    }

    private RunnableOfT<SelectionActionItem> createQuickEditHighlightStyleCallback(final NoteInfo noteInfo) {
        return new RunnableOfT<SelectionActionItem>() {
            @Override
            public void run(SelectionActionItem selectionActionItem) {
                // The cast relies on this callback being attached only to the
                // HighlightCircleSectionActionItem built in createHighlightActionItems.
                HighlightCircleSectionActionItem quickEditHighlightStyle = (HighlightCircleSectionActionItem) selectionActionItem;
                VisualMarkupNamedStyle selectedStyle = quickEditHighlightStyle.getSelectedStyle();
                // A chosen style is applied to the note. With no chosen style,
                // ResourceNoteEditHelper.updateHighlightStyle is called with the highlight toolbar
                // title as label.
                if (selectedStyle != null) {
                    applyStyleToNoteInfo(noteInfo, selectedStyle);
                }
                else {
                    String label = getResources().getString(R.string.notes_highlight_toolbar_title);
                    ResourceNoteEditHelper.INSTANCE.updateHighlightStyle(noteInfo.getNoteId(), label, getContext());
                }
                // In both cases the popup is closed and the selection cleared afterwards.
                m_resourcePanelDisplay.closeSelectionPopup();
                m_resourcePanelDisplay.clearSelection();
            }
        };
    }

    private void applyStyleToNoteInfo(NoteInfo noteInfo, VisualMarkupNamedStyle activeMarkupStyle) {
        // The chosen style also becomes the active markup style path before the note's style is
        // changed.
        HighlightingManager.getInstance().setActiveMarkupStylePath(activeMarkupStyle.getStylePath());
        notesManager.changeNoteHighlightStyle(noteInfo.getNoteId(), activeMarkupStyle);
    }

    private RunnableOfT<SelectionActionItem> createDeleteHighlightSelectionCallback(final NoteInfo noteInfo) {
        return new RunnableOfT<SelectionActionItem>() {
            @Override
            public void run(SelectionActionItem actionItem) {
                // Records a tracking event and closes the popup first; the note is then moved to
                // trash in the background through OurAsyncTask.
                SharedResourceDisplayTrackerUtility.sendEvent("Reading Selection", "Delete Highlight");
                m_resourcePanelDisplay.closeSelectionPopup();
                OurAsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        notesManager.trashNote(noteInfo.getNoteId());
                    }
                });
            }
        };
    }

    private RunnableOfT<SelectionActionItem> createChangeToSelectionSelectionCallback(final NoteInfo noteInfo) {
        return new RunnableOfT<SelectionActionItem>() {
            @Override
            public void run(SelectionActionItem actionItem) {
                // Replaces the highlight popup state with a plain selection covering the note's
                // text range.
                m_resourcePanelDisplay.setSelectedTextRange(noteInfo.getTextRange());
            }
        };
    }

    public boolean isBibleMilestoneVisible() {
        // The display's getHasBibleMilestones flag is checked first, so the visible milestones are
        // scanned only when the resource has Bible milestones; the first Bible reference returns
        // true.
        if (m_resourcePanelDisplay != null && m_resourcePanelDisplay.getHasBibleMilestones()) {
            List<Milestone> visibleMilestones = m_resourcePanelDisplay.getVisibleMilestones();
            if (visibleMilestones != null && visibleMilestones.size() != 0) {
                for (Milestone milestone : visibleMilestones) {
                    if (milestone.reference instanceof IBibleReference)
                        return true;
                }
            }
        }
        return false;
    }

    public boolean isVersifiedMilestoneVisible() {
        // Same pattern as the Bible check, but milestones with a null reference are skipped and
        // any versified data type counts.
        if (m_resourcePanelDisplay != null && m_resourcePanelDisplay.getHasVersifiedMilestones()) {
            List<Milestone> visibleMilestones = m_resourcePanelDisplay.getVisibleMilestones();
            if (visibleMilestones != null && visibleMilestones.size() != 0) {
                for (Milestone milestone : visibleMilestones) {
                    if (milestone.reference != null && milestone.reference.getDataType().isVersified()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * If the views are interactive, the request is executed immediately; otherwise it is stored
     * until they are.
     */
    public void processPendingRequest(ResourcePanelArguments request) {
        // A null request is stored even while interactive, which clears any parked request. A
        // non-null request while interactive navigates at once.
        if(m_viewsInteractive && request != null) {
            navigate(request);
        } else {
            m_pendingRequest = request;
        }
    }

    private void navigate(final ResourcePanelArguments arguments) {
        // Cancel default resource task if they're viewing something other than the default.
        if(m_openResourcePanelDefaultResourceTask != null) {
            // Any navigation cancels a running default-resource task first, including a default
            // request that then restarts it.
            m_openResourcePanelDefaultResourceTask.cancel(false);
            m_openResourcePanelDefaultResourceTask = null;
        }

        if(arguments instanceof OpenDefaultResourcePanelArguments) {
            // Only open the default resource if no resource is displayed yet.
            if(m_resourcePanelDisplay == null) {
                // A default request is ignored once a display exists, so it never replaces a
                // resource already shown.
                Log.i("ResourcePanelDispFrag", "Starting default resource request for pane");
                startOpeningDefaultResource((OpenDefaultResourcePanelArguments)arguments);
            } else {
                Log.i("ResourcePanelDispFrag", "Got default resource request, but resource already open");
            }
        } else if(arguments instanceof NavigateResourcePanelArguments) {
            // A non-null inline search query hands the navigation to the presenter; this branch
            // then neither opens nor moves the display.
            NavigateResourcePanelArguments navigateArguments = (NavigateResourcePanelArguments)arguments;
            if (navigateArguments.inlineSearchQuery != null){
                m_inlineSearchPresenter.startInlineSearch(navigateArguments.getRequestedResourceId(),
                        navigateArguments.inlineSearchQuery,
                        navigateArguments.inlineSearchReferenceRangeTitle);
            } else {
                // Reuse the displayed resource if the resource and its local state don't change.
                if (m_resourcePanelDisplay != null && navigateArguments.resource.equals(m_resourcePanelDisplay.getResource()) && (navigateArguments.resource.isLocal() == m_resourcePanelDisplay.getResource().isLocal())) {
                    // Reached when the requested resource equals the displayed one and their local
                    // flags match. If the same resource has switched from remote to local, for
                    // example, the flags differ and the display is rebuilt instead.
                    Log.i("ResourcePanelDispFrag", "Navigating pane to location");
                    m_resourcePanelDisplay.startNavigatingToLocation(navigateArguments);
                } else {
                    if (m_resourcePanelDisplay != null) {
                        Log.i("ResourcePanelDispFrag", "Closing resource display=" + m_resourcePanelDisplay.getResource());
                        // The old display is closed before the new one is built in the same view
                        // container.
                        m_resourcePanelDisplay.close();
                    }
                    // The new display receives the decor view, this fragment, the parent's parent,
                    // the note link listener, the section id and the ignore list.
                    Log.i("ResourcePanelDispFrag", "Opening resource display=" + navigateArguments.resource);
                    // If the resource or resource local changes, we must load it fresh.
                    m_resourcePanelDisplay = new ResourcePanelDisplay(
                            (ViewGroup)getView().findViewById(R.id.resource_panel_display),
                            getActivity().getWindow().getDecorView(), this, getParent().getParent(),
                            navigateArguments, m_noteLinkListener, m_worksheetSectionId,
                            m_visualFilterIgnoreList);
                    // The layout animator is re-initialized for every new display and registered
                    // only while inline search is active.
                    ConstraintLayout newParent = getView().findViewById(R.id.read_display_resource_container);
                    m_readingLayoutAnimator.initialize(requireActivity(), requireContext(), newParent, this.m_resourcePanelDisplay);
                    if(m_inlineSearchPresenter.isInlineSearchActive()) {
                        m_readingLayoutAnimator.register();
                    }
                    // Notify parent that resource panel display is created.
                    getParent().onResourcePanelDisplayOpened();
                }
            }
        } else {
            // Any argument type other than the three handled throws IllegalArgumentException.
            Preconditions.checkArgument(arguments instanceof ReloadResourcePanelArguments);

            // Reopen the displayed resource so the panel shows its updated state.
            Resource fetchedResource = null;
            // With no display there is nothing to reopen, so fetchedResource stays null and the
            // default resource is opened.
            if(m_resourcePanelDisplay != null) {
                Resource resource = m_resourcePanelDisplay.getResource();
                String resourceId = resource.getResourceId();
                fetchedResource = LogosServices.getOpenResourceHelper().openResource(resourceId);
            }
            if(fetchedResource == null) {
                // The resource could not be reopened; open the default resource instead.
                if(m_resourcePanelDisplay != null) {
                    // If the displayed resource can no longer be opened, its display is closed
                    // before the default resource replaces it.
                    m_resourcePanelDisplay.close();
                    m_resourcePanelDisplay = null;
                }
                if(m_openResourcePanelDefaultResourceTask != null) {
                    m_openResourcePanelDefaultResourceTask.cancel(false);
                    m_openResourcePanelDefaultResourceTask = null;
                }

                // Same default fallback as a failed restore: a fresh navigation id, no linking,
                // included in history.
                startOpeningDefaultResource(new OpenDefaultResourcePanelArguments(
                        new ReadingPanelNavigationArguments(
                                m_panelHistoryManager.getNextNavigationId(), NavigationSource.OTHER,
                                PaneLinkOptions.DO_NOT_LINK, HistoryOptions.INCLUDE),
                        null, null, getHeaderFooterOptions()));
            } else {
                // A reopened resource is sent up as a new navigate request with no location list.
                // If it returns to navigate, the equality and local-flag check decides whether to
                // reuse or rebuild the display.
                ResourcePanelNavigationRequest request = new ResourcePanelNavigationRequest();
                request.resource = fetchedResource;

                ResourcePanelArguments nestedArguments = ResourcePanelUtility.createNavigateResourcePanelArgumentsForRequest(
                        new ReadingPanelNavigationArguments(m_panelHistoryManager.getNextNavigationId(),
                                NavigationSource.OTHER, PaneLinkOptions.DO_NOT_LINK, HistoryOptions.INCLUDE),
                        request, ResourceLocationRequirement.OPTIONAL, null, getHeaderFooterOptions());

                makePendingRequest(nestedArguments);
            }
        }
    }

    private LibraryCatalogUpdateListener createLibraryCatalogUpdateListener() {
        return new LibraryCatalogUpdateListener() {
            @Override
            public void onResourceInfoUpdated(final List<String> resourceIds) {
                // Handle the update on the UI thread.
                m_handler.post(new Runnable() {
                    // Runs on the handler's thread, and because onDestroyView nulls the display, a
                    // late runnable does nothing.
                    @Override
                    public void run() {
                        // Reload the model if the displayed resource's local state or version changed.
                        if (m_resourcePanelDisplay != null) {
                            Resource resource = m_resourcePanelDisplay.getResource();

                            boolean reloadModel = false;

                            // Only updates that include the displayed resource are examined,
                            // reading just its download state and file URL.
                            if (resourceIds.contains(resource.getResourceId())) {
                                ResourceInfo resourceinfo = CommonLogosServices.getLibraryCatalog().getResourceInfo(resource.getResourceId(), new ResourceFieldSet(ResourceField.DOWNLOAD_STATE, ResourceField.RESOURCE_FILE_URL));

                                if (resourceinfo != null) {
                                    // A change in local state triggers a reload. The version is
                                    // compared only when the local state is unchanged, and a
                                    // version that cannot be parsed (null) is ignored; an old
                                    // version A and a new version B trigger a reload.
                                    if (resourceinfo.getDownloadState().isLocal() != resource.isLocal()) {
                                        reloadModel = true;
                                        Log.i("ResourcePanelDispFrag", "Reloading resource model because local " + resource.isLocal() + " -> " + resourceinfo.getDownloadState().isLocal());
                                    }

                                    if (!reloadModel) {
                                        String newVersion = LibraryCatalog.tryParseResourceVersion(resourceinfo.getResourceFileUri());
                                        String oldVersion = resource.getVersion();
                                        if (newVersion != null && !oldVersion.equals(newVersion)) {
                                            reloadModel = true;
                                            Log.i("ResourcePanelDispFrag", "Reloading resource model because version " + resource.getVersion() + " -> " + newVersion);
                                        }
                                    }
                                } else {
                                    // Catalog info that is now missing also forces a reload; if
                                    // reopening then fails, navigate falls back to the default
                                    // resource.
                                    reloadModel = true;
                                    Log.i("ResourcePanelDispFrag", "Reloading resource model because library info is now null");
                                }
                            }

                            if (reloadModel) {
                                // The reload goes to the parent as a ReloadResourcePanelArguments
                                // request and reaches the final branch of navigate.
                                makePendingRequest(new ReloadResourcePanelArguments());
                            }
                        }
                    }

                });
            }

            @Override
            public void onLibraryCatalogUpdated(LibraryCatalogUpdateState state, LibraryCatalogUpdateProgress progress) {}
        };
    }

    public InlineSearchPresenter getInlineSearchPresenter() {
        return m_inlineSearchPresenter;
    }

    @Override
    public String getInlineSearchQuery(){
        return m_inlineSearchPresenter.getQuery();
    }

    @Override
    public ReferenceRange getInlineSearchReferenceRange(){
        return m_inlineSearchPresenter.getReferenceRange();
    }

    @Override
    public void clearInlineSearch(NavigateResourcePanelArguments navArgs) {
        // Stops the animator and lays out without the inline search bar before asking for the
        // navigation that leaves search.
        m_readingLayoutAnimator.unregister();
        m_readingLayoutAnimator.updateLayout(false);
        makePendingRequest(navArgs);
    }

    @Override
    public ResourcePosition getCurrentPosition(){
        // Falls back to the display's initial position when it has no current position, and to
        // null without a display.
        return m_resourcePanelDisplay != null ? (m_resourcePanelDisplay.getPosition() == null ? m_resourcePanelDisplay.getInitialPosition() : m_resourcePanelDisplay.getPosition()) : null;
    }

    @Override
    public void showInlineSearch(String totalHits, String contextualizationKind, String referenceRangeTitle,
                                 NavigateResourcePanelArguments navArgs) {
        // Registers the animator, has the parent show the search bar with the hit count, kind and
        // range title, then requests the navigation.
        m_readingLayoutAnimator.register();
        getParent().showInlineSearch(totalHits, contextualizationKind, referenceRangeTitle);
        makePendingRequest(navArgs);
    }

    @Override
    public void showInlineSearchErrorNotification() {
        // Tells the user that no references are available for the inline search.
        Toast.makeText(getActivity(), R.string.no_references_available, Toast.LENGTH_SHORT).show();
    }

    private void startOpeningDefaultResource(OpenDefaultResourcePanelArguments arguments) {
        // Any running task is cancelled first, so the field only ever refers to the newest task. A
        // cancelled task's onPostExecute returns before touching the field, so it cannot null out
        // its replacement.
        if (m_openResourcePanelDefaultResourceTask != null) {
            m_openResourcePanelDefaultResourceTask.cancel(false);
            m_openResourcePanelDefaultResourceTask = null;
        }
        // Starts the task with an empty parameter array and keeps its handle for cancelling.
        m_openResourcePanelDefaultResourceTask = (OurAsyncTask.execute(new OpenResourcePanelDefaultResourceTask(arguments), new Void[]{}));
    }

    public void launchLibrary() {
        // The library's selection is turned into a reading request for this section; nothing
        // happens if the parent has no parent of its own.
        getMainActivity().showLibrary(new ILibrarySelectionHandler() {
            @Override
            public void handleSelection(ParametersDictionary arguments) {
                Log.d("ResourcePanelDispFrag", "Received new parameters: " + arguments + " for worksheet: " + m_worksheetSectionId);
                if (getParent().getParent() == null)
                    return;
                // When the current resource and the selected one are both Bible-like, the current
                // Bible reference is added to the selection as "Reference" before the URI is
                // built.
                if (isBibleOrCommentary(m_resourcePanelDisplay.getResource().getResourceId(), arguments.get("Id"))) {
                    IBibleReference referenceForNavigation = getReferenceForNavigation();
                    if (referenceForNavigation != null)
                        arguments.put("Reference", referenceForNavigation.saveToString());
                }
                // The favorites-style dictionary becomes a URI, and the request goes to the
                // parent's parent tagged with this section id.
                Uri uri = ResourcePanelUtility.createUriFromLogos4FavoritesItemDictionary(arguments);
                getParent().getParent().makePendingRequest(new ReadingFeatureArguments(uri, m_worksheetSectionId));
            }
        });
    }

    public boolean isBibleOrCommentary(String... resourceIds){
        // Every id must have catalog info and be Bible-like; the first failure returns false. An
        // empty argument list returns true.
        for (String resourceId : resourceIds) {
            IResourceInfo resourceInfo = LogosServices.getLibraryCatalog().getResourceInfo(resourceId, new ResourceFieldSet(ResourceField.TYPE));
            if (resourceInfo == null || !IResourceInfoUtility.isBibleLike(resourceInfo))
                return false;
        }
        return true;
    }

    public void addFavoriteItemSelected() {
        // Returns when showSignInDialog returns true, so no favorite is made.
        if (getMainActivity().showSignInDialog(R.string.favorites_feature_title)){
            return;
        }

        // No filter is used, so any visible milestone with a reference can be picked, and the
        // callback gets null when there are none.
        showMilestonePicker(null, new RunnableOfT<Milestone>() {
            @Override
            public void run(Milestone milestone) {
                // If there is no visible milestone, do the default behavior for favorites -- set favorite
                // using the current position
                final IDataTypeReference reference = milestone != null ? milestone.reference : null;

                // With no milestone the favorite command stores the serialized position; with a
                // milestone it stores the serialized reference.
                Resource resource = m_resourcePanelDisplay.getResource();
                ResourcePosition position = m_resourcePanelDisplay.getPosition();
                String resourceId = resource.getResourceId();
                ParametersDictionary cmd = milestone == null
                        ? ResourcePanelUtility.createLogos4AppCommand(resourceId, position != null ? position.saveToString() : null, null)
                        : ResourcePanelUtility.createLogos4AppCommand(resourceId, null, reference != null ? reference.saveToString() : null);

                IResourceInfo resourceInfo = LogosServices.getLibraryCatalog().getResourceInfo(resourceId, new ResourceFieldSet(ResourceField.TITLE, ResourceField.ABBREVIATED_TITLE, ResourceField.CUSTOM_TITLE, ResourceField.CUSTOM_ABBREVIATED_TITLE));
                // The title starts empty and becomes the abbreviated title for Bibles and the full
                // title otherwise, when catalog info exists.
                String displayable = "";
                if (resourceInfo != null) {
                    if (resource.isBible())
                        displayable = IResourceInfoUtility.getBestAbbreviatedTitle(resourceInfo);
                    else
                        displayable = IResourceInfoUtility.getBestTitle(resourceInfo);
                }

                // Bible, page and date references append ": " and the rendered reference, for
                // example a title X and reference John 3:16 give "X: John 3:16". Otherwise, with a
                // position, the full title (or the resource id) is used plus ": " and the article
                // name when there is one.
                if (reference instanceof IBibleReference || reference instanceof IPageReference || reference instanceof IYearMonthDayReference) {
                    // For bible, page and date references, use the title and append the ref.
                    displayable += ": " + reference.renderCurrentLocalePlainText();
                } else if (position != null) {
                    // For other resources, append the article name to the title.
                    displayable = resourceInfo != null ? IResourceInfoUtility.getBestTitle(resourceInfo) : resourceId;
                    String itemTitle = position.getArticleName();
                    if (itemTitle != null) {
                        displayable += ": " + itemTitle;
                    }
                }

                // The favorite is saved with the command, resource id and display title, then
                // confirmed in a toast rendered with the best fonts.
                FavoritesManager.getInstance().createFavorite(cmd, resourceId, displayable);
                Toast.makeText(getActivity(), StringUtility.renderWithBestFonts(getString(R.string.favorite_added_message, displayable)), Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void shareItemSelected() {
        // With the Bible filter, any picked milestone carries a Bible reference. The
        // position-based share is reached only when no milestone was picked, and a toast appears
        // when there is no position either.
        showMilestonePicker(m_bibleReferencePredicate, new RunnableOfT<Milestone>(){
            @Override
            public void run(Milestone milestone){
                IDataTypeReference reference = milestone != null ? milestone.reference : null;
                ResourcePosition position = m_resourcePanelDisplay.getPosition();

                if (reference instanceof IBibleReference){
                    new ShareReferenceIntent(getMainActivity(), m_resourcePanelDisplay.getResource(), (IBibleReference)reference, "resource panel").generateShareIntentChooser();
                    // Both share paths record a significant event for the app rating manager.
                    CommonLogosServices.getAppRatingManager().addSignificantEvent("SharedResource");
                } else if (position != null) {
                    new ShareSelectionIntent(getMainActivity(), StringUtility.emptyIfNull(position.getArticleName()), null, position, null).generateShareIntentChooser();
                    CommonLogosServices.getAppRatingManager().addSignificantEvent("SharedResource");
                } else{
                    Toast.makeText(getActivity(), R.string.no_references_available, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public void addClippingItemSelected() {
        showMilestonePicker(null, new RunnableOfT<Milestone>(){
            @Override
            public void run(final Milestone milestone){
                // A null milestone shows the no-references toast. Otherwise the user must pass the
                // sign-in check, and the resource is taken from the milestone's position.
                if(milestone != null) {
                    if(getMainActivity().showSignInDialog(R.string.show_clippings)) {
                        return;
                    }

                    final Resource resource = milestone.position.getResource();

                    new OurAsyncTask<Void, Void, ResourceTextRange>() {
                        @Override
                        protected ResourceTextRange doInBackground(Void... params) {
                            // The text range for the milestone's reference is resolved by key
                            // linking in the background.
                            KeyLinkRequest request = new KeyLinkRequest(milestone.reference, resource, false, false);
                            KeyLinkResult keyLinkResult = LogosServices.getKeyLinkManager(ApplicationUtility.getApplicationContext())
                                    .keyLink(request);
                            return keyLinkResult != null ? keyLinkResult.getTextRange() : null;
                        }

                        @Override
                        protected void onPostExecute(ResourceTextRange textRange) {
                            // The editor opens only if the task was not cancelled and key linking
                            // produced a text range; the single milestone supplies the tags.
                            if(!isCancelled() && textRange != null) {
                                List<String> clippingReferenceTags = createClippingReferenceTags(Lists.newArrayList(milestone));
                                ClippingEditorFragment.newInstance(resource.getResourceId(),
                                        textRange.saveToString(), clippingReferenceTags)
                                        .show(getChildFragmentManager(), "ClippingEditorFragment");
                            }
                        }
                    }.execute();
                } else{
                    Toast.makeText(getActivity(), R.string.no_references_available, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private List<String> createClippingReferenceTags(List<Milestone> milestones) {
        // Produces zero or one tag: the short rendering of the best attachment reference among the
        // milestones, or an empty list when there is none.
        IDataTypeReference attachmentReference = DataTypeUtility.bestAttachmentReferenceFromReferences(Milestone.toReferences(milestones));
        List<String> clippingReferenceTags = Lists.newArrayList();
        if(attachmentReference != null) {
            clippingReferenceTags.add(attachmentReference.renderCurrentLocalePlainTextShort());
        }
        return clippingReferenceTags;
    }

    public void addNoteItemSelected() {
        showMilestonePicker(null, new RunnableOfT<Milestone>(){
            @Override
            public void run(Milestone milestone){
                // Stops when no milestone or reference was picked, or when sign-in is required.
                if(milestone == null || milestone.reference == null) {
                    return;
                }
                if (getMainActivity().showSignInDialog(R.string.notes)){
                    return;
                }
                final IDataTypeReference reference = milestone.reference;
                final Resource resource = m_resourcePanelDisplay.getResource();
                // Work is posted to the UI thread only while the fragment is added.
                if(isAdded()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Notes are created only for references whose data type is neither
                            // generic nor hidden. Afterwards the notes filter is enabled for the
                            // resource when it is offered but off, as in
                            // showCreateHighlightDialog.
                            if (reference != null && !reference.getDataType().isGeneric() && !reference.getDataType().isHidden()) {
                                ResourceNoteEditHelper.INSTANCE.createNoteForReference(reference.saveToString(), getContext());
                                String resourceId = resource.getResourceId();
                                NotesUserVisualFilter notesUserVisualFilter = VisualFilterManager.getInstance().getNotesUserVisualFilter();
                                if (notesUserVisualFilter != null &&
                                        notesUserVisualFilter.isVisibleForResource(resourceId, null) &&
                                        !notesUserVisualFilter.isEnabledForResource(resourceId)) {
                                    notesUserVisualFilter.setEnabledForResource(resourceId, true);
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    public void visualCopyItemSelected() {
        showMilestonePicker(null, new RunnableOfT<Milestone>() {
            @Override
            public void run(Milestone milestone) {
                // Needs a picked milestone with a reference; the host activity must implement
                // ReadingFragmentInterface to show the visual copy.
                if (milestone != null) {
                    IDataTypeReference reference = milestone.reference;
                    if (reference != null) {
                        Resource resource = m_resourcePanelDisplay.getResource();
                        VisualCopyFeatureArguments featureArguments =
                                new VisualCopyFeatureArguments(resource.getResourceId(), null,
                                        reference == null ? null : reference.saveToString(),
                                        resource.isBible());

                        ((ReadingFragmentInterface) getActivity()).showVisualCopy(featureArguments);
                    }
                }
            }
        });
    }

    public void playAudioSelected (){
        ResourcePanelDisplay display = m_resourcePanelDisplay;
        // Returns without a display or resource.
        if(display == null || display.getResource() == null) {
            return;
        }

        // Audio starts at the current position's indexed offset, under the resource lock. A
        // position load failure is logged and shown as a toast.
        try(CloseableLock lock = SinaiLock.INSTANCE.lock(display.getResource().getResourceId())){
            ResourcePosition resourcePosition = display.getPosition();
            if( resourcePosition != null) {
                display.playAudio(resourcePosition.getIndexedOffset());
            }
        } catch (ResourcePositionLoadException e) {
            Log.w("ResourcePanelDispFrag", e);
            Toast.makeText(getActivity(), R.string.error_loading_audio, Toast.LENGTH_SHORT).show();
        }
    }

    public void searchItemSelected() {
        // The search filter is built from the resource id, and its search type becomes the search
        // type.
        String resourceId = m_resourcePanelDisplay.getResource().getResourceId();
        if (resourceId != null) {
            SearchFilterItem searchFilter = SearchFilterItemUtility.INSTANCE.createFromResourceId(resourceId);
            SearchType searchType = searchFilter.getSearchType();
            SearchSettings searchSettings = new SearchSettings();
            searchSettings.searchType = searchType;
            searchSettings.searchFilter = searchFilter;
            openSearchTool(searchSettings);
        }
    }

    public void inlineSearchItemSelected(){
        // Like searchItemSelected, but also carries the inline query and, when present, the
        // reference range title into the search tool.
        String resourceId = m_resourcePanelDisplay.getResource().getResourceId();
        if (resourceId != null) {
            String query = getInlineSearchQuery();
            SearchFilterItem searchFilter = SearchFilterItemUtility.INSTANCE.createFromResourceId(resourceId);
            SearchType searchType = searchFilter.getSearchType();
            ReferenceRange referenceRange = getInlineSearchReferenceRange();
            String rangeTitle = referenceRange != null ? referenceRange.getDisplayableTitle() : null;
            SearchSettings searchSettings = new SearchSettings();
            searchSettings.searchQuery = query;
            searchSettings.searchType = searchType;
            searchSettings.searchFilter = searchFilter;
            searchSettings.referenceRangeTitle = rangeTitle;
            openSearchTool(searchSettings);
        }
    }

    private void openSearchTool(SearchSettings searchSettings) {
        // The command is serialized with save().toString() and used as the state of the search
        // section, whether an existing one is reused or a new one is added.
        AppCommand command = new SearchAppCommand(searchSettings);

        // Look for a Search tab.  If one isn't present, add a new search tab.
        WorksheetSection section = CommonLogosServices.getWorkspaceManager().findSimilarWorksheetSectionOfType("Search", null);
        if (section != null) {
            CommonLogosServices.getWorkspaceManager().updateAndGoToSection(section, command.save().toString(), true);
        } else {
            CommonLogosServices.getWorkspaceManager().addWorksheet(command.save().toString(), true);
        }
    }

    public void newReadingPlanItemSelected() {
        // Opens the new reading plan flow for the displayed resource.
        getMainActivity().showNewReadingPlan(m_resourcePanelDisplay.getResource().getResourceId());
    }

    public void addOrRemoveToReadLater() {
        String resourceId = m_resourcePanelDisplay.getResource().getResourceId();

        // Needs the type and user tag fields. A resource already in Read Later is removed
        // silently; without catalog info nothing happens.
        IResourceInfo resourceInfo = LogosServices.getLibraryCatalog().getResourceInfo(resourceId,
                new ResourceFieldSet(ResourceField.TYPE, ResourceField.USER_TAGS));
        if(resourceInfo != null) {
            if(resourceInfo.isInReadLater()) {
                ReadLaterHelper.INSTANCE.removeFromReadLater(resourceId);
            } else {
                // Adding tracks the event, updates the pane options menu, and shows a message bar
                // using the quantity-1 plural text.
                TrackerUtility.sendEvent("Library", "Add to Read Later");
                ReadLaterHelper.INSTANCE.addToReadLater(resourceId);
                SpannedString message = ResourceUtilKt.getHtmlQuantityText(R.plurals.read_later_added, 1);
                getParent().updatePaneOptionsMenu();
                LogosMessagebar messagebar = LogosMessagebar.Companion.makeToast(requireContext(), message,true);
                messagebar.setOnClickListener(v -> {
                    // Tapping the bar hides it and opens the Read Later screen for a result,
                    // outside history; onReadLaterResult receives that result.
                    messagebar.hide();
                    ScreenNavigator.get(getContext()).buildNavigation(new ReadLaterScreen(true))
                            .excludeFromHistory().forResult(new ResourcePanelDisplayFragmentReadLaterResultHandler(this)).go();
                });
                messagebar.show(false);
            }
        }
    }

    public void onReadLaterResult(Object result) {
        // Goes back first, then treats the result as a worksheet section id and opens that
        // section; a result that is not a String fails the cast.
        ScreenNavigator.get(getContext()).goBack();
        String worksheetSectionId = (String) result;
        // Open the selected worksheet section.
        WorkspaceManager.INSTANCE.updateOpenWorksheetSection(worksheetSectionId);
    }

    public void passageGuideItemSelected() {
        showMilestonePicker(m_bibleReferencePredicate, new RunnableOfT<Milestone>(){
            @Override
            public void run(Milestone milestone) {
                // The Bible filter ensures a picked milestone has a non-null reference to
                // serialize; with none picked, a toast is shown.
                if(milestone != null){
                    new PassageGuideAppCommand(milestone.reference.saveToString()).execute();
                } else{
                    Toast.makeText(getActivity(), R.string.no_references_available, Toast.LENGTH_SHORT).show();    
                }
            }
        });
    }

    public void exegeticalGuideItemSelected() {
        showMilestonePicker(m_bibleReferencePredicate, new RunnableOfT<Milestone>(){
            @Override
            public void run(Milestone milestone){
                // Same as the passage guide, but it opens the exegetical guide.
                if(milestone != null){
                    new ExegeticalGuideAppCommand(milestone.reference.saveToString()).execute();
                } else{
                    Toast.makeText(getActivity(), R.string.no_references_available, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public void comparisonItemSelected() {
        showMilestonePicker(m_versifiedReferencePredicate, new RunnableOfT<Milestone>() {
            @Override
            public void run(Milestone milestone) {
                // The versified filter also ensures a non-null reference for the comparison
                // command.
                if(milestone != null){
                    new TextComparisonAppCommand(milestone.reference.saveToString()).execute();
                } else{
                    Toast.makeText(getActivity(), R.string.no_references_available, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /*
     * Shows a dialog for the user to pick one of the current milestones that meet the filter
     * requirement, and passes the picked milestone to the callback.
     *
     * If the filter is null, all milestones will be considered.
     *
     * If there are no milestones with a reference, the callback is run with null.
     */
    private void showMilestonePicker(Predicate<Milestone> filter,
                                     final RunnableOfT<Milestone> milestoneSelectedCallback) {
        // Failing milestones are removed from the list the display returned. For example, visible
        // milestones A (Bible), B (page) and C (null reference) with the Bible filter leave only
        // A.
        final List<Milestone> visibleMilestones = m_resourcePanelDisplay.getVisibleMilestones();

        if(visibleMilestones == null || visibleMilestones.size() == 0) {
            milestoneSelectedCallback.run(null);
            return;
        }

        if(filter != null) {
            List<Milestone> toRemove = Lists.newArrayListWithCapacity(visibleMilestones.size());

            for(Milestone milestone : visibleMilestones) {
                if(!filter.apply(milestone)) {
                    toRemove.add(milestone);
                }
            }
            
            visibleMilestones.removeAll(toRemove);
        }
        
        final List<IDataTypeReference> references = Milestone.toReferences(visibleMilestones);
        // Removes null references one at a time until none are left, so every dialog entry has a
        // reference.
        while(references.contains(null)) {
            references.remove(null);
        }

        if(references.isEmpty()) {
            milestoneSelectedCallback.run(null);
            return;
        }
        
        // Entries are the references rendered as plain text in the current locale, in list order,
        // and a dialog is shown even for a single entry.
        final String[] referenceStrings = new String[references.size()];
        for(int i = 0; i < references.size(); i++) {
            referenceStrings[i] = references.get(i).renderCurrentLocalePlainText();
        }

        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setTitle(R.string.choose_a_location);
        alert.setItems(referenceStrings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int index) {
                // The tapped index picks a reference, and the callback runs once for each visible
                // milestone whose reference equals it.
                IDataTypeReference matchingReference = references.get(index);

                for(Milestone milestone : visibleMilestones) {
                    if(Objects.equal(milestone.reference, matchingReference)) {
                        milestoneSelectedCallback.run(milestone);
                    }
                }
            }
        });
        alert.show();
    }

    private IReadingPanelDisplayFragmentParent getParent() {
        // The parent fragment cast to the panel parent interface; null when there is no parent
        // fragment.
        return (IReadingPanelDisplayFragmentParent) getParentFragment();
    }

    // Opens the default resource for the panel in the background.
    private class OpenResourcePanelDefaultResourceTask extends OurAsyncTask<Void, Void, Resource> {
        /**
         * Arguments of the request that started this task; the navigation arguments and header and
         * footer options are reused when the result is sent on.
         */
        private final OpenDefaultResourcePanelArguments m_args;

        private final ReadLayout m_defaultReadLayout;
        private final List<FeatureLocation> m_defaultLocations;

        public OpenResourcePanelDefaultResourceTask(OpenDefaultResourcePanelArguments args) {
            m_args = args;

            // The default read layout is read, and the location list copied, on the thread that
            // builds the task; a null location list becomes an empty one.
            m_defaultReadLayout = m_productConfiguration.getDefaultReadLayout();
            List<FeatureLocation> defaultLocations = args.defaultLocations;
            m_defaultLocations = defaultLocations != null
                    ? Lists.newArrayList(defaultLocations)
                    : Lists.newArrayList();
        }

        @Override
        protected void onPreExecute() {
            // Shows the indicator, with delay, before the background work starts.
            onShowPanelWorkIndicator(true, true);
        }

        @Override
        protected Resource doInBackground(Void... params) {
            // Opens the default resource from the requested default id, the other pane's resource
            // id and the default layout, passing the task's work state.
            return ReadingPaneUtility.openDefaultResourceForResourcePanel(m_args.defaultResourceId,
                    m_args.otherPaneResourceId, m_defaultReadLayout, getWorkState());
        }

        @Override
        protected void onPostExecute(Resource resource) {
            // A cancelled task returns here without clearing the field or hiding the indicator.
            if(isCancelled()) {
                return;
            }

            // Clearing its own reference makes isWorkingIndicatorNeeded stop counting this task
            // before the indicator is hidden.
            m_openResourcePanelDefaultResourceTask = null;

            onShowPanelWorkIndicator(false, true);

            ResourcePanelNavigationRequest request = new ResourcePanelNavigationRequest();
            request.resource = resource;

            // The opened resource becomes a navigate request with the original navigation
            // arguments, an OPTIONAL location and the copied default locations, and is sent up
            // through the parent.
            ResourcePanelArguments args = ResourcePanelUtility.createNavigateResourcePanelArgumentsForRequest(
                    m_args.panelNavigationArguments, request,
                    ResourceLocationRequirement.OPTIONAL, m_defaultLocations,
                    m_args.headerFooterOptions);

            makePendingRequest(args);
        }
    }
}
