package com.solvolio.commonlogos.resourcedisplay;
import android.content.Context;
import android.graphics.Rect;
import android.util.Log;
import com.google.common.collect.Lists;
import com.solvolio.commonlogos.EnumAsyncWorkUnit;
import com.solvolio.commonlogos.FeatureLocation;
import com.solvolio.commonlogos.HistoryOptions;
import com.solvolio.commonlogos.IUserInputsModel;
import com.solvolio.commonlogos.LogosServices;
import com.solvolio.commonlogos.NavigationSource;
import com.solvolio.commonlogos.PaneLinkOptions;
import com.solvolio.commonlogos.ReadingPanelBackHistoryManager;
import com.solvolio.commonlogos.ReferenceFeatureLocation;
import com.solvolio.commonlogos.ResourceLocationRequirement;
import com.solvolio.commonlogos.SettingsModel;
import com.solvolio.commonlogos.VisualFilterManager;
import com.solvolio.commonlogos.audio.IAudioController;
import com.solvolio.commonlogos.audio.IReadAlongResourceManager;
import com.solvolio.commonlogos.reading.ReadingPanelNavigationArguments;
import com.solvolio.datatypes.DataTypeUtility;
import com.solvolio.datatypes.IDataTypeReference;
import com.solvolio.digitallibrary.CommonResourceType;
import com.solvolio.digitallibrary.DisplayDirection;
import com.solvolio.digitallibrary.InlineSearchDisplayData;
import com.solvolio.digitallibrary.LicenseManager;
import com.solvolio.digitallibrary.Resource;
import com.solvolio.digitallibrary.ResourceDisplay;
import com.solvolio.digitallibrary.ResourceDisplayAction;
import com.solvolio.digitallibrary.ResourceDisplayRegion;
import com.solvolio.digitallibrary.ResourceError;
import com.solvolio.digitallibrary.ResourceUrlUtility;
import com.solvolio.digitallibrary.visualmarkup.inlinesearch.InlineSearchMatchVisualFilter;
import com.solvolio.utility.WorkState;
import com.solvolio.utility.android.ApplicationUtility;
import com.solvolio.utility.android.OurAsyncTask;
import com.solvolio.utility.android.QueuedAsyncTaskRunner;

import java.io.Closeable;
import java.util.EnumSet;
import java.util.List;

/**
 * Wrapper for the native resource display object. An instance displays a single
 * resource for its whole lifetime.
 */
public final class ResourcePanelDisplay implements Closeable {
  enum ReadAsyncWorkKind {  Draw,  Initialize,  Navigate,  Hit, Update,
    UpdatePosition, Reload, UpdateMargins, UpdateSelection, UpdateSelectionActionMenu, ObtainContent }

  private static final String TAG = "ResourcePanelDisplay";

  /** The parent container for this instance. */
  private final IResourcePanelDisplayParent m_panelParent;
  private final IResourcePanelDisplayFragment m_panelFragment;
  private final SettingsModel m_settingsModel;

  private final WorkState m_closedWorkState;
  private boolean m_closed;

  private final Context m_applicationContext;
  private final ReadingPanelBackHistoryManager m_panelHistoryManager;

  private final Resource m_resource;

  private ResourceDisplay m_resourceDisplay;
  private String m_worksheetSectionId;

  private ReadResourcePopup m_resourcePopup;

  private final SelectionModel m_selectionModel;
  private boolean m_contentWorking;

  private final QueuedAsyncTaskRunner<EnumAsyncWorkUnit<?, ReadAsyncWorkKind>> m_runner;

  private boolean m_finishedInitializingResourceDisplay;
  private boolean m_hasNavigatedToInitialPosition;
  private ResourceNavigationRequest m_initialRequest;
  private List<FeatureLocation> m_defaultLocations;
  private ResourcePanelDisplayLinkListener m_linkListener;
  private String m_resourceTitle;
  private String m_abbreviatedTitle;

  private IUserInputsModel m_userInputsModel;
  private UpdateLicensesTask m_updateLicensesTask;

  private boolean m_failedDisplay;
  private ResourcePositionData m_positionData;

  private IReadAlongResourceManager m_readAlongResourceManager;
  private IAudioController m_audioController;

  private InlineSearchDisplayData m_inlineSearchDisplayData;

  private List<InlineSearchMatchVisualFilter.InlineSearchMatchItem> m_inlineSearchMatches;

