package com.solvolio.commonlogos.resourcedisplay;
import android.app.AlertDialog;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.Log;
import android.view.ViewGroup;
import com.solvolio.architecture.CloseableLock;
import com.solvolio.architecture.SinaiLock;
import com.solvolio.commonlogos.EnumAsyncWorkUnit;
import com.solvolio.commonlogos.IViewMediaManager;
import com.solvolio.commonlogos.LogosServices;
import com.solvolio.commonlogos.ReadingPanelBackHistoryManager;
import com.solvolio.commonlogos.SettingsModel;
import com.solvolio.commonlogos.audio.IAudioController;
import com.solvolio.commonlogos.audio.MediaResourceAudioDataSource;
import com.solvolio.commonlogos.audio.MediaResourceAudioRequest;
import com.solvolio.commonlogos.resourcedisplay.SelectionModel.TextSelectionData;
import com.solvolio.datatypes.IBibleReference;
import com.solvolio.datatypes.IDataTypeReference;
import com.solvolio.digitallibrary.Resource;
import com.solvolio.digitallibrary.ResourceDisplay;
import com.solvolio.digitallibrary.ResourceDisplayAction;
import com.solvolio.digitallibrary.ResourceDisplayLinkType;
import com.solvolio.digitallibrary.ResourceDisplayRegion;
import com.solvolio.digitallibrary.ResourcePosition;
import com.solvolio.digitallibrary.ResourceTextRange;
import com.solvolio.digitallibrary.ResourceUrlUtility;
import com.solvolio.digitallibrary.visualmarkup.VisualFilter;
import com.solvolio.digitallibrary.visualmarkup.notes.INotesVisualFilter;
import com.solvolio.documents.contracts.notes.NoteInfo;
import com.solvolio.sharedresourcedisplay.R;
import com.solvolio.utility.FileUtility;
import com.solvolio.utility.StringUtility;
import com.solvolio.utility.android.ApplicationUtility;
import com.solvolio.utility.android.AsyncWorkUnit;
import com.solvolio.utility.android.CrashUtility;
import com.solvolio.workspace.WorkspaceControlServiceBase;

import java.io.Closeable;
import java.util.List;

import lombok.SneakyThrows;

/**
 * Encapsulates a ResourceDisplay (audio and navigation).
 *
 * This class isn't designed to be subclassed.
 */
public final class ResourcePanelDisplay implements Closeable {
    private enum ActionType {
        LONG_PRESS,
        TAP,
        DOUBLE_TAP,
        SWIPE_UP,
    }

    private final SelectionModel m_selectionModel;

    // Set once closed, so that background work finishing later doesn't try to touch the views.
    private boolean m_closed;

    private ViewGroup m_resourceContainerView;
    private ResourceDisplay m_resourceDisplay;
    private final IResourcePanelDisplayFragment m_panelFragment;
    private final IResourcePanelDisplayParent m_panelParent;
    private final SettingsModel m_settingsModel;
    private final ReadingPanelBackHistoryManager m_panelHistoryManager;
    private final Resource m_resource;
    private IAudioController m_audioController;
    private String m_worksheetSectionId;
    private ReadResourcePopup m_resourcePopup;

    enum ReadAsyncWorkKind {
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
        ObtainContent,
    }

