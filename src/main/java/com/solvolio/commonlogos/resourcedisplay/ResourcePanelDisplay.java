package com.solvolio.commonlogos.resourcedisplay;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ViewFlipper;
import com.solvolio.architecture.CloseableLock;
import com.solvolio.architecture.SinaiLock;
import com.solvolio.commonlogos.EnumAsyncWorkUnit;
import com.solvolio.commonlogos.HistoryOptions;
import com.solvolio.commonlogos.IndexedOffsetResourceLocation;
import com.solvolio.commonlogos.NavigationSource;
import com.solvolio.commonlogos.PaneLinkOptions;
import com.solvolio.commonlogos.ReadingPanelBackHistoryManager;
import com.solvolio.commonlogos.ResourceLocationRequirement;
import com.solvolio.commonlogos.SettingsModel;
import com.solvolio.commonlogos.VisualCue;
import com.solvolio.commonlogos.audio.AudioMark;
import com.solvolio.commonlogos.audio.AudioMarkListener;
import com.solvolio.commonlogos.audio.IAudioController;
import com.solvolio.commonlogos.reading.ReadingPanelNavigationArguments;
import com.solvolio.commonlogos.view.Flinger;
import com.solvolio.datatypes.IBibleReference;
import com.solvolio.datatypes.IDataTypeReference;
import com.solvolio.digitallibrary.ContextualizedRange;
import com.solvolio.digitallibrary.DisplayDirection;
import com.solvolio.digitallibrary.InlineSearchDisplayData;
import com.solvolio.digitallibrary.LicenseManager;
import com.solvolio.digitallibrary.Milestone;
import com.solvolio.digitallibrary.Resource;
import com.solvolio.digitallibrary.ResourceDisplay;
import com.solvolio.digitallibrary.ResourceDisplaySettings;
import com.solvolio.digitallibrary.ResourcePosition;
import com.solvolio.digitallibrary.ResourcePositionLoadException;
import com.solvolio.digitallibrary.ResourceRelativePositionIndex;
import com.solvolio.digitallibrary.VerseMapData;
import com.solvolio.digitallibrary.resourceviewtracking.ITrackedSegmentFilter;
import com.solvolio.digitallibrary.visualmarkup.inlinesearch.InlineSearchMatchVisualFilter;
import com.solvolio.utility.WorkState;
import com.solvolio.utility.android.LengthUtility;
import com.solvolio.utility.android.OurAsyncTask;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.regex.Pattern;

final public class ResourcePanelDisplay implements Closeable {

    private boolean m_failedDisplay = false;
    private boolean m_closed = false;
    private boolean m_closing = false;

    private ViewGroup m_resourceContainerView;
    private ViewFlipper m_flipperView;
    private View m_errorView;
    private TextView m_errorMessage;
    private Button m_retryButton;
    private ScrollingOnTouchListener m_scrollingOnTouchListener;
    private ResourceDisplay m_resourceDisplay;
    private ResourcePanelDisplayInlineListener m_inlineListener;

    private UpdateLicensesTask m_updateLicensesTask;

    private IndexedLengthScrollProvider m_scrollProvider;
    private IndexedLengthScrollProvider m_indexedLengthScrollProvider;

    private EnumSet<ResourceDisplaySettings.DisplayFeature> m_displayFeatures;

    private boolean m_hasNavigatedToInitialPosition;

    private boolean m_contentWorking;
    private boolean m_contentShowWorkingIndicator;
    private boolean m_activityChangedWhileContentWorking;

    private VerseMapDataLoadTask m_verseMapDataAsyncLoader;

    // constructor args
    private final ReadingPanelBackHistoryManager m_panelHistoryManager;
    private final SettingsModel m_settingsModel;

    private ResourcePositionData m_positionData;
    private float m_accumulatedScrollAmount;

    private boolean m_ignoreAudioMarks;
    private VisualCue m_visualCue;

    private boolean m_didLoadVisualFilters;
    // loaded by VerseMapDataLoadTask
    private VerseMapData m_verseMapData;
    private ResourceRelativePositionIndex m_relativePositionIndex;

    private String m_resourceTitle;

    private InlineSearchDisplayData m_inlineSearchDisplayData;

    private String m_dynamicTranslationResourceId;
    private Runnable m_completeLastNavigationCallback;

    private IAudioController m_audioController;
    private ITrackedSegmentFilter m_trackedSegmentFilter;
    private InlineSearchMatchVisualFilter m_inlineSearchMatchVisualFilter;

    private String m_abbreviatedTitle;
    private String m_headerPageText;
    private String m_headerMilestoneText;