  private List<UserVisualFilterModel> m_userVisualFilterModels;
  private final Runnable m_userVisualFiltersChangedListener;
  private float m_accumulatedScrollAmount;
  private boolean m_isInlineStartAndEndVisible = true;

  /**
   * Refreshes license data in the background, then restarts initialization of the resource display.
   */
  private class UpdateLicensesTask extends OurAsyncTask<Void, Void, Void> {
    @Override
    protected Void doInBackground(Void... params) {
      // The task checks for closing both before the license update and again before initialization
      // restarts, because the panel may be closed while it runs.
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
      // The reference is always cleared, even after cancellation, so a later access-denied retry
      // can start a new task.
      m_updateLicensesTask = null;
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

    if (m_contentWorking) {
      Log.d(TAG, "startNavigatingByScrolling is navigating while we're already working");
      // While other content work is running, a paginated display ignores the scroll entirely,
      // while a non-paginated one continues and queues it.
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
      // A leftover of 0.1 or less in magnitude is dropped instead of carried; for example, a
      // leftover of 0.05 plus a new scroll of 30 sends 30, while a leftover of 12 plus 30 sends
      // 42.
      if (Math.abs(m_accumulatedScrollAmount) > 0.1f) {
        scrollAmount += m_accumulatedScrollAmount;
      }

      // The amount stored here is the combined amount, so each later call adds onto the running
      // total rather than onto only the previous step.
      m_accumulatedScrollAmount = scrollAmount;

      // A popup display keeps its scroll history local rather than adding it to the shared
      // history.
      HistoryOptions historyOptions = m_panelParent.isPopupDisplay()
          ? HistoryOptions.INCLUDE_LOCAL_ONLY
          : HistoryOptions.INCLUDE;

      // The initial-scroll and has-more flags map to four sources: initial with more follows is
      // initial-intermediate, initial alone is a plain scroll, a middle step is intermediate, and
      // the last step of a sequence is final-intermediate.
      NavigationSource navigationSource;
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

      ResourceNavigationRequest request = new ResourceNavigationRequest(
          panelArguments,
          null,
          null,
          ResourceLocationRequirement.REQUIRED,
          scrollAmount,
          null,
          null);

      startNavigating(request, /* defaultLocations */ null);

      // The position is relayed to the filter only after the request has been started, and only on
      // this branch where navigation actually happened.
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
      // In scrolling read view, moving to the next page scrolls by one full display height as a
      // single, final scroll, rather than making a forward page request.
      if (m_settingsModel.getIsScrollingReadView()) {
        // A multiplier of 1 means one whole screen is scrolled per step.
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

    if (m_failedDisplay) {
      Log.w(TAG, "startNavigatingToLocation not navigating because failed display");
      return;
    }

    if (args.location == null) {
      Log.w(TAG, "startNavigatingToLocation not navigating because provided location is null");
    } else if (!m_finishedInitializingResourceDisplay) {
      Log.w(TAG, "startNavigatingToLocation setting initial location because uninitialized display");

      // Before initialization, m_initialRequest must already be set, because it is read here
      // without a null check.
      ResourceLocationRequirement originalRequirement = m_initialRequest.getLocationRequirement();
      // A required initial request can only be displaced by another required one; an optional
      // request never overrides it.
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

          // The optional location is ignored, but its inline search data is still kept so the
          // matches show once the required location is displayed.
          m_inlineSearchDisplayData = args.inlineSearchDisplayData;
          m_inlineSearchMatches = args.inlineSearchMatches;
        }
      } else {
        // When the pending request is optional, its location is moved into the default location
        // list and the new location becomes the pending request, always as optional even if it was
        // passed as required.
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
      // Supplying new inline search data replaces the current set and re-shows the start and end
      // match colors; supplying none clears any existing results.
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
        // After clearing, the display is refreshed explicitly because no new search data was set
        // that would redraw it.
        m_resourceDisplay.refreshDisplay();
      }

      Log.w(TAG, "startNavigatingToLocation enqueuing request");
      // Accumulated default locations are passed along with every navigation once the display is
      // initialized.
      startNavigating(
          new ResourceNavigationRequest(
              args.panelNavigationArguments, args.location, args.locationRequirement),
          m_defaultLocations);
    }
  }

