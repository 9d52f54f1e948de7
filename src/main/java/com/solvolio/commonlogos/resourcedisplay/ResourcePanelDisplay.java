/*
 * Displays one resource in a reading panel by wrapping a native ResourceDisplay and the page views
 * held in a ViewFlipper. The constructor builds the views, popups and listeners. The first size
 * change of the active page view starts an Initialize work unit, and its result sets up the
 * display, the settings listeners and the touch chain, then queues the first navigation. Each
 * draw, navigation, hit test, selection update and content fetch is an EnumAsyncWorkUnit passed
 * through run(), which cancels conflicting kinds before submitting it to m_runner, and the
 * background steps lock the resource through SinaiLock. Navigation results feed m_positionData,
 * the visible milestones, the header, history, read-along audio and the parent; close() cancels
 * the work, shuts the runner down and releases the views.
 */
package com.solvolio.commonlogos.resourcedisplay;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import com.google.common.base.Objects;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.common.collect.Range;
import com.solvolio.architecture.CloseableLock;
import com.solvolio.architecture.SinaiLock;
import com.solvolio.architecture.UIContextHolder;
import com.solvolio.commonlogos.ArticleResourceLocation;
import com.solvolio.commonlogos.EnumAsyncWorkUnit;
import com.solvolio.commonlogos.FeatureLocation;
import com.solvolio.commonlogos.HeaderFooterOptions;
import com.solvolio.commonlogos.HeadwordResourceLocation;
import com.solvolio.commonlogos.HistoryOptions;
import com.solvolio.commonlogos.ISharedProductConfiguration;
import com.solvolio.commonlogos.IUserInputsModel;
import com.solvolio.commonlogos.IViewMediaManager;
import com.solvolio.commonlogos.IndexedOffsetResourceLocation;
import com.solvolio.commonlogos.LoadedPositionResourceLocation;
import com.solvolio.commonlogos.LogosServices;
import com.solvolio.commonlogos.LogosUriUtility;
import com.solvolio.commonlogos.NavigationSource;
import com.solvolio.commonlogos.OpenLocation;
import com.solvolio.commonlogos.PaneLinkOptions;
import com.solvolio.commonlogos.ReadingPaneLocation;
import com.solvolio.commonlogos.ReadingPanelBackHistoryManager;
import com.solvolio.commonlogos.ReferenceFeatureLocation;
import com.solvolio.commonlogos.RelativePositionResourceLocation;
import com.solvolio.commonlogos.ResourceLocationRequirement;
import com.solvolio.commonlogos.ResourcePopup;
import com.solvolio.commonlogos.ResourcePositionResourceLocation;
import com.solvolio.commonlogos.ResourceRichTextUtility;
import com.solvolio.commonlogos.ResourceView;
import com.solvolio.commonlogos.SavedPositionsManager;
import com.solvolio.commonlogos.SelectionActionItem;
import com.solvolio.commonlogos.SelectionActionPopup;
import com.solvolio.commonlogos.SelectionDrawingInfo;
import com.solvolio.commonlogos.SelectionKind;
import com.solvolio.commonlogos.SettingsModel;
import com.solvolio.commonlogos.TextSelectionActionItem;
import com.solvolio.commonlogos.VisualCue;
import com.solvolio.commonlogos.VisualFilterManager;
import com.solvolio.commonlogos.audio.AudioMark;
import com.solvolio.commonlogos.audio.AudioMarkListener;
import com.solvolio.commonlogos.audio.IAudioController;
import com.solvolio.commonlogos.audio.IReadAlongResourceManager;
import com.solvolio.commonlogos.audio.MediaResourceAudioDataSource;
import com.solvolio.commonlogos.audio.MediaResourceAudioRequest;
import com.solvolio.commonlogos.audio.SingleTrackAudioDataSource;
import com.solvolio.commonlogos.audio.SingleTrackAudioRequest;
import com.solvolio.commonlogos.communitynotes.CommunityNoteEmbeddedResourceDisplayUri;
import com.solvolio.commonlogos.communitynotes.CommunityNotesVisualFilter;
import com.solvolio.commonlogos.documents.IPopupNote;
import com.solvolio.commonlogos.notes.NoteEmbeddedResourceDisplayUri;
import com.solvolio.commonlogos.reading.ReadingFragmentInterface;
import com.solvolio.commonlogos.reading.ReadingPanelHistoryItem;
import com.solvolio.commonlogos.reading.ReadingPanelNavigationArguments;
import com.solvolio.commonlogos.resourcedisplay.SelectionModel.TextSelectionData;
import com.solvolio.commonlogos.search.ReferenceRange;
import com.solvolio.commonlogos.search.SearchFeatureArguments;
import com.solvolio.commonlogos.view.Flinger;
import com.solvolio.commonlogos.visualcopy.VisualCopyFeatureArguments;
import com.solvolio.datatypes.CommonDataTypes;
import com.solvolio.datatypes.DataTypeUtility;
import com.solvolio.datatypes.IBibleReference;
import com.solvolio.datatypes.IDataTypeManager;
import com.solvolio.datatypes.IDataTypeReference;
import com.solvolio.datatypes.IPageReference;
import com.solvolio.digitallibrary.CommonResourceType;
import com.solvolio.digitallibrary.ContextualizedRange;
import com.solvolio.digitallibrary.DisplayDirection;
import com.solvolio.digitallibrary.FontManager;
import com.solvolio.digitallibrary.ILibraryCatalog;
import com.solvolio.digitallibrary.IPreferencesManager;
import com.solvolio.digitallibrary.IResourceInfo;
import com.solvolio.digitallibrary.InlineSearchDisplayData;
import com.solvolio.digitallibrary.KeyLinkError;
import com.solvolio.digitallibrary.KeyLinkManager;
import com.solvolio.digitallibrary.KeyLinkRequest;
import com.solvolio.digitallibrary.KeyLinkResult;
import com.solvolio.digitallibrary.LicenseManager;
import com.solvolio.digitallibrary.LogosResource;
import com.solvolio.digitallibrary.LogosResourcePosition;
import com.solvolio.digitallibrary.LogosResourceTextRange;
import com.solvolio.digitallibrary.MacroListener;
import com.solvolio.digitallibrary.Milestone;
import com.solvolio.digitallibrary.PaddingVisualFilter;
import com.solvolio.digitallibrary.ReadingPlanEmbeddedResourceDisplayUri;
import com.solvolio.digitallibrary.ReadingPlanVisualFilter;
import com.solvolio.digitallibrary.Resource;
import com.solvolio.digitallibrary.ResourceDisplay;
import com.solvolio.digitallibrary.ResourceDisplayAction;
import com.solvolio.digitallibrary.ResourceDisplayLinkType;
import com.solvolio.digitallibrary.ResourceDisplayRegion;
import com.solvolio.digitallibrary.ResourceDisplayRenderer;
import com.solvolio.digitallibrary.ResourceDisplaySettings;
import com.solvolio.digitallibrary.ResourceError;
import com.solvolio.digitallibrary.ResourceField;
import com.solvolio.digitallibrary.ResourceFieldSet;
import com.solvolio.digitallibrary.ResourceManager;
import com.solvolio.digitallibrary.ResourcePosition;
import com.solvolio.digitallibrary.ResourcePositionLoadException;
import com.solvolio.digitallibrary.ResourcePreferences;
import com.solvolio.digitallibrary.ResourceRelativePositionIndex;
import com.solvolio.digitallibrary.ResourceTextRange;
import com.solvolio.digitallibrary.ResourceUrlUtility;
import com.solvolio.digitallibrary.ResourceUtility;
import com.solvolio.digitallibrary.SharedResourceDisplayTrackerUtility;
import com.solvolio.digitallibrary.VerseMapData;
import com.solvolio.digitallibrary.resourceviewtracking.ITrackedSegmentFilter;
import com.solvolio.digitallibrary.resourceviewtracking.TrackedSegmentInfo;
import com.solvolio.digitallibrary.visualmarkup.UserVisualFilter;
import com.solvolio.digitallibrary.visualmarkup.VisualFilter;
import com.solvolio.digitallibrary.visualmarkup.inlinesearch.InlineSearchMatchVisualFilter;
import com.solvolio.digitallibrary.visualmarkup.notes.INotesVisualFilter;
import com.solvolio.documents.contracts.notes.NoteInfo;
import com.solvolio.richtext.RichTextElement;
import com.solvolio.richtext.RichTextInterlinearRun;
import com.solvolio.richtext.filters.RichTextInterlinearTopLineFilter;
import com.solvolio.sharedresourcedisplay.R;
import com.solvolio.utility.FileUtility;
import com.solvolio.utility.FontUtility;
import com.solvolio.utility.LogosUri;
import com.solvolio.utility.OurFunction;
import com.solvolio.utility.RunnableOfT;
import com.solvolio.utility.StringUtility;
import com.solvolio.utility.WorkState;
import com.solvolio.utility.android.ApplicationUtility;
import com.solvolio.utility.android.AsyncWorkUnit;
import com.solvolio.utility.android.ClipboardUtility;
import com.solvolio.utility.android.CrashUtility;
import com.solvolio.utility.android.DispatcherCaller;
import com.solvolio.utility.android.IntentUtility;
import com.solvolio.utility.android.LengthUtility;
import com.solvolio.utility.android.OurAsyncTask;
import com.solvolio.utility.android.QueuedAsyncTaskRunner;
import com.solvolio.utility.android.RichText;
import com.solvolio.utility.android.RichTextToPlainTextSettings;
import com.solvolio.utility.android.StandardWorkState;
import com.solvolio.utility.android.WindowUtility;
import com.solvolio.workspace.WorkspaceControlServiceBase;
import lombok.SneakyThrows;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A UI object that can be used to display a resource in the Logos app.
 *
 * Wrapper for the native resource display object. An instance displays a single
 * resource for its whole lifetime.
 *
 * Displays one Resource inside a reading panel. Page headers, the busy indicator, read-along audio
 * sync and history entries are all driven from the navigation completion path.
 *
 * This class isn't designed to be subclassed.
 *
 * Owns the reading panel's selection actions (copy, lookup, note, highlight, clipping, search,
 * visual copy, share, typo report); all work that touches the resource runs as async units, and
 * each result handler returns early once m_closed is set, because the panel may be closed before
 * background work finishes.
 */
public final class ResourcePanelDisplay implements Closeable {
    /**
     * Set by setFailedResourceDisplay and cleared by resetFailedResourceDisplay. While it is set,
     * drawing, navigation and the selection menu return early and reloadDisplayContent throws, so
     * a new entry point that touches the native display should check it as well.
     */
    private boolean m_failedDisplay = false;

    //refers to this instance being actually closed--implying no more outstanding async work
    private boolean m_closed = false;

    //indicates if this instance has been closed/will be closed soon,
    //and so refrain from further drawing/async work requests
    private boolean m_closing = false;

    /**
     * The container passed to the constructor. read_resource_view is inflated into it, its context
     * feeds the touch listeners and the workspace control service, and releaseActivityViews
     * empties it and sets it to null.
     */
    private ViewGroup m_resourceContainerView;

    /**
     * Holds one page view in scrolling mode and two in paginated mode (see
     * updateFlipperViewChildren). In paginated mode a page turn renders into the child that isn't
     * shown, and flipPage then animates to it. It is null after close.
     */
    private ViewFlipper m_flipperView;

    /**
     * Shown in place of the flipper by setFailedResourceDisplay and hidden again by
     * resetFailedResourceDisplay.
     */
    private View m_errorView;

    private TextView m_errorMessage;

    /**
     * Its tag holds the ResourceError from the last failure, which OnRetryButtonListener reads to
     * choose the retry path.
     */
    private Button m_retryButton;

    /**
     * Non-null only in paginated mode, where attachTouchListeners creates it. Navigation feeds
     * each scrolled distance back through additionalScroll, and the reference is dropped whenever
     * the listener chain is rebuilt.
     */
    private ScrollingOnTouchListener m_scrollingOnTouchListener;

    /**
     * Null until the Initialize unit's onPostExecute sets it; it is closed from the runner's
     * shutdown listener, after queued work has stopped using it.
     */
    private ResourceDisplay m_resourceDisplay;

    private ResourcePanelDisplayInlineListener m_inlineListener;

    /**
     * Non-null while a license refresh is running, so repeated ACCESS_DENIED retries don't start a
     * second one; UpdateLicensesTask clears it when it finishes.
     */
    private UpdateLicensesTask m_updateLicensesTask;

    /**
     * The provider currently installed on the page views: null in paginated mode and
     * m_indexedLengthScrollProvider in scrolling mode. Draws and navigations push the visible
     * indexed window into it.
     */
    private IndexedLengthScrollProvider m_scrollProvider;

    /**
     * Built once from the scrollable content range when initialization succeeds;
     * attachTouchListeners installs it whenever scrolling mode is active.
     */
    private IndexedLengthScrollProvider m_indexedLengthScrollProvider;

    /**
     * Filled only when the resource is a LogosResource and stays null otherwise; it is handed to
     * every UserVisualFilterModel that reloadUserVisualFilters creates.
     */
    private EnumSet<ResourceDisplaySettings.DisplayFeature> m_displayFeatures;

    /**
     * Becomes true when a navigation that yields a known position completes. Until then,
     * navigation takes the fallback chain in navigateToBestInitialLocation, gestures are ignored,
     * and neither paging nor scrolling is allowed.
     */
    private boolean m_hasNavigatedToInitialPosition;

    /** Whether content work is currently in progress. */
    private boolean m_contentWorking;

    /**
     * True only while working and the current unit asked for a visible indicator; exposed through
     * isContentWorkingIndicatorNeeded.
     */
    private boolean m_contentShowWorkingIndicator;

    /**
     * Reset to false whenever the working state flips; while true, a finished page-turn navigation
     * skips the flipper animation.
     */
    private boolean m_activityChangedWhileContentWorking;

    /**
     * Non-null once the verse map and relative position load has started, so the load runs at most
     * once per instance.
     */
    private VerseMapDataLoadTask m_verseMapDataAsyncLoader;

    // constructor args
    private final ReadingPanelBackHistoryManager m_panelHistoryManager;

    private final SettingsModel m_settingsModel;

    /**
     * Snapshot of the position and visible indexed range from the last draw or navigation. It is
     * null before the first one and is read by the audio listener, the save-position caller,
     * history and tracking.
     */
    private ResourcePositionData m_positionData;

    /**
     * Scroll distance carried into the next scroll request; navigation's onPostExecute resets it
     * to zero.
     */
    private float m_accumulatedScrollAmount;

    /**
     * Set when a navigation starts while read-along audio is connected, so marks arriving
     * mid-navigation don't move the page; completeNavigation uses it to resync audio and then
     * clears it.
     */
    private boolean m_ignoreAudioMarks = false;

    /**
     * Shows a cue at the navigated position when a request asks for one; it is created in
     * attachActivityViews and finished in releaseActivityViews.
     */
    private VisualCue m_visualCue;

    /**
     * Makes the first successful initial navigation load user visual filters exactly once, through
     * ensureUserVisualFiltersLoaded.
     */
    private boolean m_didLoadVisualFilters;

    // loaded by VerseMapDataLoadTask
    private VerseMapData m_verseMapData;

    /**
     * Written from VerseMapDataLoadTask's background thread; it is null until that load finishes
     * or if the resource has no index.
     */
    private ResourceRelativePositionIndex m_relativePositionIndex;

    private String m_resourceTitle;

    /**
     * Current inline search data. hasInlineFilterData treats it as active only when it has at
     * least one contextualized range, and only the first range drives the audio stop and the
     * inline position.
     */
    private InlineSearchDisplayData m_inlineSearchDisplayData;

    /**
     * A translation id requested before initialization finished; it is applied and cleared in the
     * Initialize onPostExecute.
     */
    private String m_dynamicTranslationResourceId;

    /**
     * Completion of an intermediate scroll navigation, deferred until the scroll finishes;
     * completeScroll's Update unit runs it, and a new navigation result or a switch to paginated
     * mode clears it.
     */
    private Runnable m_completeLastNavigationCallback;

    private IAudioController m_audioController;

    /**
     * Set in initialization for this resource and version; updateTrackedPosition marks the visible
     * indexed segment as read in it.
     */
    private ITrackedSegmentFilter m_trackedSegmentFilter;

    private InlineSearchMatchVisualFilter m_inlineSearchMatchVisualFilter;

    private String m_abbreviatedTitle;

    /**
     * Page text for the footer, also the second choice for getHistoryTitle; set only when the
     * resource has page milestones.
     */
    private String m_headerPageText;

    /**
     * Bible range text or article title from updateHeader, shown as the panel subtitle and
     * preferred by getHistoryTitle.
     */
    private String m_headerMilestoneText;

    /**
     * Milestone data types loaded in the constructor's background task; null until then, which
     * getMilestoneDataTypes turns into an empty list.
     */
    private List<String> m_milestoneDataTypes;

    /**
     * Changed only through setHasPageMilestones, which refreshes footer visibility when the value
     * changes.
     */
    private boolean m_hasPageMilestones;

    private boolean m_hasBibleMilestones;

    private boolean m_hasVersifiedMilestones;

    //indicates the renderer is no longer null
    private boolean m_hasRenderer = false;

    //indicates the render has been initialized
    private boolean m_initializedRenderer = false;

    /**
     * Set as soon as initialization is requested, so a later size change redraws or waits instead
     * of initializing again.
     */
    private boolean m_startedInitializingResourceDisplay;

    /**
     * Set once a display was created; navigation, margin updates and reloads require it, and
     * setDynamicTranslationResource uses it to pick its path.
     */
    private boolean m_finishedInitializingResourceDisplay;

    /**
     * Contents position loaded during initialization; it is the last fallback for initial
     * navigation and the lower bound that stops backward paging.
     */
    private ResourcePosition m_resourceStartPosition;

    private LayoutInflater m_layoutInflater;

    /**
     * Reacts to app-level settings once initialization has registered it; close() unregisters it.
     */
    private final SettingsModel.OnAppSettingsChangedListener m_appSettingsChangedListener = new SettingsModel.OnAppSettingsChangedListener() {
        @Override
        public void onAppSettingsChanged(String settingName) {
            // startUpdatingMargins does nothing before initialization finishes, while
            // adjustResourcePageViews applies the new side padding to the page views right away.
            if ("MARGIN_TYPES".equals(settingName)) {
                startUpdatingMargins();
                adjustResourcePageViews();
            } else if ("SWIPE_TO_HIGHLIGHT".equals(settingName)) {
                // enable/disable swipe to highlight
                if (m_flipperView != null) {
                    // Rebuilding the chain adds or drops the TouchDragHighlightOnTouchListener to
                    // match the current setting.
                    detachTouchListeners();
                    attachTouchListeners();
                }
            }
        }
    };

    /**
     * Listener given to each UserVisualFilterModel; a content change refreshes the display, while
     * a settings change recomputes only that model's filter.
     */
    private final UserVisualFilterModel.UserVisualFilterChangeListener m_userVisualFiltersChanged = new UserVisualFilterModel.UserVisualFilterChangeListener() {
        @Override
        public void onVisualFilterContentChanged() {
            if (m_closed) {
                return;
            }

            Log.d("ResourcePanelDisplay", "onVisualFilterContentChanged");
            // Reload the current content because the user changed content filters.
            reloadDisplayContent(false);

        }

        @Override
        public void onUserVisualFilterSettingsChanged(UserVisualFilterModel model) {
            if (m_closed) {
                return;
            }

            Log.d("ResourcePanelDisplay", "onUserVisualFilterSettingsChanged");
            // The user visual filter settings have changed.
            updateUserVisualFilter(model);
        }
    };

    /**
     * Turns scroll distances from gestures, the scrolling gesture callback and custom scroll
     * providers into scroll navigations. Only the vertical offset is used.
     */
    private final Flinger.OnScrollByCallback m_navigateByScrollOffset = new Flinger.OnScrollByCallback() {
        @Override
        public void scrollBy(int offsetX, int offsetY, boolean isFirst, boolean isFractional) {
            if (m_closed) {
                return;
            }

            Log.d("ResourcePanelDisplay", "m_navigateByScrollOffset.ScrollBy " + offsetY + "px");

            startNavigatingByScrolling(m_panelHistoryManager.getNextNavigationId(), offsetY, isFirst, isFractional);
        }

        // Ends a drag by sending a zero-distance final scroll, then submits an Update unit after
        // it whose onPreExecute runs the deferred completion of the last intermediate scroll
        // navigation.
        @Override
        public void completeScroll() {
            if (m_closed) {
                return;
            }

            // finish the scroll with a zero distance
            startNavigatingByScrolling(m_panelHistoryManager.getNextNavigationId(), 0, false, false);

            // refresh the visible milestones if they are stale
            m_resourceDisplay.updateVisibleMilestonesIfStale();

            // now update content
            ResourcePanelDisplay.this.run(new EnumAsyncWorkUnit<Void, ReadAsyncWorkKind>(ReadAsyncWorkKind.Update) {
                @Override
                protected void onPreExecute() {
                    if (m_closed) {
                        return;
                    }

                    // complete the last navigation, if any
                    if (m_completeLastNavigationCallback != null) {
                        m_completeLastNavigationCallback.run();
                        m_completeLastNavigationCallback = null;
                    }
                }

                // No background work; the unit exists so the deferred completion runs through the
                // same runner as the navigation it follows.
                @Override
                protected Void doInBackground() {
                    return null;
                }
            });


        }
    };

    /**
     * Keeps the page in step with read-along audio: it moves the audio title to the current Bible
     * milestone and scrolls or flips when a mark lands out of view.
     */
    private final AudioMarkListener m_audioMarkListener = new AudioMarkListener() {

        // Last milestone whose reference title was sent to the audio controller, used to send a
        // title only when the milestone changes.
        private Milestone m_currentMilestone;

        @Override
        public String getSurfaceResourceId() {
            return m_resource.getResourceId();
        }

        @Override
        public void onAudioMarkReached(AudioMark previousAudioMark, AudioMark audioMark) {

            // Marks are dropped while a user navigation is in progress and before any position is
            // known.
            if (m_ignoreAudioMarks || m_positionData == null) {
                return;
            }

            // Example: an indexed offset of 1000 and a length of 400 give a visible range of
            // 1000–1400. With the bars at 0.2 of the screen height, 80 is obscured and the
            // adjusted end is 1320, so a mark at 1350 is on screen but counts as hidden and forces
            // a scroll.
            int visibleStart = m_positionData.getIndexedOffset();
            int visibleEnd = visibleStart + m_positionData.getIndexedLength();

            // subtract the height of the audio controls from the bottom of the visible range
            float fractionOfHeightObscured = Math.min(getAudioControlFractionOfHeight(), 0.5f);
            // The fraction is capped at 0.5, so at most half of the visible length is treated as
            // hidden behind the controls.
            int obscuredOffsetLength = (int) (m_positionData.getIndexedLength() * fractionOfHeightObscured);
            int adjustedVisibleEnd = visibleEnd - obscuredOffsetLength;

            // Milestone marks always lead to navigation in the code below, even when already
            // visible, unless inline search has ended the audio.
            boolean isParagraphMark = audioMark.markTypes.contains(AudioMark.AudioMarkType.MILESTONE);

            // isCurrentlyVisibile tests the full visible range, isVisible the range minus the part
            // hidden by controls, and isPreviouslyVisible tests the previous mark against the full
            // range.
            boolean isCurrentlyVisibile = visibleStart <= audioMark.offset && visibleEnd >= audioMark.offset;
            boolean isVisible = visibleStart  <= audioMark.offset && adjustedVisibleEnd >= audioMark.offset;
            boolean isPreviouslyVisible = false;
            if (previousAudioMark != null) {
                isPreviouslyVisible = visibleStart <= previousAudioMark.offset && visibleEnd >= previousAudioMark.offset;
            }

            // the last visible milestone at or before the audio mark
            Milestone newCurrentMilestone = getCurrentMilestone(getVisibleMilestones(), audioMark.offset);

            boolean didNavigateToMilestone = false;

            // set when the audio mark has reached the end of the inline search range
            boolean withinOrBeforeInlineSearchRange = false;
            // With inline search, audio stops once a mark reaches or passes the end of the first
            // search range. Example: a range ending at 5000 stops on a mark at 5000 or later.
            if (hasInlineFilterData()) {
                ContextualizedRange contextualizedRange = m_inlineSearchDisplayData.getContextualizedRanges().get(0);
                int offsetOfEndOfSearchRange = contextualizedRange.getTextRange().getEnd().getIndexedOffset();

                int currentOffsetMark = audioMark.offset;
                withinOrBeforeInlineSearchRange = offsetOfEndOfSearchRange <= currentOffsetMark;
            }

            if (withinOrBeforeInlineSearchRange) {
                // stop Audio:
                m_audioController.broadcastAudioFinished();
            }

            // The milestone position is read under the resource lock, as the other native position
            // calls in this file are.
            try (CloseableLock lock = SinaiLock.INSTANCE.lock(m_resource.getResourceId())) {

                // A milestone counts as new only when its indexed offset differs from the one last
                // titled, so repeated marks inside one verse send no title.
                if (!withinOrBeforeInlineSearchRange && newCurrentMilestone != null && (m_currentMilestone == null || m_currentMilestone.position.getIndexedOffset() != newCurrentMilestone.position.getIndexedOffset())) {
                    didNavigateToMilestone = true;
                }
            } catch (ResourcePositionLoadException e) {
                // If the offsets can't be loaded, any found milestone is treated as new, so the
                // title may be resent.
                Log.w("ResourcePanelDisplay", e);

                if (newCurrentMilestone != null) {
                    didNavigateToMilestone = true;
                }
            }

            // Only milestones currently on screen, and only Bible references, update the audio
            // title.
            if (didNavigateToMilestone && null != newCurrentMilestone && isCurrentlyVisibile) {
                // update the current milestone and the audio title
                m_currentMilestone = newCurrentMilestone;

                IDataTypeReference reference = m_currentMilestone.reference;
                if (reference instanceof IBibleReference) {
                    // reference name
                    String referenceNameMedium = reference.renderCurrentLocalePlainTextMedium();
                    String referenceNameLong = m_currentMilestone.reference.renderCurrentLocalePlainText();
                    m_audioController.broadcastOverrideTitle(referenceNameMedium, referenceNameLong);
                }
            }

            // scroll on paragraph marks or when the mark is hidden by the audio controls
            if (isParagraphMark || !isVisible) {

                // Page choice: in paginated mode, a previous mark on screen with the current one
                // off screen flips forward; in scrolling mode, or when the mark is off screen, it
                // navigates to the mark's offset; otherwise nothing happens.
                if (!withinOrBeforeInlineSearchRange) {
                    // Read-along navigations are excluded from history and link panes only once
                    // they have navigated.
                    ReadingPanelNavigationArguments navigationArguments =
                            new ReadingPanelNavigationArguments(m_panelHistoryManager.getNextNavigationId(), NavigationSource.READ_A_LONG, PaneLinkOptions.LINK_ON_NAVIGATED, HistoryOptions.EXCLUDE);

                    ResourceNavigationRequest request;

                    if (!m_settingsModel.getIsScrollingReadView() && isPreviouslyVisible && !isCurrentlyVisibile) {
                        // if the previous mark was visible but not the current mark, then flip forward
                        request = new ResourceNavigationRequest(navigationArguments, DisplayDirection.FORWARD);
                    } else if (m_settingsModel.getIsScrollingReadView() || !isCurrentlyVisibile) {
                        // otherwize scroll
                        IndexedOffsetResourceLocation displayLocation = new IndexedOffsetResourceLocation(m_resource.getResourceId(), audioMark.offset);
                        request = new ResourceNavigationRequest(navigationArguments, displayLocation, ResourceLocationRequirement.REQUIRED);
                    } else {
                        // current location is visible
                        request = null;
                    }

                    // doStartNavigating is called directly instead of startNavigating, so
                    // m_ignoreAudioMarks isn't set by audio's own navigation.
                    if (request != null) {
                        doStartNavigating(request, null);
                    }

                }

            }
        }

        /**
         * @return the last milestone in the list whose position is at or before the provided offset.
         */
        private Milestone getCurrentMilestone(List<Milestone> visibleMilestones, int audioMarkOffset) {

            // Reversed on a copy so the shared milestone list isn't reordered; scanning from the
            // end finds the last milestone at or before the mark.
            ArrayList<Milestone> milestones = new ArrayList<Milestone>(visibleMilestones);
            // process in reverse order
            Collections.reverse(milestones);
            for (Milestone milestone : milestones) {
                // Each milestone is locked and checked on its own; one whose position fails to
                // load is skipped and the scan continues.
                try (CloseableLock lock = SinaiLock.INSTANCE.lock(m_resource.getResourceId())) {
                    if (milestone != null && milestone.position.getIndexedOffset() <= audioMarkOffset) {
                        return milestone;
                    }
                } catch (ResourcePositionLoadException e) {
                    Log.w("ResourcePanelDisplay", e);
                }
            }

            // Null when every visible milestone lies after the mark or the list is empty.
            return null;
        }
    };