    private List<String> m_milestoneDataTypes;
    private boolean m_hasPageMilestones;
    private boolean m_hasBibleMilestones;
    private boolean m_hasVersifiedMilestones;
    private boolean m_hasRenderer;

    private boolean m_initializedRenderer;
    private boolean m_startedInitializingResourceDisplay;
    private boolean m_finishedInitializingResourceDisplay;

    private ResourcePosition m_resourceStartPosition;

    private LayoutInflater m_layoutInflater;
    private final SettingsModel.OnAppSettingsChangedListener m_appSettingsChangedListener = new SettingsModel.OnAppSettingsChangedListener() {
        @Override
        public void onAppSettingsChanged(String settingName) {
            // Margin type changes re-layout the page views after starting the margin update.
            if ("MARGIN_TYPES".equals(settingName)) {
                startUpdatingMargins();
                adjustResourcePageViews();
            } else if ("SWIPE_TO_HIGHLIGHT".equals(settingName)) {
                // enable/disable swipe to highlight
                if (m_flipperView != null) {
                    // Listeners are detached before reattaching so the swipe-to-highlight setting
                    // is picked up without stacking duplicate listeners. This is skipped until the
                    // flipper view exists.
                    detachTouchListeners();
                    attachTouchListeners();
                }
            }
        }
    };