  /** Navigates to today's reference, using the lectionary or devotional type when the resource is one. */
  private void goToToday() {
    IDataTypeReference todayReference;
    // A lectionary is checked before a daily devotional, so a resource that is both uses the
    // lectionary reference; any other resource passes null for the type.
    if (m_resource.isLectionary()) {
      todayReference = DataTypeUtility.getTodayReference(CommonResourceType.BibleLectionary);
    } else if (m_resource.isDailyDevotional()) {
      todayReference = DataTypeUtility.getTodayReference(CommonResourceType.DailyDevotional);
    } else {
      todayReference = DataTypeUtility.getTodayReference(null);
    }

    // If there is no reference for today, nothing is navigated and only an error is logged.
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
    // A failed display state is reset first so the retry is not blocked by the earlier failure.
    if (hasFailedResourceDisplay()) {
      resetFailedResourceDisplay();
    }

    switch (resourceError) {
      case ACCESS_DENIED:
        // Only one license update runs at a time; repeated access-denied retries while one is
        // pending do nothing.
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

      // The last initialized version is cleared before the exception is thrown, so initialization
      // runs again on the next attempt.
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
    // The popup and selection are dropped before the width is updated, because their bounds were
    // computed for the old layout.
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

    // Before initial navigation completes, nothing is cancelled and false is returned, so the
    // initial load cannot be interrupted by user work.
    if (m_hasNavigatedToInitialPosition) {
      EnumSet<ReadAsyncWorkKind> kindsToStop = EnumSet.of(ReadAsyncWorkKind.Navigate,
          ReadAsyncWorkKind.Hit, ReadAsyncWorkKind.UpdateSelection,
          ReadAsyncWorkKind.UpdateSelectionActionMenu, ReadAsyncWorkKind.UpdatePosition);

      // This returns true only if something was actually pending, so callers can tell whether the
      // cancel consumed the action.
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

    // The selection is cleared only when a popup was actually hidden.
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
    verifyNotClosed();

    Log.i(TAG, hashCode() + " (LRD=" + (m_resourceDisplay != null ? m_resourceDisplay.hashCode() : null) + " Closing");

    // Cancel work first, before the objects it uses are closed.
    m_closedWorkState.cancel();

    m_readAlongResourceManager.tryDisconnectFromAudio(m_audioMarkListener);

    m_settingsModel.removeOnSettingChanged(m_onDigitalLibrarySettingChanged);
    m_settingsModel.removeOnAppSettingsChangedListener(m_appSettingsChangedListener);

    // The native display and filter models are closed only in the shutdown callback, after queued
    // work has finished, because those tasks may still use them.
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

    releaseActivityViews();

    m_resourcePopup.close();
    m_userInputsModel.close();

    VisualFilterManager.getInstance().removeUserVisualFiltersChangedListener(m_userVisualFiltersChangedListener);

    m_resourceTitle = null;
    m_abbreviatedTitle = null;
    // The closed flag is set last, so verifyNotClosed rejects any second close call.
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
    ResourceDisplayAction hotspotAction = hotspot.getActiveHyperlink();

    // The log line records the link type, resource id, data and bounds, separated by pipes.
    StringBuilder sb = new StringBuilder();
    sb.append(hotspotAction.getDisplayLink());
    sb.append("|");
    sb.append(hotspotAction.getResourceId());
    sb.append("|");
    sb.append(hotspotAction.getData());
    sb.append("|");
    sb.append(hotspot.getBoundingRect());
    Log.i(TAG, "Tapped: " + sb.toString());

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

      case POPUP: {
        m_resourcePopup.showPopupFootnote(hotspotAction.getData(), bounds);
        // A render-only selection highlights the tapped hotspot while its popup is open.
        m_selectionModel.makeRenderOnlySelection(hotspot);
        break;
      }

      case REFERENCE: {
        String reference = hotspotAction.getData();

        EmbeddedResourceDisplayUri embeddedResourceDisplayUri =
          EmbeddedResourceDisplayUri.create(reference);

        // An embedded resource display URI takes priority over a plain reference parse.
        if (embeddedResourceDisplayUri != null) {
          handleEmbeddedResourceDisplayUri(embeddedResourceDisplayUri, bounds);
        } else {
          IDataTypeReference dataTypeReference =
            LogosServices.getDataTypeManager(
              ApplicationUtility.getApplicationContext()).tryLoadReference(reference);

          // A reference that cannot be loaded is only logged, and no popup or selection is shown.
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

}