    /**
     * Width of the tap zones for page turns: 60 dp in pixels. At a density of 2 that is 120 px, so
     * on a 1080 px flipper taps at x ≤ 120 or x ≥ 960 count as edges.
     */
    private final double m_edgeDelta = LengthUtility.scaleDipToPx(60);

    private final Resource m_resource;

    /**
     * Captures each bracketed tag of an MCIWindow command, one per find().
     */
    private static final Pattern MCIWINDOW_PATTERN = Pattern.compile(".*?(\\[.*?\\])", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    /**
     * Matches a whole GoToURL("…") command and captures the text between the quotes as group 1.
     */
    private static final Pattern GO_TO_URL_PATTERN = Pattern.compile("^(?:GoToURL\\(\\\")(.*)(?:\\\"\\))$");

    /**
     * Settings whose successful refresh needs a redraw; a refresh that reports no change draws
     * nothing.
     */
    private static final EnumSet<ResourceDisplaySettings.DigitalLibrarySettings> SETTING_REQUIRES_REFRESH = EnumSet.of(
            ResourceDisplaySettings.DigitalLibrarySettings.READING_COLUMNS,
            ResourceDisplaySettings.DigitalLibrarySettings.SCALING_FACTOR_2,
            ResourceDisplaySettings.DigitalLibrarySettings.SCROLLING_READ_VIEW,
            ResourceDisplaySettings.DigitalLibrarySettings.WORDS_OF_CHRIST_RED,
            ResourceDisplaySettings.DigitalLibrarySettings.INLINE_FOOTNOTES,
            ResourceDisplaySettings.DigitalLibrarySettings.LINE_SPACING_2);

    /**
     * Registered after initialization; each changed setting becomes an Update unit through
     * startChangingSetting.
     */
    private final ResourceDisplaySettings.OnDigitalLibrarySettingChanged m_onDigitalLibrarySettingChanged =
            new ResourceDisplaySettings.OnDigitalLibrarySettingChanged() {
                @Override
                public void settingChanged(ResourceDisplaySettings.DigitalLibrarySettings setting) {
                    startChangingSetting(setting);
                }
            };

    private final Context m_applicationContext;

    private final IResourcePanelDisplayFragment m_panelFragment;

  /** The parent container for this instance. */
    private final IResourcePanelDisplayParent m_panelParent;

    private final IPreferencesManager m_preferencesManager;

    private final ISharedProductConfiguration m_productConfiguration;

    private ResourcePanelDisplayLinkListener m_linkListener;

    private ResourceNavigationRequest m_initialRequest;

    private List<FeatureLocation> m_defaultLocations;

    private HeaderFooterOptions m_headerFooterOptions;

    private List<Milestone> m_visibleMilestones;

    /**
     * The bridge that SelectionModel calls for geometry, work scheduling and menu contents; all
     * its async work goes through this panel's runner and its kinds.
     */
    private final SelectionModel.SelectionActionImpl m_selectionActionImpl =
        new SelectionModel.SelectionActionImpl()
        {
            @Override
            public void clear()
            {
                // Cancels both running and pending selection work so stale results can't redraw a
                // cleared selection.
                EnumAsyncWorkUnit.cancelWork(
                    m_runner,
                    EnumSet.of(
                        ReadAsyncWorkKind.UpdateSelection,
                        ReadAsyncWorkKind.UpdateSelectionActionMenu));
            }

            @Override
            public Point getResourcePoint(MotionEvent event)
            {
                return ResourcePanelDisplay.this.getResourcePoint(event);
            }

            @Override
            public void interceptTouchEvents(boolean disallowIntercept)
            {
                // Passing true stops parent views from taking the gesture while selection handles
                // are dragged.
                getFlipperView().requestDisallowInterceptTouchEvent(disallowIntercept);
            }

            @Override
            public ResourceDisplayRenderer getActiveRenderer()
            {
                return ResourcePanelDisplay.this.getActiveRenderer();
            }

            @Override
            public SelectionActionPopup getSelectionPopup()
            {
                return ResourcePanelDisplay.this.getSelectionPopup();
            }

            @Override
            public void createAndShowSelectionActionMenu()
            {
                // No menu after close, after a failure or without a selection.
                if (m_closed || m_failedDisplay)
                {
                    return;
                }
                else if (!m_selectionModel.hasSelection())
                {
                    return;
                }

                if (m_contentWorking)
                {
                    Log.d("ResourcePanelDisplay", "Attempting to update selection action menu data while working");
                }

                // Pending draws, navigations or updates may move the text, so the region captured
                // now could be stale; the request is dropped instead of queued.
                if (hasPendingDisplayModifyingWork())
                {
                    Log.d(
                        "ResourcePanelDisplay",
                        "Ignoring request to update selection action menu because of pending " +
                        "display-modifying work");
                    return;
                }

                Log.d("ResourcePanelDisplay", "Handling update selection action menu request");

                run(
                    new EnumAsyncWorkUnit<SelectionModel.TextSelectionData, ReadAsyncWorkKind>(
                        ReadAsyncWorkKind.UpdateSelectionActionMenu)
                {
                    private ResourceDisplayRegion m_selectionActionRegion;

                    @Override
                    protected void onPreExecute()
                    {
                        // The region is read on the main thread before the background step, and
                        // onPostExecute compares it by identity to detect a changed selection.
                        setWorking(true);

                        SelectionDrawingInfo selectionDrawingInfo =
                            m_selectionModel.getSelectionDrawingInfo();
                        m_selectionActionRegion =
                            selectionDrawingInfo == null ?
                            null : selectionDrawingInfo.getRegion();
                    }

                    @Override
                    protected SelectionModel.TextSelectionData doInBackground()
                    {
                        // A selection without drawing info yields no data, and onPostExecute only
                        // logs it.
                        if (m_selectionActionRegion == null)
                        {
                            Log.d("ResourcePanelDisplay", "Selection action region is null, ignoring request to show selection action menu");
                            return null;
                        }

                        Log.d("ResourcePanelDisplay", "Computing selection for region");
                        return createTextSelectionData(this, m_selectionActionRegion);
                    }

                    @Override
                    protected void onPostExecute(SelectionModel.TextSelectionData result)
                    {
                        // Checks run in this order: closed, cancelled, no data, pending display
                        // work, region replaced, selection cleared; only when all pass is the
                        // lookup and menu opened.
                        if (m_closed)
                        {
                            return;
                        }

                        setWorking(false);

                        WorkState workState = getWorkState();

                        if (workState.isCancelled())
                        {
                            return;
                        }

                        if (result == null)
                        {
                            Log.d("ResourcePanelDisplay", "No selection data for region");
                        }
                        else if (hasPendingDisplayModifyingWork())
                        {
                            Log.d("ResourcePanelDisplay", "Has pending display modifying work, ignoring");
                        }
                        else if (
                            m_selectionModel.hasSelection() &&
                            m_selectionActionRegion != m_selectionModel.getSelectionDrawingInfo().getRegion())
                        {
                            Log.d("ResourcePanelDisplay", "Selected region was been changed while generating selection data");
                        }
                        else if (!m_selectionModel.hasSelection())
                        {
                            Log.d("ResourcePanelDisplay", "Selection was cleared while generating selection data");
                        }
                        else
                        {
                            // false picks the selection menu rather than the highlight menu.
                            openWordLookupFragment(m_selectionActionRegion, result, false);
                        }
                    }
                });
            }

            /**
             * If any selection action menus are showing, then hide them. If an
             * async task is being run to generate the menu, then cancel that
             * task. In either case the selection is cleared.
             */
            @Override
            public boolean closeSelectionPopup()
            {
                // True if a popup was hidden, or further below if selection work was cancelled;
                // either case clears the selection.
                boolean result = m_selectionPopup.hidePopup();

                if (
                    EnumAsyncWorkUnit.hasPendingUncancelledWork(
                        m_runner,
                        EnumSet.of(
                            ReadAsyncWorkKind.UpdateSelection,
                            ReadAsyncWorkKind.UpdateSelectionActionMenu)))
                {
                    EnumAsyncWorkUnit.cancelWork(
                        m_runner,
                        EnumSet.of(
                            ReadAsyncWorkKind.UpdateSelection,
                            ReadAsyncWorkKind.UpdateSelectionActionMenu));
                    result = true;
                }

                if (result)
                {
                    m_selectionModel.clearSelection();
                    return true;
                }

                return false;
            }

            @Override
            public List<SelectionActionItem> createHighlightActionItems(
                List<NoteInfo> editNotes)
            {
                return m_panelFragment.createHighlightActionItems(editNotes);
            }

            @Override
            public List<SelectionActionItem> createSelectionActionItems(
                ResourceDisplayRegion region,
                SelectionModel.TextSelectionData data)
            {
                // Items are added in a fixed order and only for text selections: copy, lookup,
                // search, share, highlight, note, clipping, visual copy, report typo, edit
                // note(s). Copying, sharing, clipping and visual copy also need the region's DRM
                // to allow copying all text.
                List<SelectionActionItem> actionItems = Lists.newArrayList();

                boolean isTextSelection = data.isTextSelection;
                boolean canCopyAllText = region.getDrmRestrictions().canCopyAllText();
                List<NoteInfo> editNotes = data.editNotes;

                if (isTextSelection && canCopyAllText)
                {
                    actionItems.add(
                        new TextSelectionActionItem(
                            createCopySelectionCallback(region),
                            R.string.selection_menu_copy));
                }

                // Lookup needs a selection of 1–29 indexed characters and is offered only when
                // automatic lookup is off, since otherwise openWordLookupFragment already shows
                // the overlay.
                if (isTextSelection &&
                    canPerformWordLookupFromDisplayRegion(region) &&
                    !m_settingsModel.getAutomaticWordLookup())
                {
                    actionItems.add(
                        new TextSelectionActionItem(
                            createWordLookupCallback(region, data),
                            R.string.selection_menu_lookup));
                }

                if (isTextSelection)
                {
                    actionItems.add(
                        new TextSelectionActionItem(
                            createSearchSelectionCallback(region),
                            R.string.selection_menu_search));
                }

                // Share, highlight, note, clipping and visual copy are hidden while inline search
                // is active.
                if (isTextSelection && canCopyAllText && !isInlineSearchActive())
                {
                    actionItems.add(
                        new TextSelectionActionItem(
                            createShareSelectionCallback(region),
                            R.string.selection_menu_share));
                }

                if (isTextSelection && !isInlineSearchActive())
                {
                    actionItems.add(
                        new TextSelectionActionItem(
                            createHighlightSelectionCallback(region),
                            R.string.selection_menu_highlight));

                    actionItems.add(
                        new TextSelectionActionItem(
                            createNoteSelectionCallback(region),
                            R.string.selection_menu_note));

                    if (m_productConfiguration.supportsDocumentKind("Clippings") && canCopyAllText)
                    {
                        actionItems.add(
                            new TextSelectionActionItem(
                                createClippingSelectionCallback(region),
                                R.string.selection_menu_clipping));
                    }
                }

                if (isTextSelection && canCopyAllText && !isInlineSearchActive())
                {
                    actionItems.add(
                        new TextSelectionActionItem(
                            createVisualCopyCallback(region),
                            R.string.visual_copy));
                }

                // Typo reports need a signed-in account and the setting that allows them.
                if (isTextSelection
                    && LogosServices.getAccountManager(ApplicationUtility.getApplicationContext()).isAuthenticated()
                    && m_settingsModel.canReportTypos())
                {
                    actionItems.add(
                        new TextSelectionActionItem(
                            createReportTypoCallback(region),
                            R.string.report_typo));
                }

                // One intersecting note gives an "edit note" item and two or more give "edit
                // notes"; zero or null gives neither.
                boolean hasEditNote =
                    isTextSelection && editNotes != null && editNotes.size() == 1;

                boolean hasEditNotes =
                    isTextSelection && editNotes != null && editNotes.size() > 1;

                if (hasEditNote || hasEditNotes)
                {
                    actionItems.add(
                        new TextSelectionActionItem(
                            createEditNoteOrSelectionSelectionCallback(data, hasEditNotes),
                            hasEditNote ?
                                R.string.note_selection_menu_edit_note :
                                R.string.note_selection_menu_edit_notes));
                }

                return actionItems;
            }

            @Override
            public Rect getResourceScreenRect()
            {
                return ResourcePanelDisplay.this.getResourceScreenRect();
            }

            @Override
            public Rect getResourceRect()
            {
                // The active renderer is cast to ResourceView here, so the rectangle is in
                // resource coordinates starting at the origin.
                ResourceView renderer = (ResourceView) getActiveRenderer();
                int displayWidth = renderer.getDisplayWidth();
                int displayHeight = renderer.getDisplayHeight();
                return new Rect(0, 0, displayWidth, displayHeight);
            }

            @Override
            public void tryMoveSelectionEndpoints(
                final Point startPoint,
                final Point endPoint,
                final SelectionKind selectionKind)
            {
                // Drag updates are dropped while display-changing work is pending, because
                // point-to-text mapping could use an outdated layout.
                if (hasPendingDisplayModifyingWork())
                {
                    Log.d("ResourcePanelDisplay", "Ignoring selection move because of pending display-modifying work");
                    return;
                }

                Log.d("ResourcePanelDisplay", "Handling selection move request");

                run(
                    new EnumAsyncWorkUnit<ResourceDisplayRegion, ReadAsyncWorkKind>(
                        ReadAsyncWorkKind.UpdateSelection)
                {
                    @Override
                    protected void onPreExecute()
                    {
                        setWorking(true);
                    }

                    @Override
                    protected ResourceDisplayRegion doInBackground()
                    {
                        try (CloseableLock lock = SinaiLock.INSTANCE.lock(m_resource.getResourceId()))
                        {
                            Log.d("ResourcePanelDisplay", "Computing region between points " + String.valueOf(startPoint) + ", " + String.valueOf(endPoint));

                            // Expansion mode: interactive selections and unknown kinds grow per
                            // character; touch drags grow per word, or to boundaries when the
                            // expand-selections setting is on.
                            boolean expandSelections = m_settingsModel.getExpandSelections();
                            ResourceDisplaySettings.TextExpansionMode textExpansionMode;

                            switch (selectionKind)
                            {
                                case INTERACTIVE:
                                    textExpansionMode = ResourceDisplaySettings.TextExpansionMode.CHARACTER;
                                    break;
                                case TOUCH_DRAG:
                                case TOUCH_DRAG_HIGHLIGHT:
                                    textExpansionMode =
                                        expandSelections ?
                                        ResourceDisplaySettings.TextExpansionMode.BOUNDARY :
                                        ResourceDisplaySettings.TextExpansionMode.WORD;
                                    break;
                                default:
                                    textExpansionMode = ResourceDisplaySettings.TextExpansionMode.CHARACTER;
                                    break;
                            }

                            return m_resourceDisplay.getRegionBetweenPoints(
                                startPoint.x,
                                startPoint.y,
                                endPoint.x,
                                endPoint.y,
                                textExpansionMode);
                        }
                    }

                    @Override
                    protected void onPostExecute(ResourceDisplayRegion result)
                    {
                        if (m_closed)
                        {
                            return;
                        }

                        setWorking(false);

                        WorkState workState = getWorkState();

                        if (workState.isCancelled())
                        {
                            return;
                        }

                        // A null region, pending display work or a cancelled unit leaves the
                        // selection as it was.
                        if (result == null)
                        {
                            Log.d("ResourcePanelDisplay", "No region for selection");
                        }
                        else if (hasPendingDisplayModifyingWork())
                        {
                            Log.d("ResourcePanelDisplay", "Has pending display modifying work, ignoring");
                        }
                        else
                        {
                            m_selectionModel.updateSelection(result, selectionKind);
                        }
                    }
                });
            }

            @Override
            public Activity getActivity()
            {
                // Null once the parent is gone, so SelectionModel callers must handle a missing
                // activity.
                return
                    m_panelParent != null ?
                    m_panelParent.getActivity() : null;
            }

            @Override
            public boolean showSignInDialog(int featureTitleId)
            {
                return getReadingFragment().showSignInDialog(featureTitleId);
            }
        };

    /**
     * Receives vertical drag deltas from ScrollingOnTouchListener in paginated mode and turns each
     * into a standalone scroll navigation.
     */
    private final ScrollingOnTouchListener.OnScrollingGestureCallback m_scrollingGestureCallback =
        new ScrollingOnTouchListener.OnScrollingGestureCallback()
    {
        private int m_yOrigin;

        @Override
        public void onScrollGesture(
            ScrollingOnTouchListener source,
            float diffY,
            float currentY)
        {
            Log.d("ResourcePanelDisplay", "onScrollGesture(currentY=" + currentY + ", diffY=" + diffY + ")");

            // m_yOrigin only tracks the gesture's start for logging; it doesn't affect the scroll.
            if (Math.round(source.getStartLocationY()) != m_yOrigin)
            {
                m_yOrigin = Math.round(source.getStartLocationY());
                Log.d("ResourcePanelDisplay", "Setting m_yOrigin to " + m_yOrigin);
            }

            // isFirst true and hasMore false make each delta a RESOURCE_SCROLL navigation with no
            // deferred completion.
            m_navigateByScrollOffset.scrollBy(0, Math.round(diffY), true, false);
        }
    };

    /**
     * Kept in a field so close() can remove the same instance from VisualFilterManager.
     */
    private final Runnable m_userVisualFiltersChangedListener;

    /**
     * Whether the first inline match lay fully inside the last drawn range; it is reset to true
     * for each new inline search and passed to the inline listener.
     */
    private boolean m_isInlineStartAndEndVisible = true;

    /**
     * Cancelled first in close() and passed to each native draw and navigate call, so long native
     * work can stop even when its own unit isn't cancelled.
     */
    private final WorkState m_closedWorkState;

    /**
     * The runner for all display work units; run() cancels conflicting kinds before submitting to
     * it.
     */
    private final QueuedAsyncTaskRunner<EnumAsyncWorkUnit<?, ReadAsyncWorkKind>> m_runner;

    /**
     * A separate runner for history writes, so run()'s cancellation of display work never reaches
     * them.
     */
    private final QueuedAsyncTaskRunner<AsyncWorkUnit<?>> m_historyRunner;

    /**
     * Computed once at construction; it decides whether the footer's page text may grow past the
     * default font scale.
     */
    private boolean m_isTabletDisplay;

    /**
     * The last filter list pushed to the display; new lists are compared with equals so an
     * unchanged list isn't pushed again.
     */
    private List<VisualFilter> m_visualFilters;

    private List<UserVisualFilterModel> m_userVisualFilterModels;

    private IReadAlongResourceManager m_readAlongResourceManager;

    /**
     * Matches used to build the inline match filter; they are replaced together with
     * m_inlineSearchDisplayData.
     */
    private List<InlineSearchMatchVisualFilter.InlineSearchMatchItem> m_inlineSearchMatches;

    /**
     * Scopes back history and worksheet section queries, and marks media opened from this resource
     * as belonging to this section.
     */
    private String m_worksheetSectionId;

    /**
     * Classes of visual filters to leave out; isVisualFilterValid checks each filter's class
     * against it.
     */
    private List<Object> m_visualFilterIgnoreList;

    private IUserInputsModel m_userInputsModel;

    /**
     * Shows footnote, reference and note popups; constructed over a cloned resource and closed in
     * close().
     */
    private ReadResourcePopup m_resourcePopup;

    private SelectionActionPopup m_selectionPopup;

    private final SelectionModel m_selectionModel;

    /**
     * Null for popup displays; otherwise it saves the last position and resource use in the
     * background.
     */
    private DispatcherCaller m_savePositionDataCaller;

  private static final String TAG = "ResourcePanelDisplay";

    /**
     * Creates a new instance of the ResourcePanelDisplay class.
     */
    public ResourcePanelDisplay(ViewGroup root, View popupArea, IResourcePanelDisplayFragment panelFragment,
                                IResourcePanelDisplayParent panelParent, NavigateResourcePanelArguments arguments,
                                ResourcePanelDisplayLinkListener linkListener, String worksheetSectionId,
                                List<Object> visualFilterIgnoreList)
    {
        // Only the fragment, the parent and the resource are checked; the link listener, the
        // section id and the ignore list are stored as given.
        if (panelFragment == null)
            throw new IllegalArgumentException("panelFragment");
        if (panelParent == null)
            throw new IllegalArgumentException("panelParent");

        if (arguments.resource == null)
            throw new IllegalArgumentException("args.resource");

        // Created before any work so every native call can be given this state from the start.
        m_closedWorkState = new StandardWorkState();

        m_panelFragment = panelFragment;
        m_panelParent = panelParent;
        m_linkListener = linkListener;
        // The parent's activity must exist during construction; only its application context is
        // kept.
        m_applicationContext = panelParent.getActivity().getApplicationContext();
        m_settingsModel = LogosServices.getSettingsModel(m_applicationContext);
        m_preferencesManager = LogosServices.getPreferencesManager(m_applicationContext);
        m_productConfiguration = LogosServices.getProductConfiguration(m_applicationContext);
        m_panelHistoryManager = LogosServices.getHistoryManager(m_applicationContext).getPanelBackHistoryManager();

        m_resource = arguments.resource;

        // Initialization navigates with this request; startNavigatingToLocation may replace it
        // until initialization finishes.
        m_initialRequest = new ResourceNavigationRequest(arguments.panelNavigationArguments, arguments.location,
                arguments.locationRequirement, arguments.inlineSearchDisplayData, arguments.inlineSearchMatches);

        m_defaultLocations = null;

        m_headerFooterOptions = new HeaderFooterOptions(arguments.headerFooterOptions);

        // An empty list rather than null, so callers can iterate before the first draw.
        m_visibleMilestones = Collections.emptyList();

        m_runner = new QueuedAsyncTaskRunner<>("DisplayRunner");
        m_historyRunner = new QueuedAsyncTaskRunner<>("HistoryRunner", 10);

        // Non-small screens count as tablets for footer text scaling.
        m_isTabletDisplay = !ApplicationUtility.isSmallDisplay();

        m_visualFilters = Lists.newArrayList();
        m_userVisualFilterModels = Lists.newArrayList();

        m_readAlongResourceManager = LogosServices.getReadAlongResourceManager(m_applicationContext);
        m_audioController = LogosServices.getAudioController(m_applicationContext);

        m_inlineSearchDisplayData = arguments.inlineSearchDisplayData;
        m_inlineSearchMatches = arguments.inlineSearchMatches;

        m_worksheetSectionId = worksheetSectionId;
        m_visualFilterIgnoreList = visualFilterIgnoreList;

        // The callback reads m_resourceDisplay when it is called, not now, since the display is
        // only created during initialization.
        m_userInputsModel = panelFragment.createUserInputsModel(new IFindInputBoxOffset() {
            @Override
            public int findInputBoxOffset(String inputId) {
                return m_resourceDisplay.findInputBoxOffset(inputId);
            }
        });

        // Closed panels ignore filter changes that arrive after close but before the listener is
        // removed.
        m_userVisualFiltersChangedListener = () -> {
            if (m_closed)
                return;
            onUserVisualFiltersChanged();
        };

        VisualFilterManager.getInstance().addUserVisualFiltersChangedListener(m_userVisualFiltersChangedListener);

        // The popup gets its own copy of the resource rather than sharing m_resource.
        m_resourcePopup = new ReadResourcePopup(m_resource.cloneResource());

        // A touch outside the current selection clears it.
        m_selectionPopup = new SelectionActionPopup(new OurFunction<Boolean, Void>() {
            @Override public Void apply(Boolean isTouchWithinSelection) {
                if (!isTouchWithinSelection)
                    m_selectionModel.clearSelection();

                return null;
            }
        });

        // Must exist before attachActivityViews, whose call to updateFlipperViewChildren builds
        // touch listeners that take the selection model.
        m_selectionModel = new SelectionModel(m_selectionActionImpl, root.getResources(),
                m_resource.isRightToLeft());

        // Inflates and wires the views; initialization waits for the first size change of the
        // active page view.
        attachActivityViews(root, popupArea);

        // Popup displays do not save their position.
        m_savePositionDataCaller = panelParent.isPopupDisplay() ? null : new DispatcherCaller(3000, new Runnable() {
            @Override public void run() {
                if (m_closed) {
                    return;
                }

                // Copies the current position once, so the background task writes the same value
                // even if a later draw replaces it.
                final ResourcePositionData positionData = m_positionData;

                if (positionData == null) {
                    return;
                }

                (new OurAsyncTask<Void, Void, Void>() {

                    @Override
                    protected Void doInBackground(Void... voids) {
                        // The last position is stored only for a signed-in account, while the
                        // resource use is saved either way.
                        if (LogosServices.getAccountManager(ApplicationUtility.getApplicationContext())
                                .isAuthenticated()) {
                            Log.i("ResourcePanelDisplay", "Setting last resource position in preferences: " + positionData.getSavedPosition());
                            m_preferencesManager.setLastPosition(positionData.getResourceId(),
                                    positionData.getSavedPosition());
                        }

                        LogosServices.getResourceUsesManager(ApplicationUtility.getApplicationContext())
                                .saveResourceUse(positionData.getResourceId());
                        return null;
                    }
                }).execute();
            }
        });

        // Loads the milestone data types and prepares read-along audio in the background.
        OurAsyncTask.execute(new OurAsyncTask<Void, Void, Void>() {

            private boolean hasPageMilestones;

            private boolean hasVersifiedMilestones;

            private boolean hasBibleMilestones;

            private List<String> milestoneDataTypes;

            // The values are computed on a background thread into the task's own fields and only
            // copied into the panel's fields in onPostExecute on the main thread.
            @Override
            protected Void doInBackground(Void...params) {
                IDataTypeManager dataTypeManager = LogosServices.getDataTypeManager(ApplicationUtility.getApplicationContext());

                milestoneDataTypes = LogosServices.getLibraryCatalog().getMilestoneDataTypes(m_resource.getResourceId());
                hasPageMilestones = dataTypeManager.hasGenericDataType(milestoneDataTypes);
                hasVersifiedMilestones = dataTypeManager.hasVersifiedDataType(milestoneDataTypes);
                hasBibleMilestones = dataTypeManager.hasBibleDataType(milestoneDataTypes);

                // Read-along preparation runs under the resource lock and only for resources that
                // are audio targets.
                try (CloseableLock ignored = SinaiLock.INSTANCE.lock(m_resource.getResourceId())) {
                    if (m_resource.isAudioTarget()) {
                        m_readAlongResourceManager.prepareReadAlongResource(m_resource.getResourceId(), m_resource.getAudioTargetId());
                    }
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void v) {
                // A null result from the catalog becomes an empty list, so later calls never see
                // null once this has run.
                m_milestoneDataTypes = milestoneDataTypes != null ? milestoneDataTypes : Collections.emptyList();
                // Goes through the setter so footer visibility updates if the value changed.
                setHasPageMilestones(hasPageMilestones);
                m_hasVersifiedMilestones = hasVersifiedMilestones;
                m_hasBibleMilestones = hasBibleMilestones;
            }
        });
    }

    /**
     * Returns the ResourcePosition of the resource panel, or null if there is no position data.
     */
    public ResourcePosition getPosition() {
        // Like most public accessors, throws IllegalStateException after close.
        verifyNotClosed();
        ResourcePositionData positionData = m_positionData;
        return positionData != null ? positionData.getPosition() : null;
    }

    /**
     * Returns the initial resource position for this panel.
     */
    public ResourcePosition getInitialPosition() {
        verifyNotClosed();

        FeatureLocation initialLocation = m_initialRequest != null ? m_initialRequest.getLocation() : null;
        // Converts on the caller's thread with no cancellation; for reference or headword
        // locations this runs a key link.
        return initialLocation != null ? convertLocationToResourcePosition(initialLocation, WorkState.NONE) : null;
    }

    /**
     * Returns the saved position of the resource panel, if the display has an active
     * position.
     */
    public String getSavedPosition() {
        verifyNotClosed();

        ResourcePositionData positionData = m_positionData;
        return positionData != null ? positionData.getSavedPosition() : null;
    }

    /**
     * Marks the currently indexed segment as read in the tracked segment filter.
     */
    public void updateTrackedPosition() {
        verifyNotClosed();

        // An index of -1 means no filter, and a length of 0 means nothing visible; a segment is
        // marked only when both are set. Example: offset 2000 and length 350 mark 2000–2350 as
        // read.
        int index = -1;

        if (m_trackedSegmentFilter != null) {
            index = m_positionData.getIndexedOffset();
        }

        int length = 0;

        if (index >= 0) {
            length = m_positionData.getIndexedLength();
        }

        if (length > 0) {
            m_trackedSegmentFilter.markSegmentAsRead(new TrackedSegmentInfo(index, length));
        }
    }

    /**
     * Returns the resource open in the resource panel.
     */
    public Resource getResource() {
        verifyNotClosed();
        return m_resource;
    }

    /**
     * Gets all milestones related to on-screen content.
     */
    public List<Milestone> getVisibleMilestones() {
        verifyNotClosed();

        // Only logs when called while work runs; the list may still reflect the previous draw.
        if (m_contentWorking) {
            Log.w("ResourcePanelDisplay", "getVisibleMilestones called while working; may be out of date");
        }

        return m_visibleMilestones;
    }

    /**
     * Gets the approximated Bible reference range of the visible milestones.
     */
    public IBibleReference getVisibleBibleReferenceRange() {
        // Returns null when the visible milestones don't form a Bible reference range.
        return DataTypeUtility.tryCreateApproximatedBibleReferenceRangeWithConversion(Milestone.toReferences(m_visibleMilestones));
    }

    public boolean getHasBibleMilestones() {
        return m_hasBibleMilestones;
    }

    public boolean getHasVersifiedMilestones() {
        return m_hasVersifiedMilestones;
    }

    /**
     * Retrieves Text suitable for a history item.
     */
    public String getHistoryTitle() {
        verifyNotClosed();

        // Prefers the milestone text, then the page text, then a localized "no title" in
        // parentheses.
        if(!StringUtility.isNullOrEmpty(m_headerMilestoneText)) {
            return m_headerMilestoneText;
        }
        if(!StringUtility.isNullOrEmpty(m_headerPageText)) {
            return m_headerPageText;
        }

        return "(" + m_applicationContext.getResources().getString(R.string.history_item_no_title) + ")";
    }

    /**
     * Returns whether or not the popup is showing.
     */
    public boolean isPopupShowing() {
        return m_resourcePopup.isPopupShowing();
    }

    /**
     * Shows a popup containing the specified note.
     */
    public void showPopupNote(IPopupNote note, Rect anchor) {
        m_resourcePopup.showPopupNote(note, anchor);
    }

    /**
     * Gets whether the working indicator should be shown for the content.
     */
    public boolean isContentWorkingIndicatorNeeded() {
        verifyNotClosed();
        return m_contentShowWorkingIndicator;
    }

    /**
     * Gets whether or not the resource display has a relative position index.
     */
    public boolean hasRelativePositionIndex() {
        verifyNotClosed();
        return m_relativePositionIndex != null;
    }

    public boolean hasStartedResourceDisplayInitialization() {
        verifyNotClosed();
        return m_startedInitializingResourceDisplay;
    }

    public boolean hasFailedResourceDisplay() {
        verifyNotClosed();
        return m_failedDisplay;
    }

    /**
     * Starts loading the relative position data if needed and returns the
     * ResourceRelativePositionIndex, or null if it is not available.
     */
    public ResourceRelativePositionIndex getRelativePositionIndex() {
        verifyNotClosed();

        // Starts the one-time load if needed; the first calls return null until the background
        // load finishes.
        startVerseMapRelativePositionLoadData();

        return hasRelativePositionIndex() ? m_relativePositionIndex : null;
    }

    /**
     * Gets the VerseMapData associated with this resource, starting to load it
     * if it is not already loaded.
     */
    public VerseMapData getVerseMapData() {
        verifyNotClosed();

        // Returns null until the load finishes, or for good when the resource has no Bible
        // milestones.
        if (m_verseMapData == null) {
            startVerseMapRelativePositionLoadData();
        }

        return m_verseMapData;
    }

    /**
     * Gets the title for the specified relative position.
     */
    public String getRelativePositionTitle(float relativePosition) {
        verifyNotClosed();

        // For Bible-milestone resources the index is skipped and the title comes from
        // RelativePositionUtility, which also uses the verse map.
        ResourceRelativePositionIndex index = getHasBibleMilestones() ? null : getRelativePositionIndex();

        return index != null ?
                index.getRelativePositionTitle(relativePosition) :
                RelativePositionUtility.findTitle(relativePosition,
                        getRelativePositionIndex(), getVerseMapData());
    }

    /**
     * Gets the subtitle for the specified relative position, or null when the title
     * comes from the relative position index.
     */
    public String getRelativePositionSubtitle(float relativePosition, IBibleReference bcvOverride, String chapterStringOverride) {
        verifyNotClosed();

        String result = null;

        // The subtitle is computed only when the title didn't come from the index, matching
        // getRelativePositionTitle.
        ResourceRelativePositionIndex positionIndex =
                getHasBibleMilestones() ? null : getRelativePositionIndex();

        if (positionIndex == null) {

            // Runs under the resource lock because finding the subtitle reads positions from the
            // resource.
            try (CloseableLock ignored = SinaiLock.INSTANCE.lock(m_resource.getResourceId())) {
                result = RelativePositionUtility.findSubTitle(relativePosition,
                        getRelativePositionIndex(), getVerseMapData(), m_resource, chapterStringOverride);
            }
        }

        return result;
    }

    public IBibleReference getRelativePositionBibleReference(float relativePosition) {
        verifyNotClosed();
        return RelativePositionUtility.findBibleReference(relativePosition, getVerseMapData());
    }

    /**
     * Change whether header/footers should be shown and their options.
     */
    public void setHeaderFooterOptions(HeaderFooterOptions newOptions) {
        // A copy is stored so later changes to the caller's object can't change this panel's
        // options unseen.
        if (!m_headerFooterOptions.equals(newOptions)) {
            m_headerFooterOptions = new HeaderFooterOptions(newOptions);

            updateResourceTitle();
            adjustResourcePageViews();
            updateHeaderFooterVisibility();
        }
    }

    public void setAdjustSizeToContents(boolean adjustSizeToContents) {
        // Applies to every page view, including the one that isn't shown, so both pages keep the
        // same sizing.
        int pagesCount = m_flipperView.getChildCount();

        for (int i = 0; i < pagesCount; i++) {
            ResourceView resourceView = (ResourceView) m_flipperView.getChildAt(i).findViewById(R.id.read_display_resource);
            resourceView.setAdjustSizeToContents(adjustSizeToContents);
        }

        adjustResourcePageViews();
    }

    /**
     * Sets the vertical scroll provider of every resource page view, or clears it when
     * the provider is null.
     */
    public void setCustomScrollProvider(IndexedLengthScrollProvider scrollProvider) {

        // Null clears the custom provider on every page view; otherwise the provider reports
        // scrolls through m_navigateByScrollOffset.
        m_scrollProvider = scrollProvider;

        int pageCount = m_flipperView.getChildCount();
        for (int i = 0; i < pageCount; i++) {
            ResourceView resourceView = (ResourceView) m_flipperView.getChildAt(i).findViewById(R.id.read_display_resource);

            if (scrollProvider != null) {
                resourceView.setCustomVerticalScrollProvider(scrollProvider, m_navigateByScrollOffset);
            }
            else {
                resourceView.clearCustomScrollProvider();
            }
        }

        adjustResourcePageViews();
    }

    /**
     * Updates the current dynamic translation id.
     */
    public void setDynamicTranslationResource(final String resourceId) {
        // Same id as before does nothing. Before initialization the id is stored for later;
        // afterwards it is applied at once and the stored value cleared.
        if (!resourceId.equals(m_dynamicTranslationResourceId)) {
            if (m_finishedInitializingResourceDisplay) {
                m_dynamicTranslationResourceId = null;

                run(new EnumAsyncWorkUnit<Boolean, ReadAsyncWorkKind>(ReadAsyncWorkKind.Update) {
                    @Override
                    protected void onPreExecute() {
                        setWorking(true);
                    }

                    @Override
                    protected Boolean doInBackground() {
                        return m_resourceDisplay.setDynamicTranslationId(resourceId);
                    }

                    @Override
                    protected void onPostExecute(Boolean hasRecreatedPosition) {
                        if (m_closed) {
                            return;
                        }

                        setWorking(false);

                        if (getWorkState().isCancelled()) {
                            return;
                        }

                        // A redraw happens only when the display reports that it recreated its
                        // position for the new translation.
                        if (hasRecreatedPosition) {
                            startDrawing();
                        }
                    }
                });
            }
            else {
                m_dynamicTranslationResourceId = resourceId;
            }
        }
    }

    /**
     * Sets the inline listener.
     */
    public void setInlineListener(ResourcePanelDisplayInlineListener listener) {
        m_inlineListener = listener;
    }

    /**
     * Starts navigating to the previous page, by scrolling or by a backward navigation request.
     */
    public void startNavigatingToPrevious(int navigationId) {
        verifyNotClosed();

        // Only logs while working; the request still goes ahead and run() cancels the earlier
        // navigation.
        if (m_contentWorking) {
            Log.d("ResourcePanelDisplay", "startNavigatingToPrevious is navigating while we're already working");
        }

        if (!m_finishedInitializingResourceDisplay) {
            Log.w("ResourcePanelDisplay", "startNavigatingToPrevious not navigating because uninitialized display");
        }
        else if (m_failedDisplay) {
            Log.w("ResourcePanelDisplay", "startNavigatingToPrevious not navigating because failed display");
        }
        else if (m_positionData == null) {
            Log.w("ResourcePanelDisplay", "startNavigatingToPrevious not navigating because not at position");
        }
        else if (!m_hasNavigatedToInitialPosition) {
            Log.w("ResourcePanelDisplay", "startNavigatingToPrevious not navigating because have not completed initial navigation");
        }
        else if (m_positionData.getPosition().compareTo(m_resourceStartPosition) <= 0) {
            Log.w("ResourcePanelDisplay", "startNavigatingToPrevious not navigating because at start of resource");
        }
        else if (m_settingsModel.getIsScrollingReadView()) {
            // Scrolling mode moves back one display height, for example -1600 px on a 1600 px tall
            // view.
            startNavigatingByScrolling(navigationId, 0 - getActiveRenderer().getDisplayHeight(), true, false);
        }
        else {
            // Popup displays record only local history.
            HistoryOptions historyOptions = m_panelParent.isPopupDisplay() ? HistoryOptions.INCLUDE_LOCAL_ONLY : HistoryOptions.INCLUDE;
            ResourceNavigationRequest navigationRequest = new ResourceNavigationRequest(navigationId, historyOptions, DisplayDirection.BACKWARD);
            startNavigating(navigationRequest, null);
        }
    }

  /**
   * Requests navigation by scrolling the given amount.
   * @param navigationId The unique ID to use for the requested navigation, for correlation purposes.
   * @param scrollAmount The amount to scroll; added to any significant scroll amount accumulated earlier.
   * @param isInitialScroll If true, indicates that this is the first scroll of a sequence.
   * @param hasMore If true, indicates that more scrolling is expected to follow.
   */
  public void startNavigatingByScrolling(int navigationId, float scrollAmount,
      boolean isInitialScroll, boolean hasMore) {
    verifyNotClosed();

    // In paginated mode a scroll that arrives while working is dropped; in scrolling mode it still
    // goes ahead.
    if (m_contentWorking) {
      Log.d(TAG, "startNavigatingByScrolling is navigating while we're already working");
      if (m_resourceDisplay.getPaginated()) {
        return;
      }
    }

    if (!m_finishedInitializingResourceDisplay) {
      Log.w(TAG, "startNavigatingByScrolling not navigating because uninitialized display");
    } else if (m_failedDisplay) {
      Log.w(TAG, "startNavigatingByScrolling not navigating because failed display");
    } else if (m_positionData == null) {
      Log.w(TAG, "startNavigatingByScrolling not navigating because not at position");
    } else if (!m_hasNavigatedToInitialPosition) {
      Log.w(TAG, "startNavigatingByScrolling not navigating because have not completed initial navigation");
    } else {
      // Carried-over amounts of 0.1 px or less are dropped. Example: 5 px carried and 12 requested
      // send 17; 0.05 carried sends 12.
      if (Math.abs(m_accumulatedScrollAmount) > 0.1f) {
        scrollAmount += m_accumulatedScrollAmount;
      }

      m_accumulatedScrollAmount = scrollAmount;

      HistoryOptions historyOptions = m_panelParent.isPopupDisplay()
          ? HistoryOptions.INCLUDE_LOCAL_ONLY
          : HistoryOptions.INCLUDE;

      NavigationSource navigationSource;
      // isInitialScroll and hasMore pick one of four sources; only the "intermediate" sources can
      // defer completion until completeScroll.
      if (isInitialScroll) {
        navigationSource = hasMore
            ? NavigationSource.RESOURCE_INITIAL_INTERMEDIATE_SCROLL
            : NavigationSource.RESOURCE_SCROLL;
      } else {
        navigationSource = hasMore
            ? NavigationSource.RESOURCE_INTERMEDIATE_SCROLL
            : NavigationSource.RESOURCE_FINAL_INTERMEDIATE_SCROLL;
      }

      ReadingPanelNavigationArguments panelArguments =
          new ReadingPanelNavigationArguments(navigationId, navigationSource,
              PaneLinkOptions.LINK_ON_NAVIGATED, historyOptions);

      // A request with only a scroll amount; its location and page direction are null.
      ResourceNavigationRequest request = new ResourceNavigationRequest(
          panelArguments,
          null,
          null,
          ResourceLocationRequirement.REQUIRED,
          scrollAmount,
          null,
          null);

      startNavigating(request, /* defaultLocations */ null);

      // Reports the inline position from the current visible range, which may not yet include this
      // scroll.
      relayPositionInFilter();
    }
  }

  /**
   * Navigates the resource display forward, as long as it is initialized
   * and at a position.
   * 
   * @param navigationId The unique ID to use for the requested navigation.
   */
  public void startNavigatingToNext(int navigationId) {
    verifyNotClosed();

    if (m_contentWorking) {
      Log.d(TAG, "startNavigatingToNext is navigating while we're already working");
    }

    if (!m_finishedInitializingResourceDisplay) {
      Log.w(TAG, "startNavigatingToNext not navigating because uninitialized display");
    } else if (m_failedDisplay) {
      Log.w(TAG, "startNavigatingToNext not navigating because failed display");
    } else if (m_positionData == null) {
      Log.w(TAG, "startNavigatingToNext not navigating because not at position");
    } else if (!m_hasNavigatedToInitialPosition) {
      Log.w(TAG, "startNavigatingToNext not navigating because have not completed initial navigation");
    } else {
      if (m_settingsModel.getIsScrollingReadView()) {
        // One display height per tap; the multiplier marks where a fraction could be applied.
        float tapPositionMultiplier = 1f;
        startNavigatingByScrolling(
            navigationId,
            tapPositionMultiplier * getActiveRenderer().getDisplayHeight(),
            /*isInitialScroll*/ true,
            /*hasMore*/ false);
      } else {
        HistoryOptions historyOptions = m_panelParent.isPopupDisplay()
            ? HistoryOptions.INCLUDE_LOCAL_ONLY
            : HistoryOptions.INCLUDE;

        startNavigating(
            new ResourceNavigationRequest(
                navigationId, historyOptions, DisplayDirection.FORWARD),
            null);
      }
    }
  }

  /**
   * Requests navigation to a given location.
   * @param args The arguments to navigate to.
   * If the display is uninitialized, the location is stored as the initial request
   * instead of being navigated to right away.
   */
  public void startNavigatingToLocation(NavigateResourcePanelArguments args) {
    verifyNotClosed();

    if (m_contentWorking) {
      Log.d(TAG, "startNavigatingToLocation is navigating while we're already working");
    }

    // A failed display ignores location requests, including the ones made before initialization.
    if (m_failedDisplay) {
      Log.w(TAG, "startNavigatingToLocation not navigating because failed display");
      return;
    }

    if (args.location == null) {
      Log.w(TAG, "startNavigatingToLocation not navigating because provided location is null");
    } else if (!m_finishedInitializingResourceDisplay) {
      Log.w(TAG, "startNavigatingToLocation setting initial location because uninitialized display");

      // Before initialization: a required initial request is replaced only by another required one
      // (an optional one keeps its inline search data only). An optional initial location is
      // pushed onto the fallback list and the new one becomes optional.
      ResourceLocationRequirement originalRequirement = m_initialRequest.getLocationRequirement();
      if (originalRequirement == ResourceLocationRequirement.REQUIRED) {
        ResourceLocationRequirement newRequirement = args.locationRequirement;
        if (newRequirement == ResourceLocationRequirement.REQUIRED) {
          // A new required location replaces the original required one.
          Log.w(TAG, "startNavigatingToLocation has uninitialized display -- replacing original required location with this required location");

          m_initialRequest = new ResourceNavigationRequest(
              args.panelNavigationArguments, args.location, args.locationRequirement);
        } else {
          // If the originally provided navigation request was required, we need
          // to go with that one, disregarding any optional request that was just given.
          Log.w(TAG, "startNavigatingToLocation has uninitialized display -- ignoring optional location because we originally specified a required location");

          m_inlineSearchDisplayData = args.inlineSearchDisplayData;
          m_inlineSearchMatches = args.inlineSearchMatches;
        }
      } else {
        // Fallback locations are tried in the order they were added, before the resource's own
        // defaults.
        if (m_initialRequest.getLocation() != null) {
          if (m_defaultLocations == null) {
            m_defaultLocations = Lists.newArrayList();
          }

          m_defaultLocations.add(m_initialRequest.getLocation());
        }

        Log.w(TAG, "startNavigatingToLocation has uninitialized display -- enqueuing old location and setting new as optional");

        m_initialRequest = new ResourceNavigationRequest(
            args.panelNavigationArguments, args.location, ResourceLocationRequirement.OPTIONAL);
      }
    } else {
      // New inline search data replaces the old and reloads filters; no data when the display
      // still has results clears them and refreshes.
      InlineSearchDisplayData newInlineSearchDisplayData = args.inlineSearchDisplayData;
      if (newInlineSearchDisplayData != null) {
        m_inlineSearchDisplayData = newInlineSearchDisplayData;
        m_inlineSearchMatches = args.inlineSearchMatches;

        // Show the start and end inline search match colors for the new inline search match set.
        m_isInlineStartAndEndVisible = true;

        m_resourceDisplay.setInlineSearchDisplayData(newInlineSearchDisplayData);
        reloadUserVisualFilters();
      } else if (m_resourceDisplay.isInlineSearchResultsSet()) {
        m_inlineSearchDisplayData = null;
        m_resourceDisplay.clearInlineSearchDisplayData();
        reloadUserVisualFilters();
        m_resourceDisplay.refreshDisplay();
      }

      Log.w(TAG, "startNavigatingToLocation enqueuing request");
      // The fallback list from before initialization is passed along as well.
      startNavigating(
          new ResourceNavigationRequest(
              args.panelNavigationArguments, args.location, args.locationRequirement),
          m_defaultLocations);
    }
  }

  /** Navigates to today's reference, using the lectionary or devotional type when the resource is one. */
  private void goToToday() {
    IDataTypeReference todayReference;
    // Lectionary and devotional resources use their own "today" reference type; others ask for a
    // plain today reference.
    if (m_resource.isLectionary()) {
      todayReference = DataTypeUtility.getTodayReference(CommonResourceType.BibleLectionary);
    } else if (m_resource.isDailyDevotional()) {
      todayReference = DataTypeUtility.getTodayReference(CommonResourceType.DailyDevotional);
    } else {
      todayReference = DataTypeUtility.getTodayReference(null);
    }

    // Navigation fails silently, only logged, when no reference exists for today.
    if (todayReference != null) {
      ReadingPanelNavigationArguments panelArguments =
          new ReadingPanelNavigationArguments(m_panelHistoryManager.getNextNavigationId(),
              NavigationSource.OTHER, PaneLinkOptions.LINK_ON_NAVIGATED, HistoryOptions.INCLUDE);

      startNavigating(
          new ResourceNavigationRequest(
              panelArguments, new ReferenceFeatureLocation(todayReference),
              ResourceLocationRequirement.REQUIRED),
          /* defaultLocations */ null);
    } else {
      Log.e(TAG, "Could not find today's reference");
    }
  }

  /**
   * Returns true if audio is available for this resource.
   */
  public boolean isAudioAvailable() {
    return m_readAlongResourceManager.isAudioAvailable(m_resource.getResourceId());
  }

  public boolean isAudioAvailable(int indexedOffset) {
    return m_readAlongResourceManager.isAudioAvailable(m_resource.getResourceId(), indexedOffset);
  }

  /**
   * Toggles audio playback. When starting, audio is navigated to the given indexed offset.
   *
   * @param indexedOffset The indexed offset for the position where audio should start.
   */
  public void playAudio(int indexedOffset) {
    // Stop if already connected to audio; otherwise start playing.
    if (m_readAlongResourceManager.isConnectedToAudio(m_audioMarkListener)) {
      // Disconnecting both stops the listener and tells the audio controller playback has
      // finished.
      m_readAlongResourceManager.tryDisconnectFromAudio(m_audioMarkListener);

      m_audioController.broadcastAudioFinished();
    } else {
      m_readAlongResourceManager.navigateAudio(m_audioMarkListener, indexedOffset, true);
      m_audioController.requestPlay();
    }
  }

  /**
   * Retry initializing the resource display due to an error.
   *
   * @param resourceError The resource error that occurred.
   */
  public void retryResourceDisplay(ResourceError resourceError) {
    // Retrying first clears the failure and shows the flipper again.
    if (hasFailedResourceDisplay()) {
      resetFailedResourceDisplay();
    }

    switch (resourceError) {
      case ACCESS_DENIED:
        // Access errors refresh licenses first; UpdateLicensesTask restarts initialization when it
        // finishes.
        if (m_updateLicensesTask == null) {
          m_updateLicensesTask = OurAsyncTask.execute(new UpdateLicensesTask());
        }
        break;

      case OPEN_ONLINE:
      case OPEN_LOCAL:
      case OTHER:
      case NONE:
        startInitializingResourceDisplay();
        break;

      // Clears the stored initialized version and throws, as getErrorString does for the same
      // error.
      case ERROR_INITIALIZE: {
        LogosServices.getInitializationManager(m_applicationContext).clearLastInitializedVersion();

        throw new IllegalStateException("LRSystemDataFiles install corrupted");
      }

      default:
        break;
    }
  }

  /**
   * Notifies the fragment that the orientation has changed.
   */
  public void onOrientationChanged() {
    // Selection geometry doesn't survive rotation, so both are cleared before the width limit is
    // recomputed.
    closeSelectionPopup();
    clearSelection();
    updateMaxResourceWidth();
  }

  public void redrawAfterScreenTurnedOn() {
    Log.d(TAG, "redrawAfterScreenTurnedOn");

    // Only draw if no initialize, draw or navigate work is already pending.
    boolean inWorkNotRequiringForegrounding =
        EnumAsyncWorkUnit.hasPendingUncancelledWork(
            m_runner, EnumSet.of(ReadAsyncWorkKind.Initialize, ReadAsyncWorkKind.Draw, ReadAsyncWorkKind.Navigate));
    // A draw is started only when no initialize, draw or navigate work is queued, since those
    // already lead to a redraw.
    if (!inWorkNotRequiringForegrounding) {
      startDrawing();
    }
  }

  /**
   * Cancels all outstanding navigate, hit, update selection, update selection action menu
   * and update position work units, and closes any popup.
   * Only applies once we have completed the initial navigation.
   */
  public boolean cancelUserWork() {
    verifyNotClosed();

    // Before the initial navigation nothing is cancelled, so the first navigation can't be stopped
    // by user actions.
    if (m_hasNavigatedToInitialPosition) {
      EnumSet<ReadAsyncWorkKind> kindsToStop = EnumSet.of(ReadAsyncWorkKind.Navigate,
          ReadAsyncWorkKind.Hit, ReadAsyncWorkKind.UpdateSelection,
          ReadAsyncWorkKind.UpdateSelectionActionMenu, ReadAsyncWorkKind.UpdatePosition);

      // Returns true only if there was pending uncancelled work to stop, which lets onDown report
      // a dismissal.
      if (EnumAsyncWorkUnit.hasPendingUncancelledWork(m_runner, kindsToStop) || m_resourcePopup.hasPendingUncancelledWork()) {
        Log.i(TAG, "Cancelling all user work");

        closePopup();
        EnumAsyncWorkUnit.cancelWork(m_runner, kindsToStop);

        return true;
      }
    }

    return false;
  }

  /**
   * Closes any popups being displayed.
   */
  public boolean closePopup() {
    verifyNotClosed();

    // Hiding a popup also clears the render-only selection that marks its source.
    if (m_resourcePopup.hidePopup()) {
      clearSelection();
      return true;
    }

    return false;
  }

  /**
   * Closes selection popup.
   */
  public boolean closeSelectionPopup() {
    return m_selectionModel.closeSelectionPopup();
  }

  /**
   * Clears any selection in progress.
   */
  public void clearSelection() {
    m_selectionModel.clearSelection();
  }

  @Override
  public void close() {
    // A second close() throws through verifyNotClosed.
    verifyNotClosed();

    Log.i(TAG, hashCode() + " (LRD=" + (m_resourceDisplay != null ? m_resourceDisplay.hashCode() : null) + " Closing");

    // Cancel work first, before the objects it uses are closed.
    m_closedWorkState.cancel();

    // Disconnected before the listeners so no more audio marks reach a closing panel.
    m_readAlongResourceManager.tryDisconnectFromAudio(m_audioMarkListener);

    m_settingsModel.removeOnSettingChanged(m_onDigitalLibrarySettingChanged);
    m_settingsModel.removeOnAppSettingsChangedListener(m_appSettingsChangedListener);

    // The native display and filter models are closed only after the runner has shut down, since
    // queued work may still be using them.
    m_runner.shutdown(new QueuedAsyncTaskRunner.ShutdownListener() {
      @Override
      public void onShutdown() {
        if (m_resourceDisplay != null) {
          m_resourceDisplay.close();
        }

        for (UserVisualFilterModel userVisualFilterModel : m_userVisualFilterModels) {
          userVisualFilterModel.close();
        }
      }
    });

    // Views are released right away, without waiting for the runner's shutdown.
    releaseActivityViews();

    m_resourcePopup.close();
    m_userInputsModel.close();

    VisualFilterManager.getInstance().removeUserVisualFiltersChangedListener(m_userVisualFiltersChangedListener);

    m_resourceTitle = null;
    m_abbreviatedTitle = null;
    // Set last; the work-unit handlers check this flag and return early.
    m_closed = true;
  }

  protected int getNumberOfSectionsForWorksheet() {
    return m_panelFragment.getNumberOfSectionsForWorksheet(m_worksheetSectionId);
  }

  protected int getSectionNumberForWorksheet() {
    return m_panelFragment.getSectionNumberForWorksheet(m_worksheetSectionId);
  }

  private void onResourceLinkClicked(ResourceDisplayRegion hotspot, Rect bounds,
          String zoneName) {
    // Dispatches a tapped hyperlink by type; bounds are screen coordinates used to place popups.
    ResourceDisplayAction hotspotAction = hotspot.getActiveHyperlink();

    StringBuilder sb = new StringBuilder();
    sb.append(hotspotAction.getDisplayLink());
    sb.append("|");
    sb.append(hotspotAction.getResourceId());
    sb.append("|");
    sb.append(hotspotAction.getData());
    sb.append("|");
    sb.append(hotspot.getBoundingRect());
    Log.i(TAG, "Tapped: " + sb.toString());

    // Unknown link types are only logged.
    switch (hotspotAction.getDisplayLink()) {
      case COMMAND:
        if (!onCommandLinkClicked(hotspotAction.getResourceId(), hotspotAction.getData(), zoneName)) {
          Log.w(TAG, "Could not handle hotspot data as " + hotspotAction.getDisplayLink());
        }
        break;

      case RESOURCE_JUMP_ARTICLE:
      case RESOURCE_JUMP_POSITION:
      case RESOURCE_JUMP_REFERENCE:
      case RESOURCE_JUMP_OFFSET:
      case TABLE:
      case SIDEBAR:
        onJumpLinkClicked(hotspotAction.getResourceId(), hotspotAction.getData(), hotspotAction.getDisplayLink());
        break;

      // Footnote popups also leave a render-only selection on the tapped hotspot; hidePopup later
      // clears it.
      case POPUP: {
        m_resourcePopup.showPopupFootnote(hotspotAction.getData(), bounds);
        m_selectionModel.makeRenderOnlySelection(hotspot);
        break;
      }

      case REFERENCE: {
        String reference = hotspotAction.getData();

        // An embedded display URI takes precedence; otherwise the data is parsed as a data type
        // reference.
        EmbeddedResourceDisplayUri embeddedResourceDisplayUri =
          EmbeddedResourceDisplayUri.create(reference);

        if (embeddedResourceDisplayUri != null) {
          handleEmbeddedResourceDisplayUri(embeddedResourceDisplayUri, bounds);
        } else {
          IDataTypeReference dataTypeReference =
            LogosServices.getDataTypeManager(
              ApplicationUtility.getApplicationContext()).tryLoadReference(reference);

          // References that fail to parse are only logged.
          if (dataTypeReference != null) {
            // Factbook references are handed to the link listener instead of shown in a popup.
            if (ResourceUrlUtility.INSTANCE.isFactbookReference(reference)) {
              m_linkListener.onFactbookLinkClicked(reference);
            } else {
              m_resourcePopup.showPopupReferencePreview(
                dataTypeReference, bounds, getMilestoneDataTypes());
              m_selectionModel.makeRenderOnlySelection(hotspot);
            }
          } else {
            Log.w(TAG, "Failed to load hotspot reference");
          }
        }
        break;
      }

      default:
        Log.w(TAG, "Unexpected display link type: " + hotspotAction.getDisplayLink().name());
        break;
    }
  }

    private void handleEmbeddedResourceDisplayUri(EmbeddedResourceDisplayUri uri, Rect boundingRect) {
        // Community notes open the side panel for a reference, given with the visible milestones,
        // or for a note offset; a URI with neither does nothing.
        if (uri instanceof CommunityNoteEmbeddedResourceDisplayUri) {
            CommunityNoteEmbeddedResourceDisplayUri commUri = (CommunityNoteEmbeddedResourceDisplayUri) uri;
            if (commUri.getReference() != null) {
                // The visible milestones go with the request so the side panel has context for the
                // tapped reference.
                List<IDataTypeReference> refs = Milestone.toCommunityNotesReferences(m_visibleMilestones);

                IDataTypeReference loadedReference = LogosServices.getDataTypeManager(ApplicationUtility.getApplicationContext()).tryLoadReference(commUri.getReference());
                Log.i("ResourcePanelDisplay", "Showing community note info for reference " + loadedReference);
                ReferenceCommunityNotesRequest request = new ReferenceCommunityNotesRequest(m_resource, refs, loadedReference);
                m_panelParent.showCommunityNotesSidePanel(request);
            } else if (commUri.getOffset() != null) {
                int offset = commUri.getOffset();
                Log.i("ResourcePanelDisplay", "Showing community note info for note at offset " + offset);
                ResourceOffsetCommunityNotesRequest request = new ResourceOffsetCommunityNotesRequest(m_resource, offset);
                m_panelParent.showCommunityNotesSidePanel(request);
            }
        } else if (uri instanceof NoteEmbeddedResourceDisplayUri) {
            NoteEmbeddedResourceDisplayUri noteUri = (NoteEmbeddedResourceDisplayUri) uri;
            IPopupNote note = LogosServices.getNotesToolManager().getPopupNote(noteUri.getNoteId());
            Log.i("ResourcePanelDisplay", "Showing popup preview for note id " + noteUri.getNoteId());
            showPopupNote(note, boundingRect);
        } else if (uri instanceof ReadingPlanEmbeddedResourceDisplayUri) {
            ReadingPlanEmbeddedResourceDisplayUri readingPlanUri = (ReadingPlanEmbeddedResourceDisplayUri) uri;
            Log.i("ResourcePanelDisplay", "Marking reading plan session as read " + readingPlanUri.getSessionIndex());
            LogosServices.getReadingPlanManager(ApplicationUtility.getApplicationContext()).markReadingPlan(readingPlanUri.getDocumentId(), readingPlanUri.getSessionIndex());
        } else if (uri instanceof ResourceLocationEmbeddedResourceDisplayUri) {
            ResourceLocationEmbeddedResourceDisplayUri locationUri = (ResourceLocationEmbeddedResourceDisplayUri) uri;
            // A location URI that can't be built into a URI is ignored.
            Uri newUri = LogosUriUtility.createBestLogosUri(locationUri.getResourceId(), locationUri.getPosition(), locationUri.getReference());

            if (newUri != null) {
                Log.i("ResourcePanelDisplay", "Navigating to logos res uri " + newUri);

                ReadingFeatureArguments request = new ReadingFeatureArguments(newUri);
                m_panelParent.makePendingRequest(request);
            }
        }
    }

    private boolean onCommandLinkClicked(String resourceId, String command, String clickedPosition) {
        boolean result = false;

        // Checks in order: GoToURL, then embedded MCIWindow media, then GoToToday; each later one
        // runs only if nothing earlier handled the command.
        Matcher m = GO_TO_URL_PATTERN.matcher(command);
        if (m.matches()) {
            String url = m.group(1);
            Log.d("ResourcePanelDisplay", "Command link clicked: " + url);

            Uri goToUrl = Uri.parse(url);
            // logos4 URIs go to the reading fragment and ref.ly hosts become internal links;
            // anything left unhandled opens in the browser, so a matching GoToURL always counts as
            // handled.
            if (goToUrl != null && "logos4".equals(goToUrl.getScheme())) {
                result = getReadingFragment().handleLogos4Uri(goToUrl);
            } else if (goToUrl != null && "ref.ly".equalsIgnoreCase(goToUrl.getHost())) {
                goToUrl = LogosUriUtility.createLogosUriFromReflyUri(goToUrl);
                result = onLogosLinkClicked(resourceId, new LogosUri(goToUrl), clickedPosition);
            }
            if (!result) {
                IntentUtility.openUrlInBrowser(m_panelFragment.getActivity(), url);
                result = true;
            }
        }

        //Try to see if it's media embedded in a resource document
        if (!result && command.contains("MCIWindow")) {
            String caption = "";
            boolean playAutomatically = false;

            List<String> tags = Lists.newArrayList();
            // Each find() collects the next bracketed tag, for example "[autostart]" or "[caption
            // Title]".
            Matcher staticMatcher = MCIWINDOW_PATTERN.matcher(command);
            while (staticMatcher.find()) {
                tags.add(staticMatcher.group(1));
            }

            String mediaUrl = null;
            // "[autostart]" turns on autoplay, "[caption X]" yields X by dropping the 9-character
            // prefix and the closing bracket, and "[%url]" yields the URL by dropping "[%" and
            // "]".
            for (String tag : tags) {
                if (tag.equals("[autostart]")) {
                    playAutomatically = true;
                } else if (tag.startsWith("[caption ")) {
                    caption = tag.substring(9, tag.length() - 1);
                } else if (tag.startsWith("[%")) {
                    mediaUrl = tag.substring(2, tag.length() - 1);
                }
            }

            // Only http(s) media is played; audio extensions go to the audio controller, anything
            // else to the media viewer.
            if (mediaUrl != null && mediaUrl.startsWith("http")) {
                if (FileUtility.hasAudioExtension(mediaUrl)) {
                    SingleTrackAudioDataSource source = new SingleTrackAudioDataSource(mediaUrl, caption, m_resource.getResourceId());
                    SingleTrackAudioRequest audioRequest = new SingleTrackAudioRequest(playAutomatically, false);
                    m_audioController.requestNavigation(source, audioRequest);
                } else {
                    IViewMediaManager viewMediaManager = LogosServices.getViewMediaManager(ApplicationUtility.getApplicationContext());
                    if (viewMediaManager != null) {
                        viewMediaManager.startViewMediaActivity(m_panelFragment.getActivity(), m_resource.getResourceId(), new LogosUri(
                                mediaUrl), null, null, null, null, m_resource.getDrmRestrictions(null));
                    }
                }
            } else {
                Log.i("ResourcePanelDisplay", "Not playing back media embedded in a resource yet. caption: " + caption + " url:" + mediaUrl);
            }
        }

        // Checked by substring, so any command that contains GoToToday navigates to today's
        // reference.
        if (!result && command.contains("GoToToday")) {
            goToToday();
            result = true;
        }

        return result;
    }

    private boolean onLogosLinkClicked(String resourceId, LogosUri uri, String clickedPosition) {
        Log.d("ResourcePanelDisplay", "Logos link clicked: " + uri.toString() + ", " + uri.getScheme() + ", " + uri.getSegment());

        // Handles three link kinds: Places opens the media viewer, topic guides open only when the
        // product offers them, and atlas links open a web atlas URL.
        if ("Places".equals(uri.getSegment())) {
            Activity activity = m_panelParent.getActivity();
            if (activity != null) {
                LogosServices.getViewMediaManager(ApplicationUtility.getApplicationContext()).startViewMediaActivity(
                        activity, resourceId, uri, null, null, clickedPosition, null, m_resource.getDrmRestrictions(null));
            }
        } else if ("Topic Guide".equals(uri.getParameters().get("t"))) {
            if (m_productConfiguration.getGuides().contains(ISharedProductConfiguration.ProductConfigurationGuide.TOPIC_GUIDE)) {
                getReadingFragment().handleLogos4Uri(uri.getUri());
            }
        } else if ("atlas".equalsIgnoreCase(uri.getEncodedSegment())) {
            // The last mapid wins; a mapstylekind of "fl" or "flat" selects the flat style, and
            // anything else leaves terrain.
            List<Map.Entry<String, String>> parameters = new ArrayList<Map.Entry<String, String>>(uri.getParameters().entrySet());
            String mapId = null;
            String mapStyle = null;
            for (Map.Entry<String, String> entry : parameters) {
                if ("mapid".equalsIgnoreCase(entry.getKey())) {
                    mapId = entry.getValue();
                } else if ("mapstylekind".equalsIgnoreCase(entry.getKey())) {
                    String value = entry.getValue();
                    if (value.equals("fl") || value.equals("flat")) {
                        mapStyle = "flat";
                    }
                }
            }
            if (mapStyle == null) {
                mapStyle = "terrain";
            }
            if (mapId != null) {
                String baseUrl = LogosServices.getProductConfiguration(ApplicationUtility.getApplicationContext()).getWebAppUrl();
                String atlasUrl = baseUrl + "/tools/atlas/" + mapId + "?layout-reading&style=" + mapStyle;
                IntentUtility.openUrlInBrowser(m_panelFragment.getActivity(), atlasUrl);
            }
        }

        // Returns true even when no branch matched, so onCommandLinkClicked won't fall back to the
        // browser for these links.
        return true;
    }

    private void onJumpLinkClicked(String resourceId, String data, ResourceDisplayLinkType linkType) {
        Log.i("ResourcePanelDisplay", "Clicked jump link for resourceId=" + resourceId + ", data=" + data + ", linkType=" + linkType);
        // The parent decides where to open the request.
        ResourcePanelNavigationRequest nextRequest = getRequest(resourceId, data, linkType);

        // Simply pass the request to be handled by the panel parent.
        m_panelParent.handleResourceNavigationRequest(nextRequest);
    }

    private ResourcePanelNavigationRequest getRequest(String resourceId, String data, ResourceDisplayLinkType linkType) {
        ILibraryCatalog catalog = LogosServices.getLibraryCatalog();
        String normalizedResourceId = catalog.normalizeResourceId(resourceId);
        ResourcePanelNavigationRequest result = new ResourcePanelNavigationRequest();
        // An empty id or this resource's id reuses a clone of this resource; otherwise the
        // resource is opened by its normalized id.
        if (StringUtility.isNullOrEmpty(normalizedResourceId) || Objects.equal(normalizedResourceId, m_resource.getResourceId())) {
            // Navigate to the same resource.
            result.resource = m_resource.cloneResource();
        } else {
            // If the resource can't be opened and in-app purchasing is allowed, a resource missing
            // from the catalog sets storeResourceId instead of a resource.
            Resource resource = LogosServices.getOpenResourceHelper().openResource(normalizedResourceId);
            if (resource == null) {
                // The resource is not installed.
                if (LogosServices.getInAppPurchasingManager(m_applicationContext).allowInAppPurchasing()
                        && catalog.getResourceInfo(normalizedResourceId, ResourceFieldSet.RESOURCE_ID) == null) {
                    // The resource is not in the catalog.
                    result.storeResourceId = normalizedResourceId;
                }
            } else {
                result.resource = resource;
            }
        }
        // Link data is read only when a resource was resolved.
        if (result.resource != null) {
            if (linkType == ResourceDisplayLinkType.RESOURCE_JUMP_REFERENCE) {
                // "topic+topics" data carries a headword after the prefix and one separator
                // character; other reference data is parsed as a reference.
                if (data.startsWith("topic+topics")) {
                    result.headword = data.substring("topic+topics".length() + 1);
                } else {
                    result.reference = LogosServices.getDataTypeManager(ApplicationUtility.getApplicationContext()).tryLoadReference(data);
                }
            } else if (linkType == ResourceDisplayLinkType.RESOURCE_JUMP_POSITION) {
                result.savedPosition = data;
            } else if (linkType == ResourceDisplayLinkType.RESOURCE_JUMP_OFFSET) {
                // Offsets that don't parse fall back to 0.
                try {
                    result.resourceOffset = Integer.parseInt(data);
                } catch (NumberFormatException e) {
                    result.resourceOffset = 0;
                }
            } else {
                result.articleId = data;
            }
        }
        // Sidebars, tables and every link from a popup display open modally.
        if (linkType == ResourceDisplayLinkType.SIDEBAR || linkType == ResourceDisplayLinkType.TABLE || m_panelParent.isPopupDisplay()) {
            result.openLocation = OpenLocation.MODAL;
        }
        return result;
    }

    private void startDrawing() {
        startDrawing(true);
    }

    public void startDrawing(boolean showWorkingIndicator) {
        // Closing and failed displays don't draw; any selection is cleared first because the
        // layout may change.
        if (m_contentWorking) {
            Log.d("ResourcePanelDisplay", "startDrawing while we're already working");
        }
        // If we're closing, we don't want to start anything new.
        if (m_closing) {
            Log.w("ResourcePanelDisplay", "startDrawing not drawing because closing");
        }
        // If we've already failed, there's no point in continuing.
        else if (m_failedDisplay) {
            Log.w("ResourcePanelDisplay", "startDrawing not drawing because failed display");
        } else {
            Log.i("ResourcePanelDisplay", "startDrawing requested");
            clearSelection();
            EnumAsyncWorkUnit<ResourcePositionData, ResourcePanelDisplay.ReadAsyncWorkKind> task = new EnumAsyncWorkUnit<ResourcePositionData, ReadAsyncWorkKind>(ReadAsyncWorkKind.Draw) {
                @Override
                protected void onPreExecute() {
                    Log.d("ResourcePanelDisplay", "performing startDrawing");
                    // Work indicator with a delay; the caller decides whether it is shown at all.
                    setWorking(true, showWorkingIndicator, true);

                    // Sets the renderer that a size change left uninitialized, before the
                    // background draw runs.
                    if (!m_initializedRenderer && m_hasRenderer) {
                        Log.i("ResourcePanelDisplay", "The resource view size changed and we don't have an initialized renderer, so setting it");
                        m_resourceDisplay.setRenderer(getActiveRenderer());
                        m_initializedRenderer = true;
                    }
                }

                @Override
                protected ResourcePositionData doInBackground() {
                    ResourcePositionData positionData = null;
                    try (CloseableLock lock = SinaiLock.INSTANCE.lock(m_resource.getResourceId())) {
                        long before = System.currentTimeMillis();
                        Log.d("ResourcePanelDisplay", ResourcePanelDisplay.this.hashCode() + " (LRD=" + (m_resourceDisplay == null ? null : m_resourceDisplay.hashCode())
                                + ", closed=" + m_closed + ") Calling m_resourceDisplay.draw");
                        // The native draw is given both the unit's state and the closed state, so
                        // either can stop it.
                        if (m_resourceDisplay != null) {
                            m_resourceDisplay.draw(getWorkState(), m_closedWorkState);
                            ResourcePosition position = m_resourceDisplay.getPosition();
                            ResourceTextRange visibleRange = m_resourceDisplay.getVisibleRange();
                            try {
                                // A null visible range gives offset 0 and length 0.
                                int indexedOffset = visibleRange == null ? 0 : visibleRange.getIndexedOffset();
                                int indexedLength = visibleRange == null ? 0 : visibleRange.getIndexedLength();
                                if (position != null) {
                                    positionData = new ResourcePositionData(
                                            position, position.saveToString(), position.getArticleName(), indexedOffset, indexedLength);
                                }
                            } catch (ResourcePositionLoadException e) {
                                Log.w("ResourcePanelDisplay", e);
                            }
                        }
                        Log.d("ResourcePanelDisplay", ResourcePanelDisplay.this.hashCode() + " (LRD=" + (m_resourceDisplay == null ? null : m_resourceDisplay.hashCode())
                                + ", closed=" + m_closed + ") Draw took " + (System.currentTimeMillis() - before) + "ms");
                    }
                    return positionData;
                }

                @Override
                protected void onPostExecute(ResourcePositionData result) {
                    // Results of a draw that finished after close are dropped.
                    if (!m_closed && m_resourceDisplay != null) {
                        setWorking(false);
                        m_positionData = result;
                        m_visibleMilestones = m_resourceDisplay.getVisibleMilestones();
                        // The scroll window follows the new visible range only when a position was
                        // drawn.
                        if (m_scrollProvider != null && m_positionData != null) {
                            m_scrollProvider.setViewWindow(m_positionData.m_indexedOffset, m_positionData.m_indexedLength);
                        }
                        // Each completed draw schedules a position save, updates the header and
                        // the inline state, and reports startup as completed.
                        uploadLastPositionSoon();
                        updateHeader();
                        checkIfInlineStartOrEndOffScreen();
                        relayPositionInFilter();
                        SharedResourceDisplayTrackerUtility.startupCompleted(m_resourceDisplay.getClass().getSimpleName());
                    }
                }
            };
            run(task);
        }
    }

    private void startUpdatingMargins() {
        if (!m_finishedInitializingResourceDisplay) {
            return;
        }

        // No-op before initialization. Since run() for UpdateMargins cancels queued Draw work, the
        // draw after it is started again.
        EnumAsyncWorkUnit<Void, ResourcePanelDisplay.ReadAsyncWorkKind> task = new EnumAsyncWorkUnit<Void, ReadAsyncWorkKind>(
            ReadAsyncWorkKind.UpdateMargins) {
            @Override
            protected void onPreExecute() {
                setWorking(true);
            }

            @Override
            protected Void doInBackground() {
                try (CloseableLock lock = SinaiLock.INSTANCE.lock(m_resource.getResourceId())) {
                    if (m_resourceDisplay != null) {
                        m_resourceDisplay.updateMargins();
                    }
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Void result) {
                if (m_closed) {
                    return;
                }
                setWorking(false);
            }
        };
        // Submitted before the draw so the draw uses the new margins.
        run(task);

        startDrawing();
    }

    private void startVerseMapRelativePositionLoadData() {
        // A single loader per instance; it isn't restarted even if the load produced nothing.
        if (m_verseMapDataAsyncLoader == null) {
            m_verseMapDataAsyncLoader = OurAsyncTask.execute(new VerseMapDataLoadTask());
        }
    }

    private void startNavigating(final ResourceNavigationRequest navigationRequest, final List<FeatureLocation> defaultLocations) {
        // Marks arriving while connected audio is followed are ignored until completeNavigation
        // resyncs audio.
        if (m_readAlongResourceManager.isConnectedToAudio(m_audioMarkListener)) {
            m_ignoreAudioMarks = true;
        }

        doStartNavigating(navigationRequest, defaultLocations);
    }

    private void doStartNavigating(final ResourceNavigationRequest request, final List<FeatureLocation> defaultLocations) {
        //if our source is a scroll action, these items need to wait for the resource to load before they happen
        if (!request.getNavigationArguments().getNavigationSource().isAlreadyScrolling()) {
            closeSelectionPopup();
            clearSelection();
            WindowUtility.hideSoftKeyboard(m_panelFragment.getActivity(), m_panelFragment.getActivity().getWindow());
        }

        // Read now, on the main thread, to decide whether the background step prepares read-along
        // data.
        final boolean playAudioRequested = Objects.equal(m_resource.getResourceId(),
                m_readAlongResourceManager.pendingPlaySurfaceResourceId());
        
        Log.d("ResourcePanelDisplay", "doStartNavigating requested");
        run(new EnumAsyncWorkUnit<NavigationBackgroundResult, ReadAsyncWorkKind>(ReadAsyncWorkKind.Navigate) {
            @Override
            protected void onPreExecute() {
                Log.i("ResourcePanelDisplay", "Performing doStartNavigating navigation request=" + request);
                
                // After the initial navigation, each non-scroll navigation first records the
                // current place, so history holds the location being left.
                if (m_hasNavigatedToInitialPosition && !request.getNavigationArguments().getNavigationSource().isAlreadyScrolling()) {
                    updateHistory(request.getNavigationArguments(), true);
                }
                
                setWorking(true);
                
                // Page turns render into the child that isn't shown (0 or 1) so flipPage can
                // animate to it; scrolls reuse the shown child.
                if (request.getPageTurnDirection() != null || request.getScrollAmount() != null) {
                    View targetChild = m_flipperView.getChildAt(m_flipperView.getDisplayedChild());
                    if (request.getPageTurnDirection() != null) {
                        if (m_flipperView.getDisplayedChild() == 0) {
                            targetChild = m_flipperView.getChildAt(1);
                        } else {
                            targetChild = m_flipperView.getChildAt(0);
                        }
                    }
                    ResourceDisplayRenderer newRenderer = (ResourceDisplayRenderer) targetChild.findViewById(R.id.read_display_resource);
                    // A zero-sized view leaves the display without a renderer, and the block below
                    // restores one only when m_hasRenderer is still set.
                    if (newRenderer.getDisplayHeight() != 0 && newRenderer.getDisplayWidth() != 0) {
                        m_resourceDisplay.setRenderer(newRenderer);
                    } else {
                        //if the view has no size, don't trust it as it probably is not visible and will fail to initialize properly
                        m_resourceDisplay.setRenderer(null);
                        m_hasRenderer = false;
                        m_initializedRenderer = false;
                    }
                }
                // Catches a renderer left unset after a size change or a settings switch.
                if (!m_initializedRenderer) {
                    if (m_hasRenderer) {
                        //assume the resource view size has changed, so update it
                        Log.i("ResourcePanelDisplay", "The resource view size changed and we don't have an initialized renderer, so setting it");
                        m_resourceDisplay.setRenderer(getActiveRenderer());
                        m_initializedRenderer = true;
                    }
                }
            }
            
            @Override
            protected NavigationBackgroundResult doInBackground() {
                try (CloseableLock lock = SinaiLock.INSTANCE.lock(m_resource.getResourceId())) {
    
                    boolean successfullyNavigated = false;
                    
                    //start with the assumption that we have achieved the most important request
                    boolean successfullyNavigatedToRequestedLocation = true;
                    
                    // Find results are present only when the request has at least one
                    // contextualized range.
                    boolean requestedScroll = request.getScrollAmount() != null;
                    boolean mayNeedToUpdateScrollPosition = requestedScroll && request.getNavigationArguments().getNavigationSource().hasMoreScrolling();
                    boolean requestedFindResults = request.getInlineSearchDisplayData() != null && request.getInlineSearchDisplayData().getContextualizedRanges().size() > 0;
                    
                    // Initial navigation tries the requested location (without an immediate screen
                    // update when find results are pending), then the fallback chain; landing on a
                    // fallback counts as reaching the request only if none was given.
                    if (!m_hasNavigatedToInitialPosition) {
                        //first, try a direct match
                        if (request.getLocation() != null) {
                            Log.d("ResourcePanelDisplay", "Attempting to use requested location for " + m_resource.getResourceId() + ": " + request.getLocation());
                            // don't update the screen right away when inline find results were requested
                            successfullyNavigated = navigateToLocation(request.getLocation(), !requestedFindResults);
                            successfullyNavigatedToRequestedLocation = successfullyNavigated;
                        }
                        
                        if (!successfullyNavigated && !getWorkState().isCancelled()) {
                            //either we had no location defined, or we didn't find that location
                            successfullyNavigated = navigateToBestInitialLocation(defaultLocations);
                            successfullyNavigatedToRequestedLocation = request.getLocation() == null;
                        } else {
                            successfullyNavigatedToRequestedLocation = successfullyNavigated;
                        }
                    } else {
                        // After initialization, exactly one of location, page direction or scroll
                        // is used in that order; a request with none of them fails.
                        if (request.getLocation() != null) {
                            successfullyNavigated = navigateToLocation(request.getLocation());
                            successfullyNavigatedToRequestedLocation = successfullyNavigated;
                        } else if (request.getPageTurnDirection() != null) {
                            successfullyNavigated = navigateToPage(request.getPageTurnDirection());
                            successfullyNavigatedToRequestedLocation = successfullyNavigated;
                        } else if (requestedScroll) {
                            // Float.MIN_VALUE from the native scroll means failure; otherwise the
                            // moved pixels are fed back to the paginated touch listener.
                            float moveAmount = navigateByScrolling(request.getScrollAmount());
                            successfullyNavigated = moveAmount != Float.MIN_VALUE;
                            successfullyNavigatedToRequestedLocation = successfullyNavigated;
                            if (successfullyNavigated && m_scrollingOnTouchListener != null) {
                                m_scrollingOnTouchListener.additionalScroll(moveAmount);
                            }
                        } else {
                            successfullyNavigatedToRequestedLocation = false;
                        }
                    }
                    ResourcePositionData positionData = null;
                    // Position data is taken after any successful navigation, and after a failed
                    // one too once initial navigation is done, so the panel still learns where it
                    // is.
                    if (successfullyNavigated || m_hasNavigatedToInitialPosition) {
                        if (!mayNeedToUpdateScrollPosition) {
                            final ResourcePosition position = m_resourceDisplay.getPosition();
                            ResourceTextRange visibleRange = m_resourceDisplay.getVisibleRange();
                            if (position != null) {
                                try {
                                    positionData = new ResourcePositionData(
                                            position,
                                            position.saveToString(),
                                            position.getArticleName(),
                                            visibleRange == null ? 0 : visibleRange.getIndexedOffset(),
                                            visibleRange == null ? 0 : visibleRange.getIndexedLength()
                                    );
                                } catch (ResourcePositionLoadException e) {
                                    Log.w("ResourcePanelDisplay", e);
                                }
                            }
                        }
                    }

                    // Read-along data is prepared only when playback is pending for this resource.
                    if (playAudioRequested && m_resource.isAudioTarget()) {
                        // Prepare the read-along data for audio playback.
                        m_readAlongResourceManager.prepareReadAlongResource(m_resource.getResourceId(),
                                m_resource.getAudioTargetId());
                    }

                    return new NavigationBackgroundResult(successfullyNavigated, successfullyNavigatedToRequestedLocation, positionData);
                }
            }
    
            private boolean navigateToLocation(FeatureLocation location) {
                return navigateToLocation(location, true);
            }
            
            private boolean navigateToLocation(FeatureLocation location, boolean updateScreenNow) {
                
                // A cancelled conversion returns false without navigating.
                ResourcePosition position = convertLocationToResourcePosition(location, this.getWorkState());
                if (this.getWorkState().isCancelled()) {
                    return false;
                }
                
                if (position != null) {
                    return navigateToPosition(position, updateScreenNow);
                }
                
                return false;
            }
    
            private boolean navigateToPosition(ResourcePosition position, boolean updateScreenNow) {
                long startedAt = System.currentTimeMillis();
                Log.i("ResourcePanelDisplay", "Navigating to position " + position);
                boolean successfullyNavigated = m_resourceDisplay.navigateToPosition(position, updateScreenNow, this.getWorkState(), m_closedWorkState);
                Log.d("ResourcePanelDisplay", "navigateToPosition took " + (System.currentTimeMillis() - startedAt) + "ms");
                return successfullyNavigated;
            }
            
            private boolean navigateToPage(DisplayDirection direction) {
                long startedAt = System.currentTimeMillis();
                Log.i("ResourcePanelDisplay", "Navigating via page turn " + direction.name());
                boolean successfullyNavigated = m_resourceDisplay.navigateToPage(direction, this.getWorkState(), m_closedWorkState);
                Log.d("ResourcePanelDisplay", "navigateToPage took " + (System.currentTimeMillis() - startedAt) + "ms");
                return successfullyNavigated;
            }
            
            private float navigateByScrolling(float scrollPixels) {
                long startedAt = System.currentTimeMillis();
                Log.i("ResourcePanelDisplay", "Navigating via scrolling " + scrollPixels + " pixels");
                float successfullyScrolledPixels = m_resourceDisplay.navigateToScrollPosition(scrollPixels, this.getWorkState(), m_closedWorkState);
                Log.d("ResourcePanelDisplay", "navigateByScrolling took " + (System.currentTimeMillis() - startedAt) + "ms and moved " + successfullyScrolledPixels + " pixels");
                return successfullyScrolledPixels;
            }
            
            // Fallback order: queued default locations, today's devotional or lectionary
            // reference, the saved last position, the default Bible reference for Bibles or the
            // configured default Bible, then the contents start.
            private boolean navigateToBestInitialLocation(List<FeatureLocation> defaultLocations) {
                
                if (defaultLocations != null) {
                    for (FeatureLocation location : defaultLocations) {
                        if (navigateToLocation(location)) {
                            return true;
                        }
                        
                        if (this.getWorkState().isCancelled()) {
                            return false;
                        }
                    }
                }
                
                for (FeatureLocation location : getPreferredResourceLocations(m_resource)) {
                    if (navigateToLocation(location)) {
                        return true;
                    }
                    
                    if (this.getWorkState().isCancelled()) {
                        return false;
                    }
                }
                
                // The last position is tried even when cancelled; the cancellation check follows
                // it.
                final ResourcePosition lastPosition = m_preferencesManager.getLastPosition(m_resource);
                if (lastPosition != null) {
                    if (navigateToPosition(lastPosition, true)) {
                        return true;
                    }
                }
                
                if (this.getWorkState().isCancelled()) {
                    return false;
                }
                
                //If this is a Bible, or our configured default Bible resource, go to the default Bible reference.
                if (m_resource.isBible() || m_resource.getResourceId().equals(m_productConfiguration.getDefaultBibleResourceId())) {
                    // Only when this is a Bible or the configured default Bible resource.
                    IDataTypeReference defaultBibleReference = DataTypeUtility.getDataTypeManagerInstance()
                            .tryLoadReference(m_productConfiguration.getDefaultBibleReference());
                    if (defaultBibleReference != null) {
                        if (navigateToLocation(new ReferenceFeatureLocation(defaultBibleReference))) {
                            return true;
                        }
                    }
                    
                    if (this.getWorkState().isCancelled()) {
                        return false;
                    }
                }
                
                if (this.getWorkState().isCancelled()) {
                    return false;
                }
                
                //There were no defaults, so fall back to the start of the resource.
                Log.i("ResourcePanelDisplay", "Initial navigation is using default resource start position");
                // The final fallback; if even this fails, initialization shows a failure.
                return navigateToPosition(m_resourceStartPosition, true);
            }
            
            private List<FeatureLocation> getPreferredResourceLocations(Resource resource) {
                List<FeatureLocation> locations = Lists.newArrayList();

                if (resource.isDailyDevotional()) {
                    IDataTypeReference dailyDevotionalReference = DataTypeUtility
                            .getTodayReference(CommonResourceType.DailyDevotional);
                    if (dailyDevotionalReference != null) {
                        locations.add(new ReferenceFeatureLocation(dailyDevotionalReference));
                    }
                }

                if (resource.isLectionary()) {
                    IDataTypeReference lectionaryReference = DataTypeUtility
                            .getTodayReference(CommonResourceType.BibleLectionary);
                    if (lectionaryReference != null) {
                        locations.add(new ReferenceFeatureLocation(lectionaryReference));
                    }
                }

                return locations;
            }
            
            @Override
            protected void onPostExecute(final NavigationBackgroundResult result) {
                if (m_closed) {
                    return;
                }
                
                // The indicator is turned off without a delay, and also without one for the
                // initial navigation.
                setWorking(false, false, m_hasNavigatedToInitialPosition);
                m_completeLastNavigationCallback = null;
                
                // Taken before the flag is set below, so completion knows this was the first
                // navigation.
                final boolean isInitialNavigation = !m_hasNavigatedToInitialPosition;
                final boolean cancelled = this.getWorkState().isCancelled();
                if (cancelled) {
                    Log.i("ResourcePanelDisplay", "Navigation was cancelled");
                } else if (!result.successfullyNavigated) {
                    Log.w("ResourcePanelDisplay", "Navigation failed");
                } else if (isInitialNavigation && !result.successfullyNavigatedToRequestedLocation && request.getLocationRequirement() == ResourceLocationRequirement.REQUIRED) {
                    Log.w("ResourcePanelDisplay", "Navigation to initially requested location failed, but we did navigate somewhere");
                }

                // Outcomes: a failed, uncancelled initial navigation fails the display; cancelled
                // initial navigations and results without a position change nothing; otherwise
                // position, milestones and scroll window are updated and the initial flag is set.
                if (!cancelled && !result.successfullyNavigated && isInitialNavigation) {
                    setFailedResourceDisplay(ResourceError.OTHER);
                } else if (cancelled && isInitialNavigation) {
                    //we don't know the location, so do nothing
                } else if (!result.hasPosition()) {
                    //we don't know the location, so do nothing
                } else {
                    m_positionData = result.positionData;
                    m_visibleMilestones = m_resourceDisplay.getVisibleMilestones();
                    if (m_scrollProvider != null) {
                        m_scrollProvider.setViewWindow(m_positionData.m_indexedOffset, m_positionData.m_indexedLength);
                    }
                    // After a page turn, flip to the renderer now showing the new page.
                    if (request.getPageTurnDirection() != null && !m_activityChangedWhileContentWorking) {
                        if (result.successfullyNavigated) {
                            // Right-to-left resources invert the direction, so a forward page
                            // animates like a backward one.
                            flipPage(m_resource.isRightToLeft() ? request.getPageTurnDirection().invert() : request.getPageTurnDirection());
                        } else {
                            // Show the content in the active renderer without turning the page.
                            ResourceDisplayRenderer latestRenderer = getActiveRenderer();
                            if (latestRenderer.getDisplayHeight() != 0 && latestRenderer.getDisplayWidth() != 0) {
                                m_resourceDisplay.setRenderer(latestRenderer);
                                m_hasRenderer = true;
                                m_initializedRenderer = true;
                            }
                        }
                    }
                    
                    // The fallback list is used up once any navigation has placed the display.
                    m_hasNavigatedToInitialPosition = true;
                    m_defaultLocations = null;
                }
                
                boolean visualCueDisplayed = false;
                // A cue is shown only when the native display can map the new position to a point.
                if (result.successfullyNavigated && result.hasPosition() && request.shouldShowVisualCue()) {
                    ResourceDisplayRenderer renderer = getActiveRenderer();
                    if (renderer instanceof View) {
                        final Point visualCueCenter = new Point();
                        visualCueDisplayed = m_resourceDisplay.getPointAtPosition(result.positionData.getPosition(), visualCueCenter);
                        if (visualCueDisplayed) {
                            m_visualCue.showAt(visualCueCenter.x, visualCueCenter.y, getActualLeftMarginPx());
                        }
                    }
                    
                    if (!visualCueDisplayed) {
                        // The visual cue could not be placed, so it is not displayed.
                        Log.e("ResourcePanelDisplay", "Not showing visual cue. position=" + result.positionData.getPosition() + ", renderer=" + renderer);
                    }
                }
                
                // Clearing the carried scroll here stops old distance from adding to the next
                // gesture.
                m_accumulatedScrollAmount = 0;
                final ReadingPanelNavigationArguments navigationArguments = request.getNavigationArguments();
                final ResourceLocationRequirement locationRequirement = request.getLocationRequirement();
                final NavigationCompletionData navigationCompletionData = new NavigationCompletionData(cancelled, isInitialNavigation, navigationArguments, locationRequirement, result);
                // Sources that expect more scrolling defer completion until completeScroll runs
                // the stored callback; a newer navigation result drops an older stored one.
                if (!request.getNavigationArguments().getNavigationSource().hasMoreScrolling()) {
                    Log.d("ResourcePanelDisplay", "Calling completeNavigation directly");
                    completeNavigation(navigationCompletionData);
                } else {
                    m_completeLastNavigationCallback = new Runnable() {
                        @Override
                        public void run() {
                            Log.d("ResourcePanelDisplay", "Calling completeNavigation via callback");
                            completeNavigation(navigationCompletionData);
                        }
                    };
                }
            }
        });
    }

  private void flipPage(@NonNull DisplayDirection direction) {
    // Scrolling mode has a single child, so instead of flipping it scrolls the shown view down 300
    // px.
    if (!m_settingsModel.getIsScrollingReadView()) {
      if (direction == DisplayDirection.BACKWARD) {
        m_flipperView.setInAnimation(m_applicationContext, R.anim.slide_in_left);
        m_flipperView.setOutAnimation(m_applicationContext, R.anim.slide_out_right);
        m_flipperView.showPrevious();
      } else {
        m_flipperView.setInAnimation(m_applicationContext, R.anim.slide_in_right);
        m_flipperView.setOutAnimation(m_applicationContext, R.anim.slide_out_left);
        m_flipperView.showNext();
      }
    } else {
      View v = m_flipperView.getChildAt(m_flipperView.getDisplayedChild());
      // scroll down..
      v.scrollBy(0, 300);
    }
  }

  private void updateHeader() {
    // A visible Bible range takes the subtitle and no page range is computed; otherwise the first
    // page milestone starts the range and the last one ends it.
    IBibleReference bibleReference = getVisibleBibleReferenceRange();
    IPageReference startPage = null;
    IPageReference endPage = null;

    // determine the start and end page numbers
    // pages are determined by the milestones matching "page" so only do this if the content
    // doesn't have a bible reference
    if (bibleReference == null && getHasPageMilestones()) {
      for (Milestone milestone : m_visibleMilestones) {
        if (milestone.reference instanceof IPageReference &&
            milestone.reference.getDataType().getName().equals("page")) {
          if (startPage == null) {
            startPage = (IPageReference) milestone.reference;
          } else {
            endPage = (IPageReference) milestone.reference;
          }
        }
      }
    }

    // determine the milestone title
    if (bibleReference != null) {
      // Subtitle order: Bible range, article title, then empty.
      m_headerMilestoneText = bibleReference.renderCurrentLocalePlainText();
    } else if (m_positionData != null) {
      m_headerMilestoneText = m_positionData.getArticleTitle();
    } else {
      m_headerMilestoneText = "";
    }
    // set the header
    m_panelFragment.setSubtitle(m_headerMilestoneText);

    if (getHasPageMilestones()) {
      // determine page range text
      String pageRangeText = null;
      // A page range is rendered only when the end page differs from the start; otherwise the
      // start page alone is shown.
      if (endPage != null && !endPage.equals(startPage)) {
        IDataTypeReference pageRange = CommonDataTypes.getInstance().getPageDataType()
            .tryCreateReferenceRange(startPage, endPage);
        if (pageRange != null) {
          pageRangeText = pageRange.renderCurrentLocalePlainTextShort();
        }
      }
      if (pageRangeText == null && startPage != null) {
        pageRangeText = startPage.renderCurrentLocalePlainTextShort();
      }
      m_headerPageText = (pageRangeText != null) ? pageRangeText : "";

      // set the page range in the book view
      View v = m_flipperView.getChildAt(m_flipperView.getDisplayedChild());
      // The footer takes the text size plus 10 px, for example 42 px text gives a 52 px footer.
      if (null != v && null != m_headerPageText && m_headerPageText.length() > 0) {
        TextView textView = (TextView) v.findViewById(R.id.read_display_page_range);
        textView.setText(m_headerPageText);

        View footerView = v.findViewById(R.id.footer_layout);
        ViewGroup.MarginLayoutParams layoutParams = (ConstraintLayout.LayoutParams) footerView.getLayoutParams();
        layoutParams.height = Math.round(textView.getTextSize()) + 10;
        footerView.setLayoutParams(layoutParams);
      }
    }
  }

  private void setWorking(boolean working) {
    // The usual form: indicator shown after a delay.
    setWorking(working, true, true);
  }

  private void setWorking(boolean working, boolean showWorkingIndicator,
                          boolean delayWorkingIndicator) {
    // Only a change of working state, or a change of indicator choice while working, reaches the
    // fragment. Example: two setWorking(true) calls in a row notify once.
    if (working != m_contentWorking || (working &&
        showWorkingIndicator != m_contentShowWorkingIndicator)) {
      if (working != m_contentWorking) {
        m_activityChangedWhileContentWorking = false;
        m_contentWorking = working;
      }
      // The indicator is on only while working, so setWorking(false) always turns it off.
      m_contentShowWorkingIndicator = working && showWorkingIndicator;
      m_panelFragment.onShowPanelWorkIndicator(m_contentShowWorkingIndicator,
          delayWorkingIndicator);
    }
  }

  private ResourcePosition convertLocationToResourcePosition(FeatureLocation resourceLocation, WorkState workState) {
    long startTimeMs = System.currentTimeMillis();

    ResourcePosition position = null;

    // Each location type is converted on the calling thread; the offset, saved position and
    // article types must name this resource or give null.
    if (resourceLocation instanceof LoadedPositionResourceLocation) {
      LoadedPositionResourceLocation loadedPositionLocation = (LoadedPositionResourceLocation)resourceLocation;
      Log.i("ResourcePanelDisplay", "ResourceLocation is a loaded position: " + loadedPositionLocation.position);
      position = loadedPositionLocation.position;
    } else if (resourceLocation instanceof IndexedOffsetResourceLocation) {
      IndexedOffsetResourceLocation indexedOffsetResourceLocation = (IndexedOffsetResourceLocation)resourceLocation;
      Log.i("ResourcePanelDisplay", "ResourceLocation is an indexedOffset position: " + indexedOffsetResourceLocation.indexedOffset);
      if (m_resource.getResourceId().equals(indexedOffsetResourceLocation.resourceId)) {
        position = m_resource.createPositionFromIndexedOffset(indexedOffsetResourceLocation.indexedOffset, WorkState.NONE);
      }
    } else if (resourceLocation instanceof ResourcePositionResourceLocation) {
      ResourcePositionResourceLocation resourcePositionResourceLocation = (ResourcePositionResourceLocation)resourceLocation;
      Log.i("ResourcePanelDisplay", "ResourceLocation is a saved position: resId=" + resourcePositionResourceLocation.resourceId + ", pos=" + resourcePositionResourceLocation.position);
      if (m_resource.getResourceId().equals(resourcePositionResourceLocation.resourceId)) {
        position = m_resource.loadPositionFromString(resourcePositionResourceLocation.position);
      }
    } else if (resourceLocation instanceof ArticleResourceLocation) {
      ArticleResourceLocation articleResourceLocation = (ArticleResourceLocation)resourceLocation;
      Log.i("ResourcePanelDisplay", "ResourceLocation is an article: resId=" + articleResourceLocation.resourceId + ", artId=" + articleResourceLocation.articleId);
      if (m_resource.getResourceId().equals(articleResourceLocation.resourceId)) {
        position = m_resource.findDisplayArticlePosition(articleResourceLocation.articleId, workState);
      }
    } else if (resourceLocation instanceof RelativePositionResourceLocation) {
      RelativePositionResourceLocation relativePositionResourceLocation = (RelativePositionResourceLocation)resourceLocation;
      Log.i("ResourcePanelDisplay", "ResourceLocation is a relative position: " + relativePositionResourceLocation.relativePosition);
      // May return null because the index loads in the background, which makes relative locations
      // fail on first use.
      if (getRelativePositionIndex() != null) {
        ResourceRelativePositionIndex relativePositionIndex = getRelativePositionIndex();
        if (relativePositionIndex != null) {
          position = relativePositionIndex.getPosition(relativePositionResourceLocation.relativePosition, workState);
        }
      }
    } else if (resourceLocation instanceof ReferenceFeatureLocation) {
      ReferenceFeatureLocation referenceResourceLocation = (ReferenceFeatureLocation)resourceLocation;
      Log.i("ResourcePanelDisplay", "ResourceLocation is a reference: " + referenceResourceLocation.reference.saveToString());
      KeyLinkManager keyLinkManager = LogosServices.getKeyLinkManager(m_applicationContext);
      // References are resolved by key linking into this resource; only a successful link with a
      // text range gives its start.
      KeyLinkResult result = keyLinkManager.keyLink(new KeyLinkRequest(
          referenceResourceLocation.reference,
          m_resource,
          true,
          false,
          m_resource));
      if (result != null && result.getError() == KeyLinkError.SUCCESS &&
          result.getTextRange() != null) {
        position = result.getTextRange().getStart();
      }
    } else if (resourceLocation instanceof HeadwordResourceLocation) {
      HeadwordResourceLocation headwordResourceLocation = (HeadwordResourceLocation)resourceLocation;
      Log.i("ResourcePanelDisplay", "ResourceLocation is a headword: " + headwordResourceLocation.headword);
      KeyLinkManager keyLinkManager = LogosServices.getKeyLinkManager(m_applicationContext);
      KeyLinkResult result = keyLinkManager.keyLink(new KeyLinkRequest(
          m_resource,
          headwordResourceLocation.headword,
          null));
      if (result != null && result.getError() == KeyLinkError.SUCCESS &&
          result.getTextRange() != null) {
        position = result.getTextRange().getStart();
      }
    }

    if (position != null) {
      Log.i("ResourcePanelDisplay", "Converted location to position: " + position);
    } else {
      Log.w("ResourcePanelDisplay", "Could not convert location to position");
    }

    long delta = System.currentTimeMillis() - startTimeMs;
    Log.d("ResourcePanelDisplay", hashCode() + " (LRD=" + m_resourceDisplay.hashCode() + ", closed=" + m_closed + ") convertLocationToResourcePosition took " + delta + "ms");

    return position;
  }

  private void completeNavigation(NavigationCompletionData completionData) {
    long startTimeMs = System.currentTimeMillis();

    // Position saving, header and audio sync only happen after a successful, uncancelled
    // navigation.
    if (!completionData.cancelled && completionData.result.successfullyNavigated) {
      Log.d("ResourcePanelDisplay", "completeNavigation: uploadLastPositionSoon");
      uploadLastPositionSoon();

      Log.d("ResourcePanelDisplay", "completeNavigation: updateHeader");
      updateHeader();

      // Handle audio
      Log.d("ResourcePanelDisplay", "completeNavigation: audio");
      // Audio follows the new position when playback is pending for this resource with audio
      // available, or when audio was connected at the start of the navigation.
      boolean isPendingAudio = Objects.equal(m_resource.getResourceId(), m_readAlongResourceManager.pendingPlaySurfaceResourceId());
      boolean hasPosition = m_positionData != null && m_positionData.getPosition() != null;
      boolean isSameAudio = isPendingAudio &&
          m_readAlongResourceManager.isAudioAvailable(m_resource.getResourceId());
      boolean isConnectedToAudio = m_ignoreAudioMarks &&
          m_readAlongResourceManager.isConnectedToAudio(m_audioMarkListener);
      if (hasPosition && (isConnectedToAudio || isSameAudio)) {
        try {
          Log.d("ResourcePanelDisplay", "completeNavigation: navigateAudio()");
          m_readAlongResourceManager.navigateAudio(
              m_audioMarkListener,
              m_positionData.getPosition().getIndexedOffset(),
              isSameAudio);
        } catch (ResourcePositionLoadException e) {
          Log.w("ResourcePanelDisplay", e);
          Toast.makeText(m_applicationContext, R.string.error_loading_audio, Toast.LENGTH_SHORT).show();
        }
        // A pending-play request is used up once audio has been pointed at the new position.
        if (isSameAudio) {
          m_readAlongResourceManager.setPendingPlaySurfaceResourceId(null);
        }
        m_ignoreAudioMarks = false;
      }
    }

    // A cancelled navigation skips history and listeners entirely.
    if (!completionData.cancelled) {
      // Update the history
      Log.d("ResourcePanelDisplay", "completeNavigation: updateHistory");
      updateHistory(completionData.navigationArguments, completionData.result.successfullyNavigated);

      // Notify listeners
      Log.d("ResourcePanelDisplay", "completeNavigation: onNavigated");
      onNavigated(
          completionData.navigationArguments,
          completionData.result.successfullyNavigated,
          completionData.result.successfullyNavigatedToRequestedLocation,
          completionData.wasInitialNavigation,
          completionData.locationRequirement,
          completionData.navigationArguments.getNavigationSource().isLikePageTurn());

      // Post-initial navigation initialization
      if (completionData.wasInitialNavigation && completionData.result.successfullyNavigated) {
        // The first successful navigation loads user visual filters, which then reload the display
        // content.
        Log.d("ResourcePanelDisplay", "completeNavigation: ensureUserVisualFiltersLoaded");
        ensureUserVisualFiltersLoaded();
      }
    }

    long delta = System.currentTimeMillis() - startTimeMs;
    Log.d("ResourcePanelDisplay", "completeNavigation took " + delta + "ms");
  }

  private void onNavigated(@NonNull ReadingPanelNavigationArguments panelNavigationArguments,
      boolean successfullyNavigated, boolean successfullyNavigatedToRequestedLocation,
      boolean wasInitialNavigation, @NonNull ResourceLocationRequirement locationRequirement,
      boolean isPageTurn) {
    verifyNotClosed();

    // Only successful navigations update tracking and report the new location to the parent.
    if (successfullyNavigated) {
      updateTrackedPosition();

      ReadingPaneLocation readingPaneLocation = new ReadingPaneLocation(
          m_resource.getResourceId(),
          getSavedPosition(),
          m_panelFragment.getBestReferenceForPaneLocation());
      m_panelParent.onPanelLocationChanged(panelNavigationArguments, readingPaneLocation);
    }

    // Display a Toast if the user didn't page (synthetic).
    if (locationRequirement == ResourceLocationRequirement.REQUIRED &&
        !successfullyNavigatedToRequestedLocation && !isPageTurn) {
      // The failure toast for a required location appears only if the parent's view is on screen;
      // page-turn-like sources never show it.
      Fragment fragment = (Fragment) m_panelParent;
      if (fragment != null && fragment.getView().getGlobalVisibleRect(new Rect())) {
        Toast.makeText(UIContextHolder.INSTANCE.getContext(), R.string.navigation_failed, Toast.LENGTH_SHORT).show();
      } else {
        Log.d("ResourcePanelDisplay", "Failed to navigate, but view is not visible.");
      }
    }
  }

  private void updateHistory(
      @NonNull ReadingPanelNavigationArguments navigationArguments, boolean successfullyNavigated) {
    // Nothing is recorded for excluded navigations or parents that don't create history items.
    if (navigationArguments.getHistoryOptions() != HistoryOptions.EXCLUDE &&
        m_panelParent.createsResourceHistoryItems()) {

      boolean isPageTurn = navigationArguments.getNavigationSource().isLikePageTurn();
      // Global history gets a reference entry only for INCLUDE navigations with a visible Bible
      // range, written on the history runner.
      if (successfullyNavigated &&
          navigationArguments.getHistoryOptions() == HistoryOptions.INCLUDE) {
        final @NonNull String resourceId = m_resource.getResourceId();
        final IBibleReference reference = getVisibleBibleReferenceRange();
        AsyncWorkUnit<Void> unit = new AsyncWorkUnit<Void>() {
          @Nullable
          @Override
          protected Void doInBackground() {
            if (reference != null) {
              LogosServices.getHistoryManager(m_applicationContext)
                  .addReferenceItem(resourceId, reference,
                      isPageTurn || navigationArguments.getNavigationSource().isLikeLinkPanelPageTurn());
              SavedPositionsManager.getInstance().updateItem(reference);
            }
            return null;
          }

          @NonNull
          @Override
          public String toString() {
            return "UpdateHistory";
          }
        };
        m_historyRunner.submit(unit);
      }

      // Update the back history
      ReadingPanelHistoryItem latestRawBackHistoryItem = m_panelHistoryManager.findLastBackHistoryItemForWorksheetSection(
          m_worksheetSectionId);
      // The back history entry is only replaced or removed when it belongs to this panel type.
      ResourcePanelHistoryItem latestBackHistoryItem = null;
      if (latestRawBackHistoryItem instanceof ResourcePanelHistoryItem) {
        latestBackHistoryItem = (ResourcePanelHistoryItem) latestRawBackHistoryItem;
      }
      String currentLocation = getSavedPosition();
      if (currentLocation != null) {
        String backHistoryItemInlineSearchQuery = null;
        String backHistoryItemInlineSearchRangeTitle = null;
        if (latestBackHistoryItem != null) {
          backHistoryItemInlineSearchQuery = latestBackHistoryItem.getInlineSearchQuery();
          backHistoryItemInlineSearchRangeTitle =
              latestBackHistoryItem.getInlineSearchreferenceRangeTitle();
        }
        String currentInlineSearchQuery = m_panelFragment.getInlineSearchQuery();
        String currentInlineSearchReferenceRangeTitle = getInlineSearchReferenceRangeTitle();
        boolean addedInlineSearch = currentInlineSearchQuery != null;
        boolean inlineSearchChanged =
            !Objects.equal(backHistoryItemInlineSearchQuery, currentInlineSearchQuery) ||
            !Objects.equal(backHistoryItemInlineSearchRangeTitle, currentInlineSearchReferenceRangeTitle);
        // Same position and same inline search: the entry is kept and marked as a page turn only
        // if both it and this navigation were page turns.
        if (successfullyNavigated && latestBackHistoryItem != null &&
            Objects.equal(latestBackHistoryItem.getResourcePosition(), currentLocation) &&
            !inlineSearchChanged) {
          latestBackHistoryItem.replaceIsPageTurn(
              !latestBackHistoryItem.isPageTurn() || !isPageTurn
                  ? false
                  : true);
          m_panelHistoryManager.applyBackHistory();
        } else {
          // Otherwise the old entry is dropped when both were page turns, both were link-panel
          // page turns, or an unchanged inline search is being re-added, so a run of page turns
          // leaves one entry.
          if (successfullyNavigated &&
              latestBackHistoryItem != null &&
              (latestBackHistoryItem.isPageTurn() && isPageTurn ||
                  latestBackHistoryItem.getNavigationSource().isLikeLinkPanelPageTurn() &&
                      navigationArguments.getNavigationSource().isLikeLinkPanelPageTurn() ||
                  addedInlineSearch && !inlineSearchChanged)) {
            m_panelHistoryManager.removeBackHistoryItem(latestBackHistoryItem);
          }
          // A new entry is added after success, or before any display exists, which is the failed
          // record made when initialization starts.
          if (successfullyNavigated || m_resourceDisplay == null) {
            ResourcePanelHistoryItem newHistoryItem = new ResourcePanelHistoryItem(
                getHistoryTitle(),
                m_worksheetSectionId,
                navigationArguments.getNavigationId(),
                navigationArguments.getNavigationSource(),
                m_resource.getResourceId(),
                currentLocation,
                isPageTurn,
                m_panelFragment.getInlineSearchQuery(),
                getInlineSearchReferenceRangeTitle());
                m_panelHistoryManager.submitBackHistoryItem(newHistoryItem);
            if (successfullyNavigated &&
                navigationArguments.getHistoryOptions() == HistoryOptions.INCLUDE) {
              LogosServices.getHistoryManager(m_applicationContext).submitHistoryItemAsync(newHistoryItem);
            }
          }
        }
      }
    }
  }

  @Nullable
  private String getInlineSearchReferenceRangeTitle() {
    // Null when the fragment has no inline search range.
    ReferenceRange inlineSearchReferenceRange = m_panelFragment.getInlineSearchReferenceRange();
    if (inlineSearchReferenceRange != null) {
      return inlineSearchReferenceRange.getDisplayableTitle();
    }
    return null;
  }

    private void startInitializingResourceDisplay() {
        // Set first, so a size change during initialization doesn't start a second one.
        m_startedInitializingResourceDisplay = true;
        final ResourcePreferences resourcePreferences = new ResourcePreferences(m_preferencesManager,
                m_resource.getResourceId());
        LicenseManager.getInstance();
        Log.d("ResourcePanelDisplay", "startInitializingResourceDisplay requested");

        EnumAsyncWorkUnit<InitializationResult, ReadAsyncWorkKind> workUnit = new EnumAsyncWorkUnit<InitializationResult, ReadAsyncWorkKind>(
                ReadAsyncWorkKind.Initialize) {

            @Override
            protected void onPreExecute() {
                Log.d("ResourcePanelDisplay", "Performing startInitializingResourceDisplay");
                // An unconfirmed history entry for the initial request is recorded before the
                // display exists.
                setWorking(true);

                // Record the initial request's navigation arguments in the history, not yet
                // marked as successful
                updateHistory(m_initialRequest.getNavigationArguments(), false);
            }

            @Override
            protected InitializationResult doInBackground() {
                try (CloseableLock lock = SinaiLock.INSTANCE.lock(m_resource.getResourceId())) {
                    // Get the resource's contents position first
                    WorkState workState = getWorkState();
                    // Without a contents position nothing else works, so a missing one returns the
                    // resource's last error.
                    m_resourceStartPosition = m_resource.getContentsPosition(workState);

                    // If there is no start position or the work was cancelled, return the resource's error
                    if (m_resourceStartPosition == null || workState.isCancelled()) {
                        return new InitializationResult(null, null, m_resource.getLastError());
                    }

                    // Create the resource display, using resource preferences
                    ResourceDisplay resourceDisplay = m_resource.createResourceDisplay(m_settingsModel,
                            resourcePreferences, false, workState);

                    // If we did not create an active resource display, or if canceled while it was
                    // being created, then return early
                    if (resourceDisplay == null || workState.isCancelled()) {
                        return new InitializationResult(null, null, m_resource.getLastError());
                    }

                    // Macros from the display call back into goToToday on the UI thread.
                    resourceDisplay.setMacroListener(new OnResourceDisplayMacroListener());

                    // Set the pagination style
                    resourceDisplay.setPaginated(!m_settingsModel.getIsScrollingReadView());

                    // If inline filtering is active, apply that to the resource display
                    if (hasInlineFilterData()) {
                        resourceDisplay.setInlineSearchDisplayData(m_inlineSearchDisplayData);
                    }

                    // Logos resources report which display features they support
                    if (m_resource instanceof LogosResource) {
                        LogosResource resource = (LogosResource) m_resource;
                        m_displayFeatures = resource.getSupportedDisplayFeatures();
                    }

                    // Create the initialization result from the active display
                    Range<Integer> scrollableResourceContentRange = m_resource
                            .getScrollableResourceContentRange(workState);
                    // Success carries the display and the scrollable range, which onPostExecute
                    // uses for the scroll provider and tracking.
                    return new InitializationResult(resourceDisplay, scrollableResourceContentRange,
                            ResourceError.NONE);
                }
            }

            @Override
            protected void onPostExecute(InitializationResult result) {
                // A display created after close or after cancellation is dropped without setup.
                if (m_closed) {
                    return;
                }

                if (getWorkState().isCancelled()) {
                    return;
                }

                setWorking(false);

                // If the resource display could not be created, show the failure
                if (result.error != ResourceError.NONE) {
                    // On failure the failure view is shown and listeners hear of a failed initial
                    // navigation.
                    Log.w("ResourcePanelDisplay", "The resource display could not be created: " + result.error);
                    setFailedResourceDisplay(result.error);
                    onNavigated(m_initialRequest.getNavigationArguments(), false, false, true,
                            m_initialRequest.getLocationRequirement(),
                            m_initialRequest.getNavigationArguments().getNavigationSource().isLikePageTurn());
                    return;
                }

                // A display may only be missing when an error was reported.
                if (result.display == null) {
                    throw new IllegalStateException("The resource did not report an error, but the display is null");
                }

                // Setup order matters: the settings listeners need the display, touch listeners
                // need the scroll provider, and navigation comes last.
                m_finishedInitializingResourceDisplay = true;

                // Set the active resource display
                m_resourceDisplay = result.display;
                Log.i("ResourcePanelDisplay", hashCode() + " Set LRD=" + m_resourceDisplay.hashCode());

                // Start listening for changes to the settings model
                m_settingsModel.addOnSettingChanged(m_onDigitalLibrarySettingChanged);
                m_settingsModel.addOnAppSettingsChangedListener(m_appSettingsChangedListener);

                // Set up the indexed length scrolling feature with the scrollable range
                m_indexedLengthScrollProvider = new IndexedLengthScrollProvider(
                        result.scrollableResourceContentRange.lowerEndpoint(),
                        result.scrollableResourceContentRange.upperEndpoint());

                // Attach the touch listeners now that the display and the scroll provider are set
                attachTouchListeners();

                // Set the dynamic translation resource ID on the resource display now that it has
                // been initialized, and then reset the value since it has been applied
                if (m_dynamicTranslationResourceId != null) {
                    m_resourceDisplay.setDynamicTranslationId(m_dynamicTranslationResourceId);
                    m_dynamicTranslationResourceId = null;
                }

                // The filter is created with the flipper's handler.
                m_trackedSegmentFilter = LogosServices.getResourceViewTrackingManager(m_applicationContext)
                        .getFilterForResource(m_resource.getResourceId(), m_resource.getVersion(),
                                result.scrollableResourceContentRange, m_flipperView.getHandler());
                // Audio marks can arrive from here on.
                m_readAlongResourceManager.tryConnectToAudio(m_audioMarkListener);

                // Keep a minimum top padding above the target content
                m_resourceDisplay.setTargetContentMinimumTopPadding(LengthUtility.scaleDipToPx(108));
                Log.d("ResourcePanelDisplay", "Calling navigate() with initial request");
                // Fallback locations queued before initialization go with the initial request.
                startNavigating(m_initialRequest, m_defaultLocations);
            }
        };

        run(workUnit);
    }

    /**
     * Each setting other than the read theme is refreshed in the display; scrolling mode changes
     * also rebuild pages and touch listeners.
     */
    private void startChangingSetting(final ResourceDisplaySettings.DigitalLibrarySettings updatedSetting) {

        // A theme change needs no refresh of the resource display
        if (updatedSetting == ResourceDisplaySettings.DigitalLibrarySettings.READ_THEME) {
            return;
        }

        run(new EnumAsyncWorkUnit<Boolean, ReadAsyncWorkKind>(ReadAsyncWorkKind.Update) {

            @Override
            protected void onPreExecute() {
                setWorking(true);

                // Touch listeners are removed during the switch; leaving scrolling mode also stops
                // any fling and drops a deferred scroll completion.
                if (updatedSetting == ResourceDisplaySettings.DigitalLibrarySettings.SCROLLING_READ_VIEW) {
                    detachTouchListeners();
                    if (!m_settingsModel.getIsScrollingReadView()) {
                        ResourceView resourceView = m_selectionModel.getActiveResourceView();
                        resourceView.getFlinger().forceStopFling();
                        m_completeLastNavigationCallback = null;
                    }
                }
            }

            @Override
            protected Boolean doInBackground() {
                // Returns whether the display changed, which decides the redraw below.
                return m_resourceDisplay.refreshSetting(updatedSetting);
            }

            @Override
            protected void onPostExecute(Boolean updated) {
                if (m_closed) {
                    return;
                }

                setWorking(false);

                // If the updated setting influences how to display the header and footer, then we
                // must update it with the new setting value
                if (updatedSetting == ResourceDisplaySettings.DigitalLibrarySettings.SCALING_FACTOR_2) {
                    // A new scaling factor changes header and footer sizes.
                    updateHeaderFooterVisibility();
                } else if (updatedSetting == ResourceDisplaySettings.DigitalLibrarySettings.SCROLLING_READ_VIEW) {
                    updateFlipperViewChildren();
                    attachTouchListeners();

                    // Switching between scrolling and paginated views always needs a redraw
                    updated = Boolean.TRUE;
                    // The page views were rebuilt, so the next draw or navigation must give the
                    // display a renderer again.
                    m_initializedRenderer = false;
                }
                // Paging follows the current setting after every refresh, not just after a
                // scrolling mode change.
                m_resourceDisplay.setPaginated(!m_settingsModel.getIsScrollingReadView());

                // Redraws only for changed settings in the refresh set.
                if (updated == Boolean.TRUE && SETTING_REQUIRES_REFRESH.contains(updatedSetting)) {
                    startDrawing();
                }
            }
        });
    }

    private ResourceView.OnSizeChangedCallback createResourceViewListener() {
        return new ResourceView.OnSizeChangedCallback() {

            @Override
            public void onSizeChanged(View view, int w, int h) {
                // Only the shown page view's size matters; the first size change starts
                // initialization and later ones redraw an initialized display.
                Log.d("ResourcePanelDisplay", "onSizeChanged for " + view + ": w=" + w + ", h=" + h);

                if (m_closed) {
                    return;
                }

                if (m_closing) {
                    return;
                }

                if (m_failedDisplay) {
                    return;
                }

                // Get the active resource display renderer
                final ResourceDisplayRenderer activeRenderer = getActiveRenderer();
                // Size changes of the page that isn't shown are ignored.
                if (view != activeRenderer) {
                    return;
                }

                // If we are here, then there is a renderer now
                m_hasRenderer = true;

                // If we have not begun to initialize the resource display, then initialize it now;
                // otherwise, draw the current resource display
                if (!m_startedInitializingResourceDisplay) {
                    Log.i("ResourcePanelDisplay",
                            "The resource view size changed and we have not started initializing the resource display, so starting initialization");
                    startInitializingResourceDisplay();
                } else if (!activeRenderer.getAutonomousRedraw()) {
                    Log.i("ResourcePanelDisplay", "Disallow redraw, expecting another draw event will happen");
                } else if (m_finishedInitializingResourceDisplay) {
                    Log.i("ResourcePanelDisplay",
                            "The resource view size changed and we already have an initialized resource display, so just redrawing");
                    startDrawing();
                } else {
                    Log.i("ResourcePanelDisplay",
                            "The resource view size changed and we have not finished initializing the resource display, so ignoring");
                }
            }
        };
    }

    private ResourceDisplayRenderer getActiveRenderer() {
        // The shown child's resource view; the page flips change which child this returns.
        View activeView = m_flipperView.getChildAt(m_flipperView.getDisplayedChild());
        ResourceDisplayRenderer activeRenderer = (ResourceDisplayRenderer) activeView
                .findViewById(R.id.read_display_resource);
        return activeRenderer;
    }

    private List<ResourceDisplayRenderer> getResourceRenderers() {
        List<ResourceDisplayRenderer> renderers = Lists.newArrayList();

        // One renderer per flipper child, in child order.
        for (int pageIndex = 0; pageIndex < m_flipperView.getChildCount(); ++pageIndex) {
            ResourceDisplayRenderer pageRenderer = (ResourceDisplayRenderer) m_flipperView.getChildAt(
                    pageIndex).findViewById(R.id.read_display_resource);
            renderers.add(pageRenderer);
        }

        return renderers;
    }

    private ViewGroup getFlipperView() {
        return m_flipperView;
    }

    private SelectionActionPopup getSelectionPopup() {
        return m_selectionPopup;
    }

    private void attachActivityViews(ViewGroup resourceContainer, View popupParent) {
        Log.i("ResourcePanelDisplay", "Creating views");

        // Popups are attached to the activity before views are inflated.
        m_layoutInflater = m_panelParent.getActivity().getLayoutInflater();

        m_resourcePopup.attachActivity(m_panelParent.getActivity(), popupParent);
        m_selectionPopup.attachActivity(m_panelParent.getActivity(), popupParent);

        // The container passed in must be a FrameLayout.
        m_visualCue = new VisualCue((FrameLayout) resourceContainer);

        // Set up our resource container view, which surrounds and contains the various resource
        // views
        m_resourceContainerView = resourceContainer;

        // Inflate the layout with an error message and retry button
        m_layoutInflater.inflate(R.layout.read_resource_view, resourceContainer);
        // Views are found after inflation into the container.
        m_errorView = m_resourceContainerView.findViewById(R.id.read_resource_error);
        m_errorMessage = (TextView) m_resourceContainerView.findViewById(R.id.read_resource_error_message);
        m_retryButton = (Button) m_resourceContainerView.findViewById(R.id.read_resource_retry_button);
        m_retryButton.setOnClickListener(new OnRetryButtonListener());

        // Find the page flipper that holds the resource page views
        m_flipperView = (ViewFlipper) m_resourceContainerView.findViewById(R.id.read_page_flipper);

        // If a failure was already flagged, the error view is shown with the resource's last
        // error, or OTHER if none.
        if (m_failedDisplay) {
            ResourceError retrievedError = m_resource.getLastError();
            ResourceError errorToUse = (retrievedError == ResourceError.NONE) ? ResourceError.OTHER
                    : retrievedError;
            setFailedResourceDisplay(errorToUse);
        } else {
            m_flipperView.setVisibility(View.VISIBLE);
            m_errorView.setVisibility(View.GONE);

            // The same typeface goes on every page's footer page range text.
            Typeface tf = FontManager.createFont("Sirba", Typeface.NORMAL);
            updateFlipperViewChildren();
            updateResourceTitle();
            initializeReadDisplayViews(tf);
        }
    }

    // Update the number of resource page views, to match the current scrolling vs. paginated
    // setting.
    private void updateFlipperViewChildren() {
        // Example: switching to scrolling with two children removes the second; switching back
        // adds one new page view at index 1.
        int desiredViewChildCount = (m_settingsModel.getIsScrollingReadView()) ? 1 : 2;

        int currentViewChildCount = m_flipperView.getChildCount();
        for (int unneededIndex = currentViewChildCount; unneededIndex > desiredViewChildCount; --unneededIndex) {
            m_flipperView.removeViewAt(unneededIndex - 1);
        }
        for (int viewIndex = currentViewChildCount; viewIndex < desiredViewChildCount; ++viewIndex) {
            m_flipperView.addView(createResourcePageView(), viewIndex);
        }

        // New page views need padding, footer state, width limits and touch listeners.
        adjustResourcePageViews();
        updateHeaderFooterVisibility();
        updateMaxResourceWidth();
        attachTouchListeners();
    }

    private void attachTouchListeners() {
        // Release the previous scrolling listener
        if (m_scrollingOnTouchListener != null) {
            // The old scrolling listener is cut off from the callback before it is replaced.
            m_scrollingOnTouchListener.setOnScrollingGestureCallback(null);
            m_scrollingOnTouchListener = null;
        }

        View.OnTouchListener onTouchListener;

        // Paginated mode uses the scrolling listener with the paginated gestures and no custom
        // provider; scrolling mode uses the scrolling gestures and installs the indexed provider.
        if (!m_settingsModel.getIsScrollingReadView()) {
            m_scrollingOnTouchListener = new ScrollingOnTouchListener(
                    wrapGestureDector(createPaginatedGestureDetector(m_applicationContext)), m_selectionModel, 2);
            onTouchListener = m_scrollingOnTouchListener;
            setCustomScrollProvider(null);
        } else {
            onTouchListener = wrapGestureDector(
                    createScrollingGestureDetector(m_panelFragment.getActivity()));
            setCustomScrollProvider(m_indexedLengthScrollProvider);
        }

        if (m_scrollingOnTouchListener != null) {
            m_scrollingOnTouchListener.setOnScrollingGestureCallback(m_scrollingGestureCallback);
        }

        // Chain from outside in: resource selection, optional swipe-to-highlight, touch-drag
        // selection, then the gesture listener.
        SelectionOnTouchListener selectionOnTouchListener = new TouchDragSelectionOnTouchListener(onTouchListener,
                m_selectionModel, m_resourceContainerView.getContext());
        if (m_settingsModel.getSwipeToHighlight()) {
            selectionOnTouchListener = new TouchDragHighlightOnTouchListener(selectionOnTouchListener, m_selectionModel,
                    m_resourceContainerView.getContext());
        }

        // One listener on the flipper covers both page views.
        m_flipperView.setOnTouchListener(
                new ResourceSelectionOnTouchListener(selectionOnTouchListener, m_selectionModel));
    }

    private void detachTouchListeners() {
        // The listener object is kept for reuse but unhooked from the callback.
        if (m_scrollingOnTouchListener != null) {
            m_scrollingOnTouchListener.setOnScrollingGestureCallback(null);
        }

        m_flipperView.setOnTouchListener(null);
    }

    private View createResourcePageView() {
        // Inflate the resource view
        View readDisplayView = m_layoutInflater.inflate(R.layout.read_display, m_flipperView, false);
        // Each page view reports its size, for initialization and redraws, and routes user inputs
        // to the panel's model.
        ResourceView resourceView = (ResourceView) readDisplayView.findViewById(R.id.read_display_resource);

        // Add a listener to track the size of our resource view, so we can initialize drawing
        resourceView.setOnSizeChangedCallback(createResourceViewListener());

        // Route user inputs to the user inputs model
        resourceView.setUserInputListener(m_userInputsModel);

        // Set the resource on the resource view
        if (m_resource != null) {
            // The resource id and version are set only when a resource is present.
            resourceView.setResourceId(m_resource.getResourceId(), m_resource.getVersion());
        }

        // Return the inflated layout
        return readDisplayView;
    }

    private void updateMaxResourceWidth() {
        // The width limit defaults to the screen width.
        Resources appResources = m_applicationContext.getResources();
        DisplayMetrics displayMetrics = appResources.getDisplayMetrics();
        int maxWidth = displayMetrics.widthPixels;

        // If we should restrict the width when scrolling on a tablet in landscape mode, then
        // use the height less the margins as the width for our scrolling read view
        boolean mustRestrictWidth = isWidthRestrictionRequired();
        if (mustRestrictWidth) {
            // Example: a landscape tablet 1600 px tall with 48 px margins limits text to 1552 px.
            maxWidth = displayMetrics.heightPixels - getMarginLeftRightPx();
        }

        // Apply the max width to the available resource renderers. The first item is always a
        // renderer. For paginated mode, the second item may also be a renderer.
        List<ResourceDisplayRenderer> renderers = getResourceRenderers();
        for (ResourceDisplayRenderer rendererView : renderers) {
            ((ResourceView) rendererView).setMaxResourceWidth(maxWidth);
        }
    }

    private boolean isWidthRestrictionRequired() {
        // Needed only in scrolling mode on large or extra-large screens in landscape.
        int displaySize = ApplicationUtility.getDisplaySize();

        boolean mustRestrictWidth = (m_settingsModel.getIsScrollingReadView())
                && (displaySize == Configuration.SCREENLAYOUT_SIZE_LARGE
                || displaySize == Configuration.SCREENLAYOUT_SIZE_XLARGE)
                && (m_applicationContext
                .getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
        return mustRestrictWidth;
    }

    private int getActualLeftMarginPx() {
        // With the width limit, the margin centers the text. Example: container 2560 px and limit
        // 1552 px give (2560-1552)/2 = 504 px.
        if (isWidthRestrictionRequired()) {
            int maxWidth = m_applicationContext
                    .getResources().getDisplayMetrics().heightPixels - getMarginLeftRightPx();
            int freeSpace = m_resourceContainerView.getWidth() - maxWidth;
            int actualLeftMargin = freeSpace / 2;
            return actualLeftMargin;
        } else {
            return getMarginLeftRightPx();
        }
    }

    private void initializeReadDisplayViews(Typeface typeface)
    {
        // The title may still be null here; updateResourceTitle sets it again when loaded.
        m_panelFragment.setTitle(m_resourceTitle, m_abbreviatedTitle);

        for (int i = 0, count = m_flipperView.getChildCount(); i < count; i++)
        {
            View child = m_flipperView.getChildAt(i);
            View footerView = child.findViewById(R.id.footer_layout);
            TextView pageRange = footerView.findViewById(R.id.read_display_page_range);
            pageRange.setTypeface(typeface);
            // Phones cap the footer scale at the default; tablets use the user's text scale.
            float defaultPointSize = SettingsModel.getDefaultFontScale();
            float fontScale = m_settingsModel.getTextScale();
            // Only allow larger text in side pane on tablets.
            float footerFontScale = m_isTabletDisplay ? fontScale : Math.min(fontScale, defaultPointSize);
            footerFontScale *= FontUtility.defaultPointsToPixels(LengthUtility.getDeviceDensityDpi());
            pageRange.setTextSize(LengthUtility.scalePxToSp(Math.round(footerFontScale)));
        }
    }

    private void updateResourceTitle()
    {
        // An alternate title id gives a single title and no abbreviation; otherwise both titles
        // are loaded.
        final String alternateTitleResourceId = m_headerFooterOptions.alternateTitleResourceId;
        OurAsyncTask.execute(new OurAsyncTask<Void, Void, Pair<String, String>>()
        {
            @Override
            protected Pair<String, String> doInBackground(Void... params)
            {
                if (alternateTitleResourceId != null)
                {
                    String title = ResourceUtility.getBestResourceTitle(m_resource.getResourceId(), m_headerFooterOptions.alternateTitleResourceId);
                    return Pair.create(title, null);
                }
                else
                    return ResourceUtility.getBestResourceTitles(m_resource.getResourceId());
            }

            @Override
            protected void onPostExecute(Pair<String, String> resourceTitles)
            {
                // This task may end up after this panel has been closed, in which case
                // we should do nothing.
                if (m_closed)
                    return;

                // The abbreviated title is also used when copying text with a reference prefix.
                m_resourceTitle = resourceTitles.first;
                m_abbreviatedTitle = resourceTitles.second;
                if (m_panelFragment != null)
                    m_panelFragment.setTitle(m_resourceTitle, m_abbreviatedTitle);
            }
        });
    }

    private void adjustResourcePageViews()
    {
        // Each page gets the margin minus its bitmap padding, never below 0. Example: a 48 px
        // margin and 12 px padding give 36 px.
        int resourcePageHorizontalMarginPx = getMarginLeftRightPx();

        for (int i = 0, count = m_flipperView.getChildCount(); i < count; i++)
        {
            View child = m_flipperView.getChildAt(i);
            ResourceView resourceView = (ResourceView) child.findViewById(R.id.read_display_resource);
            int bitmapPaddingLeft = resourceView.getBitmapPaddingLeft();
            int bitmapPaddingRight = resourceView.getBitmapPaddingRight();

            // Setup margins between the edge of the popup/window and the left and right edges of the resource contents.
            // Note, we have to remove the bitmap padding size because the underlying drawable will already accommodate the drawable padding.
            int paddingLeft = Math.max(0, resourcePageHorizontalMarginPx - bitmapPaddingLeft);
            int paddingRight = Math.max(0, resourcePageHorizontalMarginPx - bitmapPaddingRight);

            child.setPadding(paddingLeft, 0, paddingRight, 0);
        }

        // Only non-single-pane displays clear the container padding.
        if (!m_headerFooterOptions.displayAsSinglePane)
            m_resourceContainerView.setPadding(0, 0, 0, 0);
    }

    private int getMarginLeftRightPx()
    {
        // The first value of the margin array is the left and right margin in dp.
        int rawMarginLeftRightDp = getMarginArray(m_applicationContext)[0];
        int marginLeftRightPx = LengthUtility.scaleDipToPx(rawMarginLeftRightDp);

        return marginLeftRightPx;
    }

    private void updateHeaderFooterVisibility()
    {
        // Larger screens keep the footer's space when it is hidden; smaller screens drop it.
        boolean largeScreen = (m_applicationContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) > Configuration.SCREENLAYOUT_SIZE_NORMAL;
        // Large screens keep the footer space by hiding it as INVISIBLE; smaller screens use GONE.
        int footerVisibility = largeScreen ? View.INVISIBLE : View.GONE;

        for (int i = 0, count = m_flipperView.getChildCount(); i < count; i++)
        {
            View child = m_flipperView.getChildAt(i);
            ResourceView resourceView = (ResourceView) child.findViewById(R.id.read_display_resource);
            // Bitmap padding is updated before margins and page padding use it.
            resourceView.updateBitmapPadding();
        }

        startUpdatingMargins();
        adjustResourcePageViews();

        for (int i = 0, count = m_flipperView.getChildCount(); i < count; i++)
        {
            View child = m_flipperView.getChildAt(i);
            ResourceView resourceView = (ResourceView) child.findViewById(R.id.read_display_resource);

            View footerView = child.findViewById(R.id.footer_layout);

            HeaderFooterOptions headerFooterOptions = m_headerFooterOptions;
            // Footer rules: visible with page milestones, otherwise invisible when forced open,
            // otherwise per screen size; collapsed or single-pane displays drop it.
            if ((headerFooterOptions.mustOpenFooter || !headerFooterOptions.shouldCollapse) && !headerFooterOptions.displayAsSinglePane)
            {
                if (getHasPageMilestones())
                    footerView.setVisibility(View.VISIBLE);
                else if (m_headerFooterOptions.mustOpenFooter)
                    footerView.setVisibility(View.INVISIBLE);
                else
                    footerView.setVisibility(footerVisibility);
            }
            else
            {
                footerView.setVisibility(View.GONE);
            }

            if (footerView.getVisibility() != View.GONE)
            {
                ConstraintLayout.MarginLayoutParams footerViewLayoutParams = (ConstraintLayout.LayoutParams) footerView.getLayoutParams();
                // A negative top margin pulls the footer over the view's bottom padding.
                footerViewLayoutParams.topMargin = -resourceView.getPaddingBottom() - resourceView.getBitmapPaddingBottom();
                footerView.setLayoutParams(footerViewLayoutParams);
            }
        }

        // The action bar collapses whenever the options ask for it.
        m_panelFragment.requestHideShowActionBar(m_headerFooterOptions.shouldCollapse);
        if (m_settingsModel.getAlwaysShowPaneActionBars())
            m_panelFragment.requestHideShowActionBarActions();
    }

    private void releaseActivityViews()
    {
        // Popups are released before the views they are anchored to go away.
        m_resourcePopup.releaseActivity();
        m_selectionPopup.releaseActivity();
        m_visualCue.finish();
        detachTouchListeners();

        // Animations and children are cleared before the references are dropped.
        m_flipperView.removeAllViews();
        m_flipperView.setInAnimation(null);
        m_flipperView.setOutAnimation(null);
        m_flipperView = null;

        m_layoutInflater = null;
        m_errorView = null;

        m_resourceContainerView.removeAllViews();
        m_resourceContainerView = null;
    }

    private void setFailedResourceDisplay(ResourceError failureReason)
    {
        // A failure shows the error view and cancels all work kinds on the runner.
        m_failedDisplay = true;
        m_flipperView.setVisibility(View.GONE);
        m_errorView.setVisibility(View.VISIBLE);

        String errorMessage = getErrorString(failureReason);
        m_errorMessage.setText(errorMessage);
        // The retry button stores the error for OnRetryButtonListener.
        m_retryButton.setTag(failureReason);

        EnumAsyncWorkUnit.cancelWork(m_runner, EnumSet.allOf(ReadAsyncWorkKind.class));
    }

    private void resetFailedResourceDisplay()
    {
        // Only the views and flag change; the caller restarts work.
        m_failedDisplay = false;
        m_errorView.setVisibility(View.GONE);
        m_flipperView.setVisibility(View.VISIBLE);
    }

    private String getErrorString(ResourceError failureReason)
    {
        // Each error maps to a message; access denial also reports the resource's license details,
        // and ERROR_INITIALIZE throws.
        switch (failureReason)
        {
            case OPEN_ONLINE:
                return m_applicationContext.getString(R.string.resource_open_online_error);

            case OPEN_LOCAL:
                return m_applicationContext.getString(R.string.resource_open_offline_error);

            case ACCESS_DENIED:
                if (m_resource != null)
                {
                    String resourceId = m_resource.getResourceId();
                    String version = m_resource.getVersion();
                    // Reports whether the resource is local, with its installed version, or
                    // remote.
                    IResourceInfo resourceInfo = LogosServices.getLibraryCatalog().getResourceInfo(resourceId, new ResourceFieldSet(ResourceField.DOWNLOAD_STATE));
                    String location = resourceInfo != null && resourceInfo.getDownloadState().isLocal()
                        ? " Local: " + ResourceManager.getInstance().getInstalledResourceVersion(resourceId)
                        : " Remote";
                    CrashUtility.reportWarning(Log.WARN, "ResourcePanelDisplay", "Missing license for resource error.  Resource: " + resourceId + " Version: " + version + location);
                }

                return m_applicationContext.getString(R.string.resource_open_not_authorized_error);

            case ERROR_INITIALIZE:
                LogosServices.getInitializationManager(m_applicationContext).clearLastInitializedVersion();
                throw new IllegalStateException("LRSystemDataFiles install corrupted");

            case OTHER:
            default:
                // Errors other than OTHER reaching here are reported as unhandled.
                if (failureReason != ResourceError.OTHER)
                    CrashUtility.reportWarning(Log.ERROR, "ResourcePanelDisplay", "Unhandled ResourceError case: " + failureReason);

                return m_applicationContext.getString(R.string.resource_open_unsupported_error);

        }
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
        // Hit test work: the background finds the region and gathers media, positions and
        // selection data for the gesture; onPostExecute plays media, opens links, selects text or
        // turns pages.
        return new EnumAsyncWorkUnit<ResourceDisplayRegion, ReadAsyncWorkKind>(ReadAsyncWorkKind.Hit) {
            // Set when an image link's target resource can't be opened.
            private String m_failedResourceId;

            private String m_position;
            private ResourcePosition m_resourcePosition;

            private TextSelectionData m_textSelectionData;

            // Media fields: name, article id and resource id of double-tapped media; a non-null
            // name makes onPostExecute open media and stop.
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

                // Fields are reset because the unit object might be reused.
                try (CloseableLock lock = SinaiLock.INSTANCE.lock(m_resource.getResourceId())) {
                    m_doubleTappedMediaName = null;
                    m_doubleTappedMediaArticleId = null;
                    m_doubleTappedMediaResourceId = null;

                    // Check whether press was actually in resource bounds or whether it was just in the flipper.
                    if (resourcePoint.x >= 0 && resourcePoint.y >= 0 &&
                        resourcePoint.x < resourceRect.width() && resourcePoint.y < resourceRect.height()) {
                        // Do hit test
                        region = m_resourceDisplay.getRegionAtPoint(resourcePoint.x, resourcePoint.y);

                        // Points outside the resource rectangle give no region.
                        if (getWorkState().isCancelled()) {
                            return null;
                        }

                        if (region == null) {
                            return null;
                        }

                        // Each region has an active hyperlink; with no link its type decides the
                        // default branches.
                        ResourceDisplayAction action = region.getActiveHyperlink();
                        ResourceDisplayLinkType linkType = action.getDisplayLink();
                        // Long presses compute selection data for any region.
                        if (actionType == ActionType.LONG_PRESS) {
                            m_textSelectionData = createTextSelectionData(this, region);
                        } else if (actionType == ActionType.DOUBLE_TAP) {
                            // Double-tapped images open in the media viewer at their position.
                            if (linkType == ResourceDisplayLinkType.IMAGE) {
                                // Double tap on image should go to full screen image view
                                m_doubleTappedMediaName = action.getData();
                                m_doubleTappedMediaResourceId = m_resource.getResourceId();
                                m_position = (m_resourcePosition = region.getTextRange().getStart())
                                    .saveToString();
                                region = null;  // Region no longer needed
                            } else if (linkType == ResourceDisplayLinkType.COMMAND) {
                                // Double-tapped commands keep their position for the link handler.
                                ResourcePosition position = region.getTextRange().getStart();
                                if (position != null) {
                                    m_position = position.saveToString();
                                }
                            } else {
                                // Other double taps check for an image at the point before falling
                                // back to text selection.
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

                            // Text selection data is made only when the region wasn't used for
                            // media.
                            if (region != null) {
                                m_textSelectionData = createTextSelectionData(this, region);
                            }
                        } else if (actionType == ActionType.TAP) {
                            // Taps on notes give non-text selection data with the intersecting
                            // notes.
                            ResourcePosition position = region.getTextRange().getStart();
                            if (position != null) {
                                m_position = position.saveToString();
                            }

                            // Tapping on a note shows its notes instead of a text selection
                            INotesVisualFilter notesVisualFilter = null;
                            // The first notes filter found is used.
                            for (VisualFilter filter : m_resourceDisplay.getVisualFilters()) {
                                if (filter instanceof INotesVisualFilter) {
                                    notesVisualFilter = (INotesVisualFilter)filter;
                                    break;
                                }
                            }

                            if (notesVisualFilter != null) {
                                List<NoteInfo> matchingNoteInfos = notesVisualFilter.findCachedIntersectingNoteInfos(region.getTextRange(), true) ;
                                if (matchingNoteInfos != null && !matchingNoteInfos.isEmpty()) {
                                    m_textSelectionData = new TextSelectionData();
                                    m_textSelectionData.isTextSelection = false;
                                    m_textSelectionData.editNotes = matchingNoteInfos;
                                }
                            }
                        }

                        // Image links to articles resolve the article's media in this or another
                        // resource; the region is discarded.
                        if (linkType == ResourceDisplayLinkType.IMAGE_JUMP_ARTICLE) {
                            // The image links to an article, which may be in another resource
                            if (m_resource.getResourceId().equals(action.getResourceId())) {
                                // When the target is this resource it is reused as is, and the
                                // finally block leaves it open.
                                resource = m_resource;
                            } else {
                                // Opening by the raw id is tried before the normalized id.
                                resource = LogosServices.getOpenResourceHelper().openResource(action.getResourceId(), true);
                                if (resource == null) {
                                    String normalizedResourceId = LogosServices.getLibraryCatalog()
                                        .normalizeResourceId(action.getResourceId());
                                    Log.d("ResourcePanelDisplay", "Trying with normalized resourceId: " + normalizedResourceId);
                                    resource = LogosServices.getOpenResourceHelper().openResource(normalizedResourceId, true);
                                }
                            }

                            // A missing resource records its id for the interactive-resource
                            // dialog.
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
                                // Articles without a start position give nothing.
                                if (articleStart == null) {
                                    return null;
                                }

                                m_position = articleStart.saveToString();
                            } else {
                                m_failedResourceId = action.getResourceId();
                            }

                            return null;
                        }
                    }
                }
                finally {
                    // Resources opened here are closed; this panel's own resource is kept.
                    if (resource != null && resource != m_resource) {
                        resource.close();
                    }
                }

                return region;
            }

            @Override
            protected void onPostExecute(ResourceDisplayRegion region) {
                if (m_closed) {
                    return;
                }

                setWorking(false);

                if (getWorkState().isCancelled()) {
                    return;
                }

                // NONE is used when no region was found.
                ResourceDisplayLinkType linkType = ResourceDisplayLinkType.NONE;
                ResourceDisplayAction action = null;

                // Media from the double tap opens first, and the gesture ends there.
                if (m_doubleTappedMediaName != null) {
                    if (m_panelFragment.getActivity() == null) {
                        return;
                    }

                    Log.v("ResourcePanelDisplay", "Double-tapped media name " +
                            m_doubleTappedMediaName + ", resourceId " + m_doubleTappedMediaResourceId);

                    String worksheetSectionId = null;
                    // The worksheet section goes with media from this resource only.
                    if (m_resource.getResourceId().equals(m_doubleTappedMediaResourceId)) {
                        worksheetSectionId = m_worksheetSectionId;
                    }

                    // Audio files go to the audio controller, other media to the viewer.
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
                    // Failures on ids starting with "interactive:" show a dialog and end the
                    // gesture.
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

                // What the gesture does depends on the action type and, for long presses and taps,
                // on the link type.
                switch (actionType) {
                    case LONG_PRESS:
                        switch (linkType) {
                            case RESOURCE_JUMP_REFERENCE:
                            {
                                // Long-pressing a jump reference offers navigation options in a
                                // popup and selects the region.
                                ResourcePanelNavigationRequest request = getRequest(action.getResourceId(), action.getData(), action.getDisplayLink());
                                m_resourcePopup.createNavigationPopupOptions(request, region);

                                closeSelectionPopup();
                                m_selectionModel.makeInteractiveSelection(region);
                                break;
                            }

                            case REFERENCE:
                            {
                                // Long-pressing a reference offers options for Bible references or
                                // factbook links; other reference types only get the selection.
                                String data = action.getData();

                                IDataTypeReference refItem =
                                    LogosServices.getDataTypeManager(ApplicationUtility.getApplicationContext()).tryLoadReference(data);

                                ResourcePanelNavigationRequest request = new ResourcePanelNavigationRequest();
                                request.reference = refItem;
                                request.resource = m_resource;

                                // Factbook references use their own popup options, keyed by the
                                // raw data string.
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
                                    // Long presses on text select it and, if the selection took,
                                    // open lookup.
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
                        // Double taps on text select the word and open lookup, like a long press.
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
                                // A link region without bounds falls back to an empty rectangle
                                // after reporting a warning.
                                Rect rect = null;
                                if (region != null) {
                                    rect = region.getBoundingRect();
                                }

                                if (rect == null) {
                                    // Report a warning with more data to find out whether bad data or bad code
                                    // causes this.
                                    CrashUtility.reportWarning(
                                            Log.ERROR, "ResourcePanelDisplay",
                                            "BugId 47224: null rect for resourceId=" + m_resource.getResourceId()
                                                    + ", linkType=" + linkType + ", actionResourceId="
                                                    + (action != null ? action.getResourceId() : "null")
                                                    + ", data=" + (action != null ? action.getData() : "null")
                                    );

                                    rect = new Rect();
                                }

                                // Resource rectangle origin is added so popups are placed in
                                // screen coordinates.
                                Rect screenRect = new Rect(rect);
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
                                // Expand/collapse regions are handled by redrawing.
                                startDrawing();   // This handles the expanding

                                break;

                            default:
                                // No link was hit; if the right or left edge of the display was tapped,
                                // move on to the next or previous screen.

                                if (m_textSelectionData != null) {
                                    // Taps on highlighted or noted text show the highlight menu
                                    // instead of turning pages.
                                    if (!hasPendingDisplayModifyingWork()) {
                                        Log.d("ResourcePanelDisplay",
                                                "Tapped on highlight, showing selection action menu");
                                        openWordLookupFragment(region, m_textSelectionData, true);
                                    }

                                    break;
                                }

                                // A tap that dismissed a popup or selection does nothing else.
                                if (clearedPopupOrSelectionOnLastDown) {
                                    break;
                                }

                                // Right edge taps turn pages only in paginated mode; right-to-left
                                // resources go back instead.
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

                                // Taps off the edges, or any tap in scrolling mode, toggle the
                                // control bars; left edge taps page backward, or forward for
                                // right-to-left.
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
        // Selection data exists only for regions with a text range and at least one rectangle;
        // notes are searched through the first notes filter.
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
            // Without a notes filter, editNotes stays unset.
            if (notesVisualFilter != null) {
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
        // Selecting a range programmatically shows the selection menu once the region is found.
        run(new EnumAsyncWorkUnit<ResourceDisplayRegion, ReadAsyncWorkKind>(ReadAsyncWorkKind.UpdateSelection) {
            @Override
            protected void onPreExecute() {
                setWorking(true);
            }

            @Override
            protected ResourceDisplayRegion doInBackground() {
                try (CloseableLock lock = SinaiLock.INSTANCE.lock(m_resource.getResourceId())) {
                    return m_resourceDisplay.getRegionAtRange(textRange);
                }
            }

            @Override
            protected void onPostExecute(final ResourceDisplayRegion regionToSelect) {
                // The popup is closed before the new selection is made.
                setWorking(false);
                closeSelectionPopup();
                m_selectionModel.makeInteractiveSelection(regionToSelect);
                m_selectionModel.createAndShowSelectionActionMenu();
            }
        });
    }

    private RunnableOfT<SelectionActionItem> createCopySelectionCallback(final ResourceDisplayRegion region)
    {
        // Copy: builds rich and plain text, adds a Bible reference prefix when one exists, and
        // sets the clipboard.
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
                        try (CloseableLock lock = SinaiLock.INSTANCE.lock(m_resource.getResourceId())) {
                            m_selectionRichText = m_resourceDisplay.getSelectionRichText(region);
                            String referenceText = "";
                            List<Milestone> milestones = region.getMilestones();
                            if(milestones != null && !milestones.isEmpty()) {
                                IDataTypeReference approximatedBibleReferenceRange
                                    = DataTypeUtility.tryCreateApproximatedBibleReferenceRangeWithConversion(
                                        Milestone.toReferences(milestones));
                                if(approximatedBibleReferenceRange != null) {
                                    // Example prefix: "John 3:16 (ESV): " before the plain text,
                                    // using the abbreviated title.
                                    referenceText = String.format("%s (%s): ",
                                        approximatedBibleReferenceRange.renderCurrentLocalePlainText(),
                                        m_abbreviatedTitle);
                                }
                            }
                            if(getWorkState().isCancelled()) {
                                return false;
                            }
                            if(StringUtility.isNullOrEmpty(m_selectionRichText)) {
                                return false;
                            }
                            // Plain text here leaves out footnotes, while the rich text keeps
                            // them.
                            m_selectionPlainText = loadSelectionPlainTextWithoutFootnotes(region, getWorkState());
                            if(!StringUtility.isNullOrWhitespace(m_selectionPlainText)) {
                                m_selectionPlainText = referenceText + m_selectionPlainText;
                            }
                            if(getWorkState().isCancelled()) {
                                return false;
                            }
                            // Empty plain text still copies the rich text.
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
                        // A failed or cancelled copy shows nothing.
                        if(result == null || result == false || getWorkState().isCancelled()) {
                            return;
                        }

                        closeSelectionPopup();
                        // Clipboard holds both plain and rich forms.
                        CharSequence clipboardContent =
                            RichText.createCharSequenceForCopyPaste(m_selectionPlainText, m_selectionRichText);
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
                // The popup closes before the lookup text is fetched.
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
                            // Trims punctuation so lookups get the bare word.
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

                        if(!StringUtility.isNullOrEmpty(result)) {
                            m_selectionPopup.hidePopup();
                            m_selectionModel.makeRenderOnlySelection(region);
                            // The overlay receives the text, the range and its rich content.
                            IWordLookupFragment fragment = m_panelParent.showWordLookupOverlay(result,
                                region.getTextRange(), region.getTextRange().getRichTextContent(new StandardWorkState()));
                            if(fragment != null) {
                                // The menu is shown only if an overlay fragment came back.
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
                // Edit note does nothing after close.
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
                // Highlighting needs sign-in; the dialog replaces the action when shown.
                if(getReadingFragment().showSignInDialog(R.string.highlights)) {
                    return;
                }
                closeSelectionPopup();
                m_panelFragment.showCreateHighlightDialog(region);
            }
        };
    }

    private void openWordLookupFragment(final ResourceDisplayRegion region,
        final SelectionModel.TextSelectionData textSelectionData, final boolean highlightActionMenu)
    {
        if(m_closed) {
            return;
        }
        SharedResourceDisplayTrackerUtility.sendEvent("Reading Selection", "Lookup");
        // Fetches the selected text, then makes the selection interactive and shows a menu; the
        // overlay opens only for short selections with automatic lookup on.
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
                    m_selectionModel.makeInteractiveSelection(region);
                    IWordLookupFragment fragment = null;
                    // Automatic lookup is limited to 1–29 indexed characters, as
                    // canPerformWordLookupFromDisplayRegion checks.
                    if(canPerformWordLookupFromDisplayRegion(region) && m_settingsModel.getAutomaticWordLookup()) {
                        fragment =
                            m_panelParent.showWordLookupOverlay(result, region.getTextRange(),
                            region.getTextRange().getRichTextContent(
                            new StandardWorkState()));
                    }
                    // Taps on highlights get the highlight menu; other paths get the selection
                    // menu.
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

    private boolean canPerformWordLookupFromDisplayRegion(ResourceDisplayRegion region)
    {
        try (CloseableLock lock = SinaiLock.INSTANCE.lock(m_resource.getResourceId())) {
            // Example: a 12-character word qualifies; 0 or 30 and longer don't.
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
                // Notes need sign-in, like highlights.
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
                // Typo reports send the full selected text and its start position with resource id
                // and version.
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

                        // The report uses the selection's start in the resource.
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

                        // Searches this resource for the trimmed text.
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
                            // Visual copy gets a Bible range id when the region's milestones give
                            // one.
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

    public void shareSelection(final ResourceTextRange textRange)
    {
        // Finds the region for a text range, then shares it.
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

                // Goes to the private overload with the found region.
                shareSelection(region);
            }
        });
    }

    private void shareSelection(final ResourceDisplayRegion region)
    {
        IBibleReference referenceRange = null;
        // Shares with a Bible reference range when milestones give one.
        List<Milestone> milestones = region.getMilestones();
        if(milestones != null && !milestones.isEmpty()) {
            referenceRange = DataTypeUtility.tryCreateApproximatedBibleReferenceRangeWithConversion(
                Milestone.toReferences(milestones));
        }

        // Final copy so the anonymous unit can use it.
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

    private String loadSelectionPlainTextWithoutFootnotes(ResourceDisplayRegion region,
        WorkState state)
    {
        // Plain text without footnotes; empty text becomes null.
        String result = region.getSelectionPlainText(false);
        if(state.isCancelled()) {
            return null;
        }
        if(StringUtility.isNullOrEmpty(result)) {
            return null;
        }
        return result;
    }

    private String loadSelectionPlainText(ResourceDisplayRegion region, WorkState state)
    {
        // Rich text is read first, then converted; null or empty input gives null.
        String selectionXml = m_resourceDisplay.getSelectionRichText(region);
        if(state.isCancelled()) {
            return null;
        }
        if(StringUtility.isNullOrEmpty(selectionXml)) {
            return null;
        }
        return loadSelectionPlainText(selectionXml, state);
    }

    private String loadSelectionPlainText(String selectionXml, WorkState state)
    {
        // The rich text is parsed from its XML fragment into elements.
        List<RichTextElement> elements = ResourceRichTextUtility.getDefaultResourceSerializer()
                .readRichTextFromXmlFragment(selectionXml, null);
        if(state.isCancelled()) {
            return null;
        }
        if(elements == null || elements.isEmpty()) {
            return null;
        }
        boolean foundInterlinear = false;
        for(RichTextElement element : elements) {
            if(element instanceof RichTextInterlinearRun) {
                foundInterlinear = true;
                break;
            }
        }
        // Interlinear text keeps only its top line.
        if(foundInterlinear) {
            elements = new RichTextInterlinearTopLineFilter().execute(elements);
        }
        // Single spacing and no super- or subscripts.
        RichTextToPlainTextSettings settings = new RichTextToPlainTextSettings();
        settings.singleSpaced = true;
        settings.stripSuperscriptSubscript = true;
        return RichText.fromRichTextToPlainText(elements, settings, null);
    }

    private boolean getHasPageMilestones()
    {
        return m_hasPageMilestones;
    }

    private void setHasPageMilestones(boolean hasPageMilestones)
    {
        // Footer visibility only updates on change and while open.
        if (m_hasPageMilestones != hasPageMilestones)
        {
            m_hasPageMilestones = hasPageMilestones;
            if (!m_closed)
            {
                updateHeaderFooterVisibility();
            }
        }
    }

    private void ensureUserVisualFiltersLoaded()
    {
        // Filters load once per instance through this call.
        if (!m_didLoadVisualFilters)
        {
            m_didLoadVisualFilters = true;
            reloadUserVisualFilters();
        }
    }

    private void reloadUserVisualFilters()
    {
        Log.d("ResourcePanelDisplay", "reloadUserVisualFilters requested");
        run(new EnumAsyncWorkUnit<Void, ReadAsyncWorkKind>(ReadAsyncWorkKind.Update)
        {
            @Override
            protected void onPreExecute()
            {
                Log.d("ResourcePanelDisplay", "performing reloadUserVisualFilters");
                setWorking(true, false, false);
            }

            @Override
            protected Void doInBackground()
            {
                long start = System.currentTimeMillis();

                // Old models are closed before new ones replace them.
                for (UserVisualFilterModel oldModel : m_userVisualFilterModels)
                    oldModel.close();

                List<UserVisualFilter> definitions = VisualFilterManager.getInstance().getUserVisualFilters();

                // One model per user filter definition, each updated right away.
                m_userVisualFilterModels = Lists.newArrayListWithCapacity(definitions.size());
                for (UserVisualFilter definition : definitions)
                {
                    UserVisualFilterModel model = new UserVisualFilterModel(definition,
                        m_resource.getResourceId(),
                        m_displayFeatures,
                        m_userVisualFiltersChanged);

                    // Each new model computes its filter before it is added.
                    model.updateVisualFilter();

                    m_userVisualFilterModels.add(model);
                }

                // An inline match filter exists only during active inline search.
                if (isInlineSearchActive())
                {
                    m_inlineSearchMatchVisualFilter = new InlineSearchMatchVisualFilter(m_inlineSearchMatches);
                }
                else
                {
                    m_inlineSearchMatchVisualFilter = null;
                }

                List<VisualFilter> newVisualFilters = getVisualFilters();
                // The display only receives a changed list.
                if (!newVisualFilters.equals(m_visualFilters))
                {
                    m_visualFilters = newVisualFilters;
                    m_resourceDisplay.setVisualFilters(m_visualFilters);
                }

                Log.d("ResourcePanelDisplay", "reloadUserVisualFilters took " + (System.currentTimeMillis() - start) + "ms");
                return null;
            }

            @Override
            protected void onPostExecute(Void ret)
            {
                if (m_closed)
                    return;

                setWorking(false);

                // If this work was superseded by other work, we want to let
                // that work finish properly
                if (getWorkState().isCancelled())
                    return;

                reloadDisplayContent(false);
            }
        });
    }

    private void updateUserVisualFilter(final UserVisualFilterModel model)
    {
        Log.d("ResourcePanelDisplay", "updateUserVisualFilter requested");
        run(new EnumAsyncWorkUnit<Boolean, ReadAsyncWorkKind>(ReadAsyncWorkKind.Update)
        {
            @Override
            protected void onPreExecute()
            {
                Log.d("ResourcePanelDisplay", "performing updateUserVisualFilter model=" + model);
                setWorking(true, false, false);
            }

            @Override
            protected Boolean doInBackground()
            {
                long start = System.currentTimeMillis();
                boolean changed = false;
                // Updates only models that this panel still owns.
                if (m_userVisualFilterModels.contains(model))
                {
                    if (model.updateVisualFilter())
                    {
                        List<VisualFilter> newVisualFilters = getVisualFilters();
                        if (!newVisualFilters.equals(m_visualFilters))
                        {
                            changed = true;
                            m_visualFilters = newVisualFilters;
                            m_resourceDisplay.setVisualFilters(m_visualFilters);
                        }
                    }
                }

                Log.d("ResourcePanelDisplay", "updateUserVisualFilter took " + (System.currentTimeMillis() - start) + "ms changed = " + changed);
                return changed;
            }

            @Override
            protected void onPostExecute(Boolean changed)
            {
                if (m_closed)
                    return;

                setWorking(false);

                // If this work was superseded by other work, we want to let
                // that work finish properly
                if (getWorkState().isCancelled())
                    return;

                // Content reloads only when the filter list changed.
                if (changed != null && changed)
                    reloadDisplayContent(false);
            }
        });
    }

    private void onUserVisualFiltersChanged()
    {
        Log.d("ResourcePanelDisplay", "onUserVisualFiltersChanged");
        // Manager changes reload all user filters.
        reloadUserVisualFilters();
    }

    private void reloadDisplayContent(final boolean showWorkingIndicator)
    {
        // Reloads need an initialized, working display and throw otherwise.
        if (!m_finishedInitializingResourceDisplay)
            throw new IllegalStateException("display not initialized");

        if (m_failedDisplay)
            throw new IllegalStateException("failed display");

        Log.d("ResourcePanelDisplay", "reloadDisplayContent requested");
        run(new EnumAsyncWorkUnit<Void, ReadAsyncWorkKind>(ReadAsyncWorkKind.Update)
        {
            @Override
            protected void onPreExecute()
            {
                Log.d("ResourcePanelDisplay", "performing reloadDisplayContent");
                setWorking(true, showWorkingIndicator, true);
            }

            @Override
            protected Void doInBackground()
            {
                try (CloseableLock lock = SinaiLock.INSTANCE.lock(m_resource.getResourceId()))
                {
                    // Refreshes under the lock, then redraws in onPostExecute.
                    m_resourceDisplay.refreshDisplay();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Void ret)
            {
                if (m_closed)
                    return;

                setWorking(false);

                // If this work was superseded by other work, we want to let
                // that work finish properly
                if (getWorkState().isCancelled())
                    return;

                // Uses the same indicator choice as the reload.
                startDrawing(showWorkingIndicator);
            }
        });
    }

    private List<String> getMilestoneDataTypes()
    {
        // Null types become an empty list.
        return (m_milestoneDataTypes == null) ? Collections.<String>emptyList() : m_milestoneDataTypes;
    }

    private void uploadLastPositionSoon()
    {
        // Popup displays have no caller, so nothing is saved.
        if (m_savePositionDataCaller != null)
            m_savePositionDataCaller.callSoon();
    }

    private void verifyNotClosed()
    {
        // Throws once closed.
        if (m_closed)
            throw new IllegalStateException();
    }

    private void run(EnumAsyncWorkUnit<?, ReadAsyncWorkKind> work)
    {
        // Cancellation per kind: Navigate cancels navigation, hits, selection and position work;
        // Hit cancels the same except position; UpdateSelection cancels hits and pending selection
        // work; Draw cancels draws and position work; Update cancels hits, selection work and
        // popup work; Reload and UpdateMargins cancel their own kind, and UpdateMargins also
        // draws. Initialize and ObtainContent cancel nothing.
        switch (work.getKind())
        {
            case Navigate:
                EnumAsyncWorkUnit.cancelWork(m_runner,
                    EnumSet.of(ReadAsyncWorkKind.Navigate,
                        ReadAsyncWorkKind.Hit,
                        ReadAsyncWorkKind.UpdateSelection,
                        ReadAsyncWorkKind.UpdateSelectionActionMenu,
                        ReadAsyncWorkKind.UpdatePosition));
                break;

            case Hit:
                EnumAsyncWorkUnit.cancelWork(m_runner,
                    EnumSet.of(ReadAsyncWorkKind.Navigate,
                        ReadAsyncWorkKind.Hit,
                        ReadAsyncWorkKind.UpdateSelection,
                        ReadAsyncWorkKind.UpdateSelectionActionMenu));
                break;

            // Only pending selection work is cancelled; running work isn't.
            case UpdateSelection:
                EnumAsyncWorkUnit.cancelWork(m_runner, EnumSet.of(ReadAsyncWorkKind.Hit));
                EnumAsyncWorkUnit.cancelPendingWork(m_runner,
                    EnumSet.of(ReadAsyncWorkKind.UpdateSelection, ReadAsyncWorkKind.UpdateSelectionActionMenu));
                break;

            case UpdateSelectionActionMenu:
                EnumAsyncWorkUnit.cancelWork(m_runner, EnumSet.of(ReadAsyncWorkKind.UpdateSelectionActionMenu));
                break;

            case Draw:
                EnumAsyncWorkUnit.cancelWork(m_runner,
                    EnumSet.of(ReadAsyncWorkKind.Draw, ReadAsyncWorkKind.UpdatePosition));
                break;

            // Updates also cancel popup work.
            case Update:
                EnumAsyncWorkUnit.cancelWork(m_runner,
                    EnumSet.of(ReadAsyncWorkKind.Hit,
                        ReadAsyncWorkKind.UpdateSelection,
                        ReadAsyncWorkKind.UpdateSelectionActionMenu));
                m_resourcePopup.cancelWork();
                break;

            case Reload:
                EnumAsyncWorkUnit.cancelWork(m_runner,
                    EnumSet.of(ReadAsyncWorkKind.Reload));
                break;

            // Margins cancel draws, so a draw must follow.
            case UpdateMargins:
                EnumAsyncWorkUnit.cancelWork(m_runner,
                    EnumSet.of(ReadAsyncWorkKind.UpdateMargins, ReadAsyncWorkKind.Draw));
                break;
        }

        // Closed panels accept no new work.
        if (!m_closed)
            m_runner.submit(work);
    }

    private boolean hasPendingDisplayModifyingWork()
    {
        // Display-changing kinds: initialize, draw, navigate, update, reload, margins.
        return EnumAsyncWorkUnit.hasPendingWork(m_runner, EnumSet.of(ReadAsyncWorkKind.Initialize,
            ReadAsyncWorkKind.Draw,
            ReadAsyncWorkKind.Navigate,
            ReadAsyncWorkKind.Update,
            ReadAsyncWorkKind.Reload,
            ReadAsyncWorkKind.UpdateMargins), false);
    }

    private boolean isLeftEdge(double x, double y, double width, double height)
    {
        // Edges are within the rectangle and within m_edgeDelta of the side.
        return x >= 0 && y >= 0 && x < width && y < height && x <= m_edgeDelta;
    }

    private boolean isRightEdge(double x, double y, double width, double height)
    {
        return x >= 0 && y >= 0 && x < width && y < height && x >= (width - m_edgeDelta);
    }

    private Rect getResourceScreenRect()
    {
        // The rectangle is the renderer's size offset by its screen location minus scroll.
        int[] location = new int[2];

        ResourceView rv = (ResourceView) getActiveRenderer();
        rv.getLocationOnScreen(location);

        Rect rect = new Rect(0, 0, rv.getDisplayWidth(), rv.getDisplayHeight());
        rect.offset(location[0] - rv.getScrollX(), location[1] - rv.getScrollY());
        return rect;
    }

    private Point getResourcePoint(MotionEvent e)
    {
        int[] location = new int[2];

        ResourceView rv = (ResourceView) getActiveRenderer();
        rv.getLocationOnScreen(location);

        // Example: raw x 500, view at 100, scroll 40 gives 440.
        return new Point(Math.round(e.getRawX() - location[0] + rv.getScrollX()),
            Math.round(e.getRawY() - location[1] + rv.getScrollY()));
    }

    private Rect getFlipperScreenRect()
    {
        int[] location = new int[2];

        m_flipperView.getLocationOnScreen(location);

        // The flipper rectangle in screen coordinates.
        Rect rect = new Rect(0, 0, m_flipperView.getWidth(), m_flipperView.getHeight());
        rect.offset(location[0], location[1]);
        return rect;
    }

    private Point getFlipperPoint(MotionEvent e)
    {
        int[] location = new int[2];

        m_flipperView.getLocationOnScreen(location);
        // Point relative to the flipper.
        return new Point(Math.round(e.getRawX() - location[0]), Math.round(e.getRawY() - location[1]));
    }

    private GestureDetector createScrollingGestureDetector(final Context context)
    {
        // Scroll and fling flags shared by the listener and detector.
        class SharedGestureState
        {
            public boolean DidScroll;
            public boolean DidFling;
        }

        final SharedGestureState gestureState = new SharedGestureState();

        PagingGestureListener listener = new PagingGestureListener()
        {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
            {
                Log.d("ResourcePanelDisplay", "ScrollingOnTouchListener.onScroll with distanceY=" + distanceY);

                // The first scroll of a gesture sets isFirst; all mark more scrolling.
                m_navigateByScrollOffset.scrollBy(Math.round(distanceX), Math.round(distanceY), !gestureState.DidScroll, true);
                gestureState.DidScroll = true;

                WorkspaceControlServiceBase controlService = WorkspaceControlServiceBase.get(m_resourceContainerView.getContext());
                // Scrolls also go to the workspace control service.
                if (controlService != null)
                    controlService.sendVerticalScrollEvent((int)distanceY);

                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
            {
                Log.d("ResourcePanelDisplay", "ScrollingOnTouchListener.Flinging with velocityY=" + velocityY);
                // Flings run on the active view's flinger.
                m_selectionModel.getActiveResourceView()
                    .getFlinger()
                    .startFling(m_flipperView.getHandler(),
                        Math.round(velocityX),
                        Math.round(velocityY));

                gestureState.DidFling = true;
                return true;
            }
        };

        return new GestureDetector(context, listener)
        {
            @Override
            public boolean onTouchEvent(MotionEvent event)
            {
                // The gesture is handled first, then up and down events.
                boolean result = super.onTouchEvent(event);

                // Lifting after scrolling without a fling completes the scroll.
                if (event.getActionMasked() == MotionEvent.ACTION_UP)
                {
                    // A scroll that did not end in a fling is completed when the finger lifts
                    if (gestureState.DidScroll && !gestureState.DidFling)
                    {
                        m_navigateByScrollOffset.completeScroll();
                    }
                }

                // A new touch stops a running fling and completes its scroll, then resets the
                // flags.
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN)
                {
                    if (gestureState.DidFling)
                    {
                        m_selectionModel.getActiveResourceView().getFlinger().forceStopFling();
                        m_navigateByScrollOffset.completeScroll();
                    }

                    gestureState.DidScroll = false;
                    gestureState.DidFling = false;
                }

                return result;
            }
        };
    }

    private GestureDetector createPaginatedGestureDetector(Context context)
    {
        return new GestureDetector(context, new PagingGestureListener()
        {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
            {
                // Gestures are ignored before the initial navigation.
                if (m_closed || !m_hasNavigatedToInitialPosition)
                    return false;

                if (m_contentWorking)
                    Log.d("ResourcePanelDisplay", "Got a scroll gesture while working");

                // Pending display work blocks scrolls.
                if (hasPendingDisplayModifyingWork())
                {
                    Log.d("ResourcePanelDisplay",
                        "Ignoring scroll gesture because of pending display-modifying work");
                    return false;
                }

                // Scrolls move the view only when it can scroll.
                Flinger flinger = m_selectionModel.getActiveResourceView().getFlinger();
                if (flinger.canScroll())
                {
                    flinger.forceStopFling();
                    m_selectionModel.getActiveResourceView().scrollBy(Math.round(distanceX), Math.round(distanceY));
                    return true;
                }
                else
                    return false;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
            {
                if (m_closed || !m_hasNavigatedToInitialPosition)
                    return false;

                if (m_contentWorking)
                    Log.d("ResourcePanelDisplay", "Got a fling gesture while working");

                if (hasPendingDisplayModifyingWork())
                {
                    Log.d("ResourcePanelDisplay",
                        "Ignoring fling gesture because of pending display-modifying work");
                    return false;
                }

                Flinger flinger = m_selectionModel.getActiveResourceView().getFlinger();
                // Flings scroll the view when possible; otherwise horizontal flings turn pages.
                if (flinger.canScroll())
                {
                    flinger.startFling(m_selectionModel.getActiveResourceView().getHandler(),
                        Math.round(velocityX),
                        Math.round(velocityY));
                    return true;
                }
                else if (Math.abs(velocityX) > Math.abs(velocityY))
                {
                    // Left flings go forward, or back for right-to-left.
                    if (velocityX < 0)
                    {
                        Log.d("ResourcePanelDisplay", "Flinging left");

                        if (m_resource.isRightToLeft())
                            startNavigatingToPrevious(m_panelHistoryManager.getNextNavigationId());
                        else
                            startNavigatingToNext(m_panelHistoryManager.getNextNavigationId());
                        return true;
                    }
                    else if (velocityX > 0)
                    {
                        Log.d("ResourcePanelDisplay", "Flinging right");

                        if (m_resource.isRightToLeft())
                            startNavigatingToNext(m_panelHistoryManager.getNextNavigationId());
                        else
                            startNavigatingToPrevious(m_panelHistoryManager.getNextNavigationId());
                        return true;
                    }
                }
                else if (Math.abs(velocityY) > Math.abs(velocityX))
                {
                    // Upward flings only log and consume the gesture.
                    if (velocityY < 0)
                    {
                        Log.d("ResourcePanelDisplay", "Flinging up");

                        Rect resourceRect = getResourceScreenRect();
                        Log.d("ResourcePanelDisplay",
                            "Fling up at resource point " + m_selectionModel.getResourcePoint(e1) + ", screen rect "
                                + resourceRect);

                        return true;
                    }
                    else
                    {
                        Log.d("ResourcePanelDisplay", "Flinging down");
                    }
                }

                return false;
            }
        });
    }

    private View.OnTouchListener wrapGestureDector(final GestureDetector detector)
    {
        return new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Every touch goes to the detector.
                return detector.onTouchEvent(event);
            }
        };
    }

    private static int[] getMarginArray(Context context)
    {
        SettingsModel settingsModel = LogosServices.getSettingsModel(context.getApplicationContext());

        int id;

        // Margin type picks the array: normal by default, larger for tablet and reader.
        switch (settingsModel.getMarginType())
        {
            default:
                id = R.array.margins_normal;
                break;

            case TABLET:
                id = R.array.margins_xlarge;
                break;

            case READER:
                id = R.array.margins_large;
                break;
        }

        // Returns the array from resources.
        return context.getResources().getIntArray(id);
    }

	private List<VisualFilter> getVisualFilters() {
		List<VisualFilter> visualFilters = Lists.newArrayList();
		// Filters come from models in order, then the inline match filter.
		for (UserVisualFilterModel userVisualFilterModel : m_userVisualFilterModels) {
			VisualFilter visualFilter = userVisualFilterModel.getVisualFilter();
			// Invalid filters are skipped.
			if (isVisualFilterValid(visualFilter)) {
				// If we're using a padding visual filter, adjust it to pad from the first to last match
				if (visualFilter instanceof PaddingVisualFilter) {
					try (CloseableLock lk = SinaiLock.INSTANCE.lock(m_resource.getResourceId())) {
						List<ContextualizedRange> contextualizedRanges = m_inlineSearchDisplayData
								.getContextualizedRanges();
						LogosResourcePosition start = contextualizedRanges.get(0)
								.getTextRange().getStart();
						// Padding runs from the first match's start to the last match's end minus
						// one, not below 0. Example: end 500 becomes 499.
						LogosResourcePosition end = contextualizedRanges
								.get(contextualizedRanges.size() - 1).getTextRange().getEnd();
					 	// reduce end by one character
					 	end = LogosResourcePosition.createPositionFromIndexedOffset(end.getResource(),
							    Math.max(end.getIndexedOffset() - 1, 0));
						((PaddingVisualFilter) visualFilter)
								.setPositions(Arrays.asList(start, end));
					}
				}
				visualFilters.add(visualFilter);
			}
		}

		// The inline match filter comes last.
		if (m_inlineSearchMatchVisualFilter != null)
			visualFilters.add(m_inlineSearchMatchVisualFilter);

		return visualFilters;
	}

	private boolean isInlineSearchActive() {
		 // Active search needs a query and filter data.
		 return m_panelFragment != null &&
			  !StringUtility.isNullOrEmpty(m_panelFragment.getInlineSearchQuery()) &&
			  hasInlineFilterData();
	}

	private boolean hasInlineFilterData() {
		// Data needs at least one range.
		return m_inlineSearchDisplayData != null &&
				!m_inlineSearchDisplayData.getContextualizedRanges().isEmpty();
	}

	private boolean isVisualFilterValid(VisualFilter visualFilter) {
		boolean isVisualFilterValid = visualFilter != null;
		// Padding needs filter data; reading plan and community notes filters are off during
		// search.
		if (visualFilter instanceof PaddingVisualFilter && !hasInlineFilterData()) {
			isVisualFilterValid = false;
		}
		if (visualFilter instanceof ReadingPlanVisualFilter && isInlineSearchActive()) {
			isVisualFilterValid = false;
		}
		if (visualFilter instanceof CommunityNotesVisualFilter && isInlineSearchActive()) {
			isVisualFilterValid = false;
		}
		// The ignore list is checked only for non-null filters.
		return isVisualFilterValid && !m_visualFilterIgnoreList.contains(visualFilter.getClass());
	}

	private void relayPositionInFilter() {
		// Reports the position only with inline data and a listener.
		if (hasInlineFilterData() && m_inlineListener != null) {
			try (CloseableLock lk = SinaiLock.INSTANCE.lock(m_resource.getResourceId())) {
				ResourceTextRange visibleRange = m_resourceDisplay.getVisibleRange();
				if (visibleRange == null)
					return;

				LogosResourceTextRange firstMatch = m_inlineSearchDisplayData
						.getContextualizedRanges().get(0).getTextRange();
				
				// Example: first match 1000–3000, visible end 2000 gives 0.5; start at or before
				// 1000 gives 0.
				double matchStart = firstMatch.getStart().getIndexedOffset();
				double matchLength = firstMatch.getEnd().getIndexedOffset() - matchStart;
				double offsetFromStart = visibleRange.getEnd().getIndexedOffset() - matchStart;
				final double offsetAsPercent = matchLength > 0 ? offsetFromStart / matchLength : 0;
				// Position is clamped to 0–1.
				final double positionPercent = visibleRange.getStart().getIndexedOffset() <= matchStart || offsetAsPercent < 0 ? 0 : offsetAsPercent;
				m_inlineListener.inlinePositionChanged(Math.min(positionPercent, 1), m_isInlineStartAndEndVisible);
			}
		}
	}

	private void checkIfInlineStartOrEndOffScreen() {
		if (hasInlineFilterData()) {
			try (CloseableLock lk = SinaiLock.INSTANCE.lock(m_resource.getResourceId())) {
				ResourceTextRange visibleRange = m_resourceDisplay.getVisibleRange();
 
				if (visibleRange == null)
					return;
				
				LogosResourceTextRange firstMatch = m_inlineSearchDisplayData
						.getContextualizedRanges().get(0).getTextRange();
				
				// The first match must be fully visible.
				int matchStart = firstMatch.getStart().getIndexedOffset();
				int matchEnd = firstMatch.getEnd().getIndexedOffset();
				int visibleStart = visibleRange.getStart().getIndexedOffset();
				int visibleEnd = visibleRange.getEnd().getIndexedOffset();
				// Stores the result for the listener.
				m_isInlineStartAndEndVisible = visibleStart <= matchStart && visibleEnd >= matchEnd;
			}
		}
	}

    private float getAudioControlFractionOfHeight() {
        // Bottom bars height from the reading fragment.
        int bottomBarsHeight = getReadingFragment().getBottomBarsHeightPx();

        // No bars give 0.
        if (bottomBarsHeight <= 0) return 0f;

        return bottomBarsHeight / (float)ApplicationUtility.getApplicationContext().getResources().getDisplayMetrics().heightPixels;
    }

    private ReadingFragmentInterface getReadingFragment() {
    	// The fragment's activity must implement ReadingFragmentInterface.
    	return (ReadingFragmentInterface) m_panelFragment.getActivity();
    }

  /**
   * Refreshes license data in the background, then restarts initialization of the resource display.
   */
	private class UpdateLicensesTask extends OurAsyncTask<Void, Void, Void>
	{
		@Override
		protected Void doInBackground(Void... params) {
			// Skips updating after close or cancel.
			if (!m_closed && !isCancelled()) {
				LicenseManager.getInstance().updateLicensesData(true);
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (!m_closed && !isCancelled()) {
				startInitializingResourceDisplay();
			}

			// Clears the field so another retry can start.
			m_updateLicensesTask = null;
		}
	}

	/**
	 * Kinds used by run() for cancellation and hasPendingDisplayModifyingWork.
	 */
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

	private final class VerseMapDataLoadTask extends OurAsyncTask<Void, Void, Void> {
		public VerseMapDataLoadTask() {
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Verse map loads only with Bible milestones; the index always loads.
			if (getHasBibleMilestones()) {
				m_verseMapData = m_resource.loadVerseMap(WorkState.NONE);
			}
			// Index may be null for resources without one.
			m_relativePositionIndex = m_resource.loadRelativePositionIndex(WorkState.NONE);
			return null;
		}

	}

	/**
	 * Background navigation result.
	 */
	private static class NavigationBackgroundResult {
		public final boolean successfullyNavigated;
		public final boolean successfullyNavigatedToRequestedLocation;
		public final ResourcePositionData positionData;

		public NavigationBackgroundResult(
				boolean successfullyNavigated,
				boolean successfullyNavigatedToRequestedLocation,
				ResourcePositionData positionData) {

			this.successfullyNavigated = successfullyNavigated;
			this.successfullyNavigatedToRequestedLocation = successfullyNavigatedToRequestedLocation;
			this.positionData = positionData;
		}

		/**
		 * Position exists only with data and a position.
		 */
		public boolean hasPosition() {
			return positionData != null && positionData.getPosition() != null;
		}
	}

	/**
	 * Data needed to finish navigation.
	 */
	private class NavigationCompletionData {
		final boolean cancelled;
		final boolean wasInitialNavigation;
		final ReadingPanelNavigationArguments navigationArguments;
		final ResourceLocationRequirement locationRequirement;
		final NavigationBackgroundResult result;

		public NavigationCompletionData(
				boolean cancelled,
				boolean wasInitialNavigation,
				ReadingPanelNavigationArguments navigationArguments,
				ResourceLocationRequirement locationRequirement,
				NavigationBackgroundResult result) {

			this.cancelled = cancelled;
			this.wasInitialNavigation = wasInitialNavigation;
			this.navigationArguments = navigationArguments;
			this.locationRequirement = locationRequirement;
			this.result = result;
		}
	}

	private class OnRetryButtonListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			ResourceError error;
			Object tag = v.getTag();
			// Non-error tags fall back to OTHER.
			if (tag instanceof ResourceError) {
				error = (ResourceError) tag;
			} else {
				// Fall back to a generic error when the button carries none
				error = ResourceError.OTHER;
			}

			ResourcePanelDisplay.this.retryResourceDisplay(error);
		}
	}

	/**
	 * Initialization result for onPostExecute.
	 */
	static class InitializationResult {
		public final ResourceDisplay display;
		public final Range<Integer> scrollableResourceContentRange;
		public final ResourceError error;

		public InitializationResult(ResourceDisplay display,
				Range<Integer> scrollableResourceContentRange,
				ResourceError error) {
			this.display = display;
			this.scrollableResourceContentRange = scrollableResourceContentRange;
			this.error = error;
		}
	}

	/**
	 * Handles display macros.
	 */
	private class OnResourceDisplayMacroListener implements MacroListener {
		@Override
		public void handleMacro(String path) {
			// Runs today navigation on the UI thread.
			m_panelParent.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ResourcePanelDisplay.this.goToToday();
				}
			});
		}
	}

	/**
	 * Gesture kinds for hit tests.
	 */
	private static enum ActionType {
		LONG_PRESS,
		TAP,
		DOUBLE_TAP,
		SWIPE_UP
	}

	/**
	 * Immutable position snapshot.
	 */
	private static class ResourcePositionData {
		private final String m_resourceId;

		private final ResourcePosition m_position;

		private final String m_savedPosition;

		private final String m_articleTitle;

		private final int m_indexedOffset;

		private final int m_indexedLength;

		public ResourcePositionData(ResourcePosition position, String savedPosition, String articleTitle, int indexedOffset, int indexedLength) {
			// Position and saved position must not be null.
			if (position == null) {
				throw new IllegalArgumentException("position");
			}

			if (savedPosition == null) {
				throw new IllegalArgumentException("savedPosition");
			}

			m_resourceId = position.getResource().getResourceId();
			m_position = position;
			m_savedPosition = savedPosition;

			// Missing titles become empty.
			m_articleTitle = Strings.nullToEmpty(articleTitle);

			m_indexedOffset = indexedOffset;
			m_indexedLength = indexedLength;
		}

		public String getResourceId() {
			return m_resourceId;
		}

		public ResourcePosition getPosition() {
			return m_position;
		}

		public String getSavedPosition() {
			return m_savedPosition;
		}

		public String getArticleTitle() {
			return m_articleTitle;
		}

		public int getIndexedOffset() {
			return m_indexedOffset;
		}

		public int getIndexedLength() {
			return m_indexedLength;
		}
	}

	/**
	 * Popup that routes its actions back through this panel.
	 */
	private class ReadResourcePopup extends ResourcePopup {
		public ReadResourcePopup(Resource resource) {
			super(resource, m_linkListener);
		}

		@Override
		protected void onPopupLinkSelectTextClicked(final ResourceDisplayRegion region) {
			// Selecting text from a popup link selects and opens lookup.
			run(new EnumAsyncWorkUnit<ResourceDisplayRegion, ReadAsyncWorkKind>(ReadAsyncWorkKind.Hit) {
				private SelectionModel.TextSelectionData m_textSelectionData;
				@Override
				protected ResourceDisplayRegion doInBackground() {
					m_textSelectionData
							= createTextSelectionData(this, region);
					return region;
				}
				
				@Override
				protected void onPostExecute(ResourceDisplayRegion result) {
					// Pending display work or no data stops it.
					if (hasPendingDisplayModifyingWork() ||
							m_textSelectionData == null)
						return;

					m_selectionModel.makeInteractiveSelection(result);
					if (m_selectionModel.hasSelection())
						openWordLookupFragment(result, m_textSelectionData, false);
				}
			});
		}

		@Override
		protected void onPopupClosed() {
			// Closing the popup clears selection.
			m_selectionModel.clearSelection();
		}

		@Override
		protected void onPopupLinkClicked(Uri uri) {
			Log.i("ResourcePanelDisplay", "Clicked popup link for uri: " + uri.toString());
			// Closes before opening the URI.
			closePopup();

			m_panelParent.makePendingRequest(new ReadingFeatureArguments(uri));
		}

		@Override
		protected void onPopupEditNoteLinkClicked(IPopupNote note) {
			Log.i("ResourcePanelDisplay", "Clicked edit note link for noteId: " + note.getNoteId());
			closePopup();					
			m_linkListener.onPopupNoteEditLinkClicked(note);
		}

		@Override
		protected int getNumberOfSectionsForWorksheet() {
			return ResourcePanelDisplay.this.getNumberOfSectionsForWorksheet();
		}

		@Override
		protected int getSectionNumberForWorksheet() {
			return ResourcePanelDisplay.this.getSectionNumberForWorksheet();
		}

		@Override
		protected void onPopupFactbookLinkNavigationOptionClicked(ResourcePanelNavigationRequest request, final String articleTitle) {
			closePopup();

			if (articleTitle != null) {
				ResourcePanelDisplay.this.m_linkListener.onPopupFactbookLinkNavigationOptionClicked(articleTitle, request.openLocation);
			}
		}

		@Override
		protected void onPopupLinkNavigationOptionClicked(ResourcePanelNavigationRequest request, Resource resolvedResource) {
			closePopup();

			if (resolvedResource != null) {
				request.resource = resolvedResource;
			}

			m_panelParent.handleResourceNavigationRequest(request);
		}

		@Override
		protected void onPopupLinkClicked(IDataTypeReference reference, Resource resolvedResource) {
			Log.i("ResourcePanelDisplay", "Clicked popup link for reference=" + reference.saveToString() + ", content from resource=" + (resolvedResource == null ? null : resolvedResource.getResourceId()));
			closePopup();

			ResourcePanelNavigationRequest request = new ResourcePanelNavigationRequest();
			request.reference = reference;
			request.resource = resolvedResource;

			m_panelParent.handleResourceNavigationRequest(request);
		}
	}

	/**
	 * Base gesture listener with taps and long presses.
	 */
	private class PagingGestureListener
			extends GestureDetector.SimpleOnGestureListener {
		/** Set when the last down gesture dismissed a popup or a selection. */
		protected boolean m_clearedPopupOrSelectionOnLastDown;

		public PagingGestureListener() {
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent evt) {
			// Taps need the initial navigation done.
			if (m_closed || !m_hasNavigatedToInitialPosition) {
				return false;
			}

			if (m_contentWorking) {
				Log.d("ResourcePanelDisplay", "Got a single tap gesture while working");
			}
			
			// Pending display work consumes the tap.
			if (hasPendingDisplayModifyingWork()) {
				Log.d("ResourcePanelDisplay", "Ignoring tap because of pending display-modifying work.");
				return true;
			}

			// Gathers resource and flipper coordinates for the hit test.
			Rect viewScreenRect = getResourceScreenRect();
			Point viewPoint = getResourcePoint(evt);
			Log.d("ResourcePanelDisplay", "Tap at resource point " + viewPoint + ", screen rect " + viewScreenRect);
			Rect flipperScreenRect = getFlipperScreenRect();
			Point flipperPoint = getFlipperPoint(evt);
			Log.d("ResourcePanelDisplay", "Tap at flipper point " + flipperPoint + ", screen rect " + flipperScreenRect);

			Log.d("ResourcePanelDisplay", "Handling single tap");
			// The dismissal flag from the last down goes with the tap.
			run(createResourceDisplayRegionAsyncTask(viewPoint, flipperPoint, viewScreenRect, flipperScreenRect, ActionType.TAP, m_clearedPopupOrSelectionOnLastDown));
			return true;
		}

		@Override
		public boolean onDoubleTap(MotionEvent evt) {
			if (m_closed || !m_hasNavigatedToInitialPosition) {
				return false;
			}

			// Double taps check pending work first.
			if (hasPendingDisplayModifyingWork()) {
				Log.d("ResourcePanelDisplay", "Ignoring double tap because of pending display-modifying work.");
				return true;
			}

			if (m_contentWorking) {
				Log.d("ResourcePanelDisplay", "Got a double tap gesture while working");
			}
			
			Rect viewScreenRect = getResourceScreenRect();
			Point viewPoint = getResourcePoint(evt);
			Log.d("ResourcePanelDisplay", "Double tap at resource point " + viewPoint + ", screen rect " + viewScreenRect);
			Rect flipperScreenRect = getFlipperScreenRect();
			Point flipperPoint = getFlipperPoint(evt);
			Log.d("ResourcePanelDisplay", "Double tap at flipper point " + flipperPoint + ", screen rect " + flipperScreenRect);

			Log.d("ResourcePanelDisplay", "Handling double tap");
			run(createResourceDisplayRegionAsyncTask(viewPoint, flipperPoint, viewScreenRect, flipperScreenRect, ActionType.DOUBLE_TAP, m_clearedPopupOrSelectionOnLastDown));
			return true;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			if (m_closed || !m_hasNavigatedToInitialPosition) {
				return;
			}

			// Long presses are dropped while working.
			if (m_contentWorking) {
				Log.d("ResourcePanelDisplay", "Got a long press gesture while working");
				return;
			}

			Rect viewScreenRect = getResourceScreenRect();
			// Long presses use the selection model's point.
			Point viewPoint = m_selectionModel.getResourcePoint(e);
			Log.d("ResourcePanelDisplay", "Long press at resource point " + viewPoint + ", screen rect " + viewScreenRect);
		
			run(createResourceDisplayRegionAsyncTask(viewPoint, null, viewScreenRect, null, ActionType.LONG_PRESS, m_clearedPopupOrSelectionOnLastDown));
		}

		@Override
		public boolean onDown(MotionEvent evt) {
			if (m_closed) {
				return false;
			}

			if (!m_hasNavigatedToInitialPosition) {
				return false;
			}

			if (m_contentWorking) {
				Log.d("ResourcePanelDisplay", "Got a down tap gesture while working");
			}
			
			// Do we need to dismiss a popup?
			m_clearedPopupOrSelectionOnLastDown = false;
			// Dismissing a popup or selection sets the flag and cancels user work.
			if (closePopup()) {
				m_clearedPopupOrSelectionOnLastDown = true;
				cancelUserWork();
			}
			// The parent's selection popup is also checked.
			if (m_panelParent.closeSelectionPopup()) {
				m_clearedPopupOrSelectionOnLastDown = true;
				cancelUserWork();
			}

			return true;
		}
	}
}