    /**
     * Performs a hit test of the resource content
     * @param resourcePoint The point to test, in resource content coordinates. If it is outside of the resource content
     *                      bounds, no hit occurred.
     * @param flipperPoint The point to test, in flipper coordinates. This is used to detect if the touch occurred on
     *                     the left or right edge of the display.
     * @param resourceRect The ResourceDisplay rectangle in resource content coordinates.
     * @param flipperRect The flipper rectangle, used for calculating left and right edge.
     * @param actionType The kind of action (tap vs. long press)
     * @param clearedPopupOrSelectionOnLastDown If true, then user is tapping to dismiss a popup or selection handles.
     */
    private EnumAsyncWorkUnit<ResourceDisplayRegion, ReadAsyncWorkKind> createResourceDisplayRegionAsyncTask(
        final Point resourcePoint,
        final Point flipperPoint,
        final Rect resourceRect,
        final Rect flipperRect,
        final ActionType actionType,
        final boolean clearedPopupOrSelectionOnLastDown
    ) {
        return new EnumAsyncWorkUnit<ResourceDisplayRegion, ReadAsyncWorkKind>(ReadAsyncWorkKind.Hit) {
            private String m_failedResourceId;

            private String m_position;
            private ResourcePosition m_resourcePosition;

            private TextSelectionData m_textSelectionData;

            private String m_doubleTappedMediaName; // null if did not double tap on media
            private String m_doubleTappedMediaArticleId;
            private String m_doubleTappedMediaResourceId;

            @Override
            protected void onPreExecute() {
                setWorking(true);
            }

            @SneakyThrows
            @Override
            protected ResourceDisplayRegion doInBackground() {
                ResourceDisplayRegion region = null;
                Resource resource = null;

                // All work below runs under the per-resource lock, so the display is never queried
                // while other locked work on the same resource is running. The finally block
                // closes only a resource this method opened itself, never m_resource.
                try (CloseableLock lock = SinaiLock.INSTANCE.lock(m_resource.getResourceId())) {
                    // These fields are reset on every run, because onPostExecute takes the media
                    // branch whenever m_doubleTappedMediaName is non-null.
                    m_doubleTappedMediaName = null;
                    m_doubleTappedMediaArticleId = null;
                    m_doubleTappedMediaResourceId = null;

                    // Check whether press was actually in resource bounds or whether it was just in the flipper.
                    if (resourcePoint.x >= 0 && resourcePoint.y >= 0 &&
                        resourcePoint.x < resourceRect.width() && resourcePoint.y < resourceRect.height()) {
                        // Do hit test
                        region = m_resourceDisplay.getRegionAtPoint(resourcePoint.x, resourcePoint.y);

                        // The hit test can be slow. Cancelled work returns null so that
                        // onPostExecute, which also checks cancellation, does nothing with a stale
                        // region.
                        if (getWorkState().isCancelled()) {
                            return null;
                        }

                        if (region == null) {
                            return null;
                        }

                        // This assumes getActiveHyperlink never returns null; plain text is
                        // expected to report a NONE link type rather than no action at all.
                        ResourceDisplayAction action = region.getActiveHyperlink();
                        ResourceDisplayLinkType linkType = action.getDisplayLink();
                        if (actionType == ActionType.LONG_PRESS) {
                            m_textSelectionData = createTextSelectionData(this, region);
                        } else if (actionType == ActionType.DOUBLE_TAP) {
                            if (linkType == ResourceDisplayLinkType.IMAGE) {
                                // Double tap on image should go to full screen image view
                                m_doubleTappedMediaName = action.getData();
                                m_doubleTappedMediaResourceId = m_resource.getResourceId();
                                // The start position is saved both as an object and as a string.
                                // The string is what is passed on to audio navigation or the media
                                // viewer.
                                m_position = (m_resourcePosition = region.getTextRange().getStart())
                                    .saveToString();
                                // Clearing the region skips text selection below, so a double tap
                                // on an image opens the image instead of selecting text.
                                region = null;  // Region no longer needed
                            } else if (linkType == ResourceDisplayLinkType.COMMAND) {
                                ResourcePosition position = region.getTextRange().getStart();
                                if (position != null) {
                                    m_position = position.saveToString();
                                }
                            } else {
                                // The hit was not a link, but the point may still lie on an inline
                                // image. That image is opened the same way as an IMAGE link.
                                String imageName = m_resourceDisplay.getImageNameAtPoint(resourcePoint.x, resourcePoint.y);
                                if (getWorkState().isCancelled()) {
                                    return null;
                                }

                                if (!StringUtility.isNullOrEmpty(imageName)) {
                                    m_doubleTappedMediaName = imageName;
                                    m_doubleTappedMediaResourceId =
                                        m_resource.getResourceId();
                                    m_position = (m_resourcePosition = region.getTextRange().getStart()).saveToString();
                                    region = null;  // Region no longer needed
                                }
                            }

                            // A non-null region here means no media was found, so the double tap
                            // falls back to selecting the word under the point.
                            if (region != null) {
                                m_textSelectionData = createTextSelectionData(this, region);
                            }
                        } else if (actionType == ActionType.TAP) {
                            ResourcePosition position = region.getTextRange().getStart();
                            if (position != null) {
                                m_position = position.saveToString();
                            }

                            // Tapping on a note shows its notes instead of a text selection
                            INotesVisualFilter notesVisualFilter = null;
                            // Only the first notes filter is used. If there are none, a tap never
                            // produces note data.
                            for (VisualFilter filter : m_resourceDisplay.getVisualFilters()) {
                                if (filter instanceof INotesVisualFilter) {
                                    notesVisualFilter = (INotesVisualFilter)filter;
                                    break;
                                }
                            }

                            if (notesVisualFilter != null) {
                                // A null result and an empty list are both treated as "no notes",
                                // leaving m_textSelectionData null so the tap can fall through to
                                // edge paging.
                                List<NoteInfo> matchingNoteInfos = notesVisualFilter.findCachedIntersectingNoteInfos(region.getTextRange(), true) ;
                                if (matchingNoteInfos != null && !matchingNoteInfos.isEmpty()) {
                                    m_textSelectionData = new TextSelectionData();
                                    m_textSelectionData.isTextSelection = false;
                                    m_textSelectionData.editNotes = matchingNoteInfos;
                                }
                            }
                        }

                        // This check runs for every action type, after the per-action handling. It
                        // always returns null, so onPostExecute never sees a region for an article
                        // jump.
                        if (linkType == ResourceDisplayLinkType.IMAGE_JUMP_ARTICLE) {
                            // The image links to an article, which may be in another resource
                            if (m_resource.getResourceId().equals(action.getResourceId())) {
                                // When the target is this resource it is reused as is. Only a
                                // resource opened here is assigned to a variable that finally will
                                // close.
                                resource = m_resource;
                            } else {
                                resource = LogosServices.getOpenResourceHelper().openResource(action.getResourceId(), true);
                                if (resource == null) {
                                    String normalizedResourceId = LogosServices.getLibraryCatalog()
                                        .normalizeResourceId(action.getResourceId());
                                    Log.d("ResourcePanelDisplay", "Trying with normalized resourceId: " + normalizedResourceId);
                                    // A second attempt is made with the normalized id when the raw
                                    // id fails to open. If both fail, the failure is reported
                                    // through m_failedResourceId.
                                    resource = LogosServices.getOpenResourceHelper().openResource(normalizedResourceId, true);
                                }
                            }

                            if (resource != null) {
                                m_doubleTappedMediaArticleId = action.getData();
                                m_doubleTappedMediaName = resource.loadMediaNameForArticleId(m_doubleTappedMediaArticleId,
                                    getWorkState());
                                if (getWorkState().isCancelled()) {
                                    return null;
                                }

                                m_doubleTappedMediaResourceId = resource.getResourceId();
                                ResourcePosition articleStart = resource.findDisplayArticleStartPosition(action.getData(),
                                    getWorkState());
                                // If the article start cannot be found, m_position is left unset.
                                // The media name, if loaded, still drives onPostExecute.
                                if (articleStart == null) {
                                    return null;
                                }

                                m_position = articleStart.saveToString();
                            } else {
                                // onPostExecute uses this only to show an error for ids that begin
                                // with "interactive:". Any other failure is ignored silently.
                                m_failedResourceId = action.getResourceId();
                            }

                            return null;
                        }
                    }
                }
                finally {
                    if (resource != null) {
                        resource.close();
                    }
                }

                return region;
            }

            @Override
            protected void onPostExecute(ResourceDisplayRegion region) {
                // Once the panel is closed, the result is dropped before setWorking is called, so
                // views that have been torn down are not touched.
                if (m_closed) {
                    return;
                }

                // The working flag is cleared before the cancellation check, so cancelled work
                // still ends the busy state.
                setWorking(false);

                if (getWorkState().isCancelled()) {
                    return;
                }

                ResourceDisplayLinkType linkType = ResourceDisplayLinkType.NONE;
                ResourceDisplayAction action = null;

                // Media found in the background wins over every other action and ends the handling
                // here.
                if (m_doubleTappedMediaName != null) {
                    // A detached fragment has no activity that could start the viewer, so the
                    // result is dropped.
                    if (m_panelFragment.getActivity() == null) {
                        return;
                    }

                    Log.v("ResourcePanelDisplay", "Double-tapped media name " +
                            m_doubleTappedMediaName + ", resourceId " + m_doubleTappedMediaResourceId);

                    String worksheetSectionId = null;
                    // The worksheet section only applies when the media belongs to this panel's
                    // own resource, not when it comes from a linked resource.
                    if (m_resource.getResourceId().equals(m_doubleTappedMediaResourceId)) {
                        worksheetSectionId = m_worksheetSectionId;
                    }

                    // Audio files are sent to the audio controller at the saved position. Every
                    // other media type opens the media viewer.
                    if (FileUtility.hasAudioExtension(m_doubleTappedMediaName)) {
                        MediaResourceAudioDataSource dataSource = new MediaResourceAudioDataSource(m_doubleTappedMediaResourceId);
                        MediaResourceAudioRequest request = new MediaResourceAudioRequest(m_position, true, 0, false);
                        m_audioController.requestNavigation(dataSource, request);
                    } else {
                        IViewMediaManager viewMediaManager = LogosServices.getViewMediaManager(
                                ApplicationUtility.getApplicationContext());
                        if (viewMediaManager != null) {
                            viewMediaManager.startViewMediaActivity(
                                    m_panelFragment.getActivity(),
                                    m_doubleTappedMediaResourceId,
                                    null, // LibraryResource
                                    m_doubleTappedMediaName,
                                    m_doubleTappedMediaArticleId,
                                    m_position,
                                    worksheetSectionId,
                                    m_resource.getDrmRestrictions(null));
                        }
                    }

                    return;
                }

                if (region != null) {
                    action = region.getActiveHyperlink();
                    linkType = action.getDisplayLink();
                }
                else {
                    // The id is compared without regard to case, so for example "Interactive:..."
                    // also shows the dialog.
                    if (m_failedResourceId != null &&
                        m_failedResourceId.toLowerCase().startsWith("interactive:")) {
                        new AlertDialog.Builder(m_panelParent.getActivity())
                                .setTitle(R.string.error_loading_resource_title)
                                .setMessage(R.string.error_loading_resource_interactive)
                                .setPositiveButton(R.string.ok, null)
                                .show();
                        return;
                    }
                }

                // When region is null, linkType stays NONE and action stays null. Every case below
                // must therefore allow for a null region.
                switch (actionType) {
                    case LONG_PRESS:
                        switch (linkType) {
                            case RESOURCE_JUMP_REFERENCE:
                            {
                                ResourcePanelNavigationRequest request = getRequest(action.getResourceId(), action.getData(), action.getDisplayLink());
                                m_resourcePopup.createNavigationPopupOptions(request, region);

                                // The current selection popup is closed first, so only the
                                // navigation popup for the long-pressed link is left showing.
                                closeSelectionPopup();
                                m_selectionModel.makeInteractiveSelection(region);
                                break;
                            }

                            case REFERENCE:
                            {
                                String data = action.getData();

                                IDataTypeReference refItem =
                                    LogosServices.getDataTypeManager(ApplicationUtility.getApplicationContext()).tryLoadReference(data);

                                ResourcePanelNavigationRequest request = new ResourcePanelNavigationRequest();
                                request.reference = refItem;
                                request.resource = m_resource;

                                // Only Bible references and factbook links get a popup. Other
                                // references are still selected but show no options.
                                if (refItem instanceof IBibleReference) {
                                    m_resourcePopup.createNavigationPopupOptions(request, region);
                                } else if (ResourceUrlUtility.INSTANCE.isFactbookReference(data)) {
                                    m_resourcePopup.createNavigationPopupOptionsForFactbookLink(request, region, data);
                                }

                                closeSelectionPopup();
                                m_selectionModel.makeInteractiveSelection(region);
                                break;
                            }

                            default:
                                // Long press up on word should trigger selection
                                if (!hasPendingDisplayModifyingWork()) {
                                    if (m_textSelectionData != null) {
                                        Log.d("ResourcePanelDisplay", "Long-pressed on text, " +
                                            "entering interactive selection");
                                        m_selectionModel.makeInteractiveSelection(region);
                                        if (m_selectionModel.hasSelection()) {
                                            openWordLookupFragment(region, m_textSelectionData, false);
                                        }
                                    }
                                }

                                break;

                        }   // switch (linkType)

                        break;

                    case DOUBLE_TAP:
                        if (!hasPendingDisplayModifyingWork() && m_textSelectionData != null) {
                            Log.d("ResourcePanelDisplay", "Double-tapped on text, " +
                                    "entering interactive selection");
                            m_selectionModel.makeInteractiveSelection(region);
                            if (m_selectionModel.hasSelection()) {
                                openWordLookupFragment(region, m_textSelectionData, false);
                            }
                        }

                        else {
                            Log.d("ResourcePanelDisplay", "Didn't double-tap on anything");
                        }

                        break;

                    case TAP:
                        switch (linkType) {
                            case RESOURCE_JUMP_ARTICLE:
                            case RESOURCE_JUMP_POSITION:
                            case RESOURCE_JUMP_REFERENCE:
                            case RESOURCE_JUMP_OFFSET:
                            case COMMAND:
                            case SIDEBAR:
                            case TABLE:
                            case POPUP:
                            case REFERENCE:
                            case IMAGE_JUMP_POSITION:
                            case IMAGE_JUMP_REFERENCE:
                            {
                                // A link hit should always have a bounding rect. A missing one is
                                // reported and replaced with an empty rect so that navigation
                                // still goes ahead.
                                Rect rect = null;
                                if (region != null) {
                                    rect = region.getBoundingRect();
                                }

                                if (rect == null) {
                                    // Report a warning with more data to find out whether bad data or bad code
                                    // causes this.
                                    CrashUtility.reportWarning(
                                            6, "ResourcePanelDisplay",
                                            "BugId 47224: null rect for resourceId=" + m_resource.getResourceId()
                                                    + ", linkType=" + linkType + ", actionResourceId="
                                                    + (action != null ? action.getResourceId() : "null")
                                                    + ", data=" + (action != null ? action.getData() : "null")
                                    );

                                    rect = new Rect();
                                }

                                Rect screenRect = new Rect(rect);
                                // The rect is moved from resource coordinates into panel
                                // coordinates. For example, a rect at (10,20) with a resourceRect
                                // origin of (5,100) becomes (15,120).
                                screenRect.offset(resourceRect.left, resourceRect.top);

                                if (region != null) {
                                    onResourceLinkClicked(region, screenRect, m_position);
                                }

                                else {
                                    Log.w("ResourcePanelDisplay",
                                            "ResourceDisplayRegion for link clicked was null");
                                }

                                break;
                            }

                            case EXPAND_COLLAPSE:
                                // Redrawing the display is what applies the expand or collapse at
                                // the tapped region.
                                startDrawing();   // This handles the expanding

                                break;

                            default:
                                // No link was hit; if the right or left edge of the display was tapped,
                                // move on to the next or previous screen.

                                if (m_textSelectionData != null) {
                                    if (!hasPendingDisplayModifyingWork()) {
                                        Log.d("ResourcePanelDisplay",
                                                "Tapped on highlight, showing selection action menu");
                                        openWordLookupFragment(region, m_textSelectionData, true);
                                    }

                                    break;
                                }

                                // A tap that only dismissed a popup or a selection handle must not
                                // also page or toggle the control bars.
                                if (clearedPopupOrSelectionOnLastDown) {
                                    break;
                                }

                                // Edge paging is turned off in the scrolling read view, where
                                // every non-link tap toggles the control bars instead.
                                boolean rightEdgeCondition = isRightEdge(
                                    flipperPoint.x, flipperPoint.y,
                                    flipperRect.width(), flipperRect.height()) && !m_settingsModel.getIsScrollingReadView();

                                if (rightEdgeCondition) {
                                    Log.d("ResourcePanelDisplay", "Tapped at right edge, so paging forward");
                                    // If right to left, always go back, otherwise always go forward
                                    if (m_resource.isRightToLeft()) {
                                        startNavigatingToPrevious(
                                                m_panelHistoryManager.getNextNavigationId());
                                    } else {
                                        startNavigatingToNext(
                                                m_panelHistoryManager.getNextNavigationId());
                                    }
                                    break;
                                }

                                if (!isLeftEdge(flipperPoint.x, flipperPoint.y,
                                        flipperRect.width(), flipperRect.height()) ||
                                        m_settingsModel.getIsScrollingReadView()) {
                                    Log.d("ResourcePanelDisplay",
                                            "Didn't tap on anything so toggle control bars");

                                    WorkspaceControlServiceBase workspaceControlService =
                                            WorkspaceControlServiceBase.get(m_resourceContainerView.getContext());

                                    if (workspaceControlService != null) {
                                        workspaceControlService.sendSingleTap();
                                    }
                                }

                                else {
                                    // Else left edge of page was tapped, so go to previous screen
                                    // If right to left, always go forward, otherwise always go back
                                    Log.d("ResourcePanelDisplay", "Tapped at left edge, so paging backward");

                                    if (m_resource.isRightToLeft()) {
                                        startNavigatingToNext(
                                                m_panelHistoryManager.getNextNavigationId());
                                    } else {
                                        startNavigatingToPrevious(
                                                m_panelHistoryManager.getNextNavigationId());
                                    }
                                }

                                break;

                        }  // switch (linkType)

                        break;

                }  // switch (actionType)
            }  // onPostExecute
        };  // new EnumAsyncWorkUnit<ResourceDisplayRegion, ReadAsyncWorkKind>
    }