    private final UserVisualFilterModel.UserVisualFilterChangeListener m_userVisualFiltersChanged = new UserVisualFilterModel.UserVisualFilterChangeListener() {
        @Override
        public void onVisualFilterContentChanged() {
            // Callbacks can arrive after close. Each listener returns early once m_closed is set,
            // so no work touches released display state.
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
    private final Flinger.OnScrollByCallback m_navigateByScrollOffset = new Flinger.OnScrollByCallback() {
        @Override
        public void scrollBy(int offsetX, int offsetY, boolean isFirst, boolean isFractional) {
            if (m_closed) {
                return;
            }

            Log.d("ResourcePanelDisplay", "m_navigateByScrollOffset.ScrollBy " + offsetY + "px");

            // Each scroll step takes a fresh navigation id from the history manager, so later
            // steps supersede earlier ones.
            startNavigatingByScrolling(m_panelHistoryManager.getNextNavigationId(), offsetY, isFirst, isFractional);
        }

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

                @Override
                protected Void doInBackground() {
                    return null;
                }
            });


        }
    };

    private final AudioMarkListener m_audioMarkListener = new AudioMarkListener() {

        private Milestone m_currentMilestone;

        @Override
        public String getSurfaceResourceId() {
            return m_resource.getResourceId();
        }

        @Override
        public void onAudioMarkReached(AudioMark previousAudioMark, AudioMark audioMark) {

            if (m_ignoreAudioMarks || m_positionData == null) {
                return;
            }

            int visibleStart = m_positionData.getIndexedOffset();
            int visibleEnd = visibleStart + m_positionData.getIndexedLength();

            // subtract the height of the audio controls from the bottom of the visible range
            float fractionOfHeightObscured = Math.min(getAudioControlFractionOfHeight(), 0.5f);
            // Treat at most half of the visible length as hidden behind the audio controls. For
            // example, a visible length of 1000 with the controls covering 0.2 of the height gives
            // 200, so the adjusted end is start + 800.
            int obscuredOffsetLength = (int) (m_positionData.getIndexedLength() * fractionOfHeightObscured);
            int adjustedVisibleEnd = visibleEnd - obscuredOffsetLength;

            boolean isParagraphMark = audioMark.markTypes.contains(AudioMark.AudioMarkType.MILESTONE);

            // This test uses the full visible range and decides whether the milestone title is
            // updated. isVisible below uses the range minus the obscured part and decides whether
            // to scroll, so a mark under the controls is "currently visible" yet still scrolls
            // into view.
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
            if (hasInlineFilterData()) {
                ContextualizedRange contextualizedRange = (ContextualizedRange) m_inlineSearchDisplayData.getContextualizedRanges().get(0);
                int offsetOfEndOfSearchRange = contextualizedRange.getTextRange().getEnd().getIndexedOffset();

                int currentOffsetMark = audioMark.offset;
                // Despite the name, this is true once the mark is at or past the end of the first
                // contextualized range. Only index 0 is read. Once true, audio is stopped and no
                // milestone title change or navigation happens for this mark.
                withinOrBeforeInlineSearchRange = offsetOfEndOfSearchRange <= currentOffsetMark;
            }

            if (withinOrBeforeInlineSearchRange) {
                // stop Audio:
                m_audioController.broadcastAudioFinished();
            }

            // Milestone positions are read while holding the resource lock. If loading the
            // position fails, a non-null new milestone counts as a change, so the title is still
            // refreshed.
            try (CloseableLock lock = SinaiLock.INSTANCE.lock(m_resource.getResourceId())) {

                if (!withinOrBeforeInlineSearchRange && newCurrentMilestone != null && (m_currentMilestone == null || m_currentMilestone.position.getIndexedOffset() != newCurrentMilestone.position.getIndexedOffset())) {
                    didNavigateToMilestone = true;
                }
            } catch (ResourcePositionLoadException e) {
                Log.w("ResourcePanelDisplay", e);

                if (newCurrentMilestone != null) {
                    didNavigateToMilestone = true;
                }
            }

            // Only update the title when the mark lies inside the full visible range. Otherwise
            // m_currentMilestone keeps its old value and the next visible mark compares against
            // that.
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

                if (!withinOrBeforeInlineSearchRange) {
                    ReadingPanelNavigationArguments navigationArguments =
                            new ReadingPanelNavigationArguments(m_panelHistoryManager.getNextNavigationId(), NavigationSource.READ_A_LONG, PaneLinkOptions.LINK_ON_NAVIGATED, HistoryOptions.EXCLUDE);

                    ResourceNavigationRequest request;

                    // In paged view, a mark that moved off the current page, when the previous
                    // mark was on it, flips one page forward. It does not jump to the exact
                    // offset.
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

            ArrayList<Milestone> milestones = new ArrayList<Milestone>(visibleMilestones);
            // process in reverse order
            Collections.reverse(milestones);
            for (Milestone milestone : milestones) {
                try (CloseableLock lock = SinaiLock.INSTANCE.lock(m_resource.getResourceId())) {
                    if (milestone != null && milestone.position.getIndexedOffset() <= audioMarkOffset) {
                        return milestone;
                    }
                } catch (ResourcePositionLoadException e) {
                    Log.w("ResourcePanelDisplay", e);
                }
            }

            return null;
        }
    };

    private final double m_edgeDelta = LengthUtility.scaleDipToPx(60);
    private final Resource m_resource;

    private static final Pattern MCIWINDOW_PATTERN = Pattern.compile(".*?(\\[.*?\\])", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern GO_TO_URL_PATTERN = Pattern.compile("^(?:GoToURL\\(\\\")(.*)(?:\\\"\\))$");
    /**
     * Changing any of these settings requires a refresh of the display.
     */
    private static final EnumSet<ResourceDisplaySettings.DigitalLibrarySettings> SETTING_REQUIRES_REFRESH = EnumSet.of(
            ResourceDisplaySettings.DigitalLibrarySettings.READING_COLUMNS,
            ResourceDisplaySettings.DigitalLibrarySettings.SCALING_FACTOR_2,
            ResourceDisplaySettings.DigitalLibrarySettings.SCROLLING_READ_VIEW,
            ResourceDisplaySettings.DigitalLibrarySettings.WORDS_OF_CHRIST_RED,
            ResourceDisplaySettings.DigitalLibrarySettings.INLINE_FOOTNOTES,
            ResourceDisplaySettings.DigitalLibrarySettings.LINE_SPACING_2);

    private class UpdateLicensesTask extends OurAsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // The closed and cancelled checks are repeated after the background step, because the
            // panel may close while licenses update. Initialization only starts on a live,
            // uncancelled panel. The task field is cleared either way.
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
            m_updateLicensesTask = null;
        }

    }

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
        ObtainContent
    }

    private final class VerseMapDataLoadTask extends OurAsyncTask<Void,Void,Void> {

        public VerseMapDataLoadTask() {
        }

        @Override
        protected Void doInBackground(Void... params) {

            // The verse map is loaded only for resources with Bible milestones, so m_verseMapData
            // stays null otherwise. The relative position index is always loaded.
            if (getHasBibleMilestones()) {
                m_verseMapData = m_resource.loadVerseMap(WorkState.NONE);
            }
            m_relativePositionIndex = m_resource.loadRelativePositionIndex(WorkState.NONE);
            return null;
        }
    }

    private final ResourceDisplaySettings.OnDigitalLibrarySettingChanged m_onDigitalLibrarySettingChanged =
            new ResourceDisplaySettings.OnDigitalLibrarySettingChanged() {
                @Override
                public void settingChanged(ResourceDisplaySettings.DigitalLibrarySettings setting) {
                    startChangingSetting(setting);
                }
            };
}