    /**
     * Creates selection data for the hit region, with the notes that intersect it, or null if the region has no text.
     */
    private TextSelectionData createTextSelectionData(AsyncWorkUnit<?> work, final ResourceDisplayRegion region) {
        // The result is null when the region has no text range or no rects. Callers treat null as
        // "nothing to select".
        TextSelectionData textSelectionData = null;

        INotesVisualFilter notesVisualFilter = null;

        if ((region != null) && (region.getTextRange() != null) && (region.getRects() != null) && (region.getRects().length != 0)) {
            textSelectionData = new TextSelectionData();

            for (VisualFilter filter : m_resourceDisplay.getVisualFilters()) {
                if (filter instanceof INotesVisualFilter) {
                    notesVisualFilter = (INotesVisualFilter)filter;
                    break;
                }
            }
            if (notesVisualFilter != null) {
                // Intersecting notes are looked up with false here, while the tap path passes
                // true. The flag differs between the two lookups.
                textSelectionData.editNotes =
                    notesVisualFilter.findCachedIntersectingNoteInfos(region.getTextRange(), false);
            }
        }

        return textSelectionData;
    }

    // ----------------------------------
    // Instance methods

    /**
     * Called when we need to programmatically set selection
     */
    public void setSelectedTextRange(final ResourceTextRange textRange) {
        run(new EnumAsyncWorkUnit<ResourceDisplayRegion, ReadAsyncWorkKind>(ReadAsyncWorkKind.UpdateSelection) {
            @Override
            protected void onPreExecute() {
                setWorking(true);
            }

            @Override
            protected ResourceDisplayRegion doInBackground() {
                // The region is fetched under the same per-resource lock as the hit test.
                try (CloseableLock lock = SinaiLock.INSTANCE.lock(m_resource.getResourceId())) {
                    return m_resourceDisplay.getRegionAtRange(textRange);
                }
            }

            @Override
            protected void onPostExecute(final ResourceDisplayRegion regionToSelect) {
                // Unlike the hit-test work, this does not check m_closed or cancellation before it
                // changes the selection.
                setWorking(false);
                closeSelectionPopup();
                m_selectionModel.makeInteractiveSelection(regionToSelect);
                m_selectionModel.createAndShowSelectionActionMenu();
            }
        });
    }
}
