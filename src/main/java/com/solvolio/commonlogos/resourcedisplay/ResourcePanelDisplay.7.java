package com.solvolio.commonlogos.resourcedisplay;

import android.content.Context;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.google.common.base.Objects;
import com.solvolio.architecture.UIContextHolder;
import com.solvolio.commonlogos.ArticleResourceLocation;
import com.solvolio.commonlogos.FeatureLocation;
import com.solvolio.commonlogos.HeadwordResourceLocation;
import com.solvolio.commonlogos.HistoryOptions;
import com.solvolio.commonlogos.IndexedOffsetResourceLocation;
import com.solvolio.commonlogos.LoadedPositionResourceLocation;
import com.solvolio.commonlogos.LogosServices;
import com.solvolio.commonlogos.ReadingPaneLocation;
import com.solvolio.commonlogos.ReadingPanelBackHistoryManager;
import com.solvolio.commonlogos.ReferenceFeatureLocation;
import com.solvolio.commonlogos.RelativePositionResourceLocation;
import com.solvolio.commonlogos.ResourceLocationRequirement;
import com.solvolio.commonlogos.ResourcePositionResourceLocation;
import com.solvolio.commonlogos.SavedPositionsManager;
import com.solvolio.commonlogos.SettingsModel;
import com.solvolio.commonlogos.audio.IReadAlongResourceManager;
import com.solvolio.commonlogos.reading.ReadingPanelHistoryItem;
import com.solvolio.commonlogos.reading.ReadingPanelNavigationArguments;
import com.solvolio.commonlogos.search.ReferenceRange;
import com.solvolio.datatypes.CommonDataTypes;
import com.solvolio.datatypes.IBibleReference;
import com.solvolio.datatypes.IDataTypeReference;
import com.solvolio.datatypes.IPageReference;
import com.solvolio.digitallibrary.DisplayDirection;
import com.solvolio.digitallibrary.KeyLinkError;
import com.solvolio.digitallibrary.KeyLinkManager;
import com.solvolio.digitallibrary.KeyLinkRequest;
import com.solvolio.digitallibrary.KeyLinkResult;
import com.solvolio.digitallibrary.Milestone;
import com.solvolio.digitallibrary.Resource;
import com.solvolio.digitallibrary.ResourceDisplay;
import com.solvolio.digitallibrary.ResourcePosition;
import com.solvolio.digitallibrary.ResourcePositionLoadException;
import com.solvolio.digitallibrary.ResourceRelativePositionIndex;
import com.solvolio.sharedresourcedisplay.R;
import com.solvolio.utility.WorkState;
import com.solvolio.utility.android.AsyncWorkUnit;
import com.solvolio.utility.android.QueuedAsyncTaskRunner;

import java.io.Closeable;
import java.util.List;

/**
 * Displays one Resource inside a reading panel. Page headers, the busy indicator, read-along audio
 * sync and history entries are all driven from the navigation completion path.
 */
public final class ResourcePanelDisplay implements Closeable {

  @NonNull
  private final Resource m_resource;
  @NonNull
  private final IResourcePanelDisplayFragment m_panelFragment;
  @NonNull
  private final IResourcePanelDisplayParent m_panelParent;
  @NonNull
  private final Context m_applicationContext;
  @NonNull
  private final QueuedAsyncTaskRunner<AsyncWorkUnit<?>> m_historyRunner;
  @NonNull
  private final SettingsModel m_settingsModel;
  @NonNull
  private final ReadingPanelBackHistoryManager m_panelHistoryManager;
  private String m_worksheetSectionId;

  @Nullable
  private ResourceDisplay m_resourceDisplay;
  @Nullable
  private ResourcePositionData m_positionData;
  @NonNull
  private List<Milestone> m_visibleMilestones;

  private ViewFlipper m_flipperView;
  private String m_headerMilestoneText;
  private String m_headerPageText;
  private boolean m_ignoreAudioMarks;
  private IReadAlongResourceManager m_readAlongResourceManager;

  private boolean m_contentWorking;
  private boolean m_contentShowWorkingIndicator;
  private boolean m_activityChangedWhileContentWorking;

  private boolean m_closed;

  /**
   * In paged mode the flipper swaps children with slide animations. In scrolling mode nothing is
   * swapped; the shown child just scrolls down by a fixed 300 pixels.
   */
  private void flipPage(@NonNull DisplayDirection direction) {
    if (!m_settingsModel.getIsScrollingReadView()) {
      // Backward slides the new page in from the left and the old one out to the right. Every
      // other direction uses the mirror-image pair.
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

  /**
   * Recomputes the subtitle and the page-range footer from the visible milestones. It needs
   * m_visibleMilestones to be current, so it runs after a navigation has loaded new position data.
   */
  private void updateHeader() {
    IBibleReference bibleReference = getVisibleBibleReferenceRange();
    IPageReference startPage = null;
    IPageReference endPage = null;

    // determine the start and end page numbers
    // pages are determined by the milestones matching "page" so only do this if the content
    // doesn't have a bible reference
    if (bibleReference == null && getHasPageMilestones()) {
      // The first "page" milestone becomes the start page and each later one overwrites the end
      // page. With pages 12, 13 and 14 visible, the range is 12–14.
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
      // A visible Bible reference wins over the article title. With neither one, the subtitle is
      // cleared to an empty string rather than left holding a stale value.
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
      // A range is built only when a distinct end page exists. A single visible page, or equal
      // start and end pages, falls through to showing the start page alone.
      if (endPage != null && !endPage.equals(startPage)) {
        IDataTypeReference pageRange = CommonDataTypes.getInstance().getPageDataType()
            .tryCreateReferenceRange(startPage, endPage);
        if (pageRange != null) {
          pageRangeText = pageRange.renderCurrentLocalePlainTextShort();
        }
      }
      // This also covers the case where tryCreateReferenceRange returns null, so a failed range
      // still shows the start page.
      if (pageRangeText == null && startPage != null) {
        pageRangeText = startPage.renderCurrentLocalePlainTextShort();
      }
      m_headerPageText = (pageRangeText != null) ? pageRangeText : "";

      // set the page range in the book view
      View v = m_flipperView.getChildAt(m_flipperView.getDisplayedChild());
      // The footer is touched only when there is page text. An empty string leaves the previous
      // footer text and height in place.
      if (null != v && null != m_headerPageText && m_headerPageText.length() > 0) {
        TextView textView = (TextView) v.findViewById(R.id.read_display_page_range);
        textView.setText(m_headerPageText);

        View footerView = v.findViewById(R.id.footer_layout);
        ViewGroup.MarginLayoutParams layoutParams = (ConstraintLayout.LayoutParams) footerView.getLayoutParams();
        // The footer is sized to the rendered text height plus 10 pixels of padding. For example,
        // a 32.4px text size gives a height of 42.
        layoutParams.height = Math.round(textView.getTextSize()) + 10;
        footerView.setLayoutParams(layoutParams);
      }
    }
  }

  /**
   * The default is to show the indicator with a delay.
   */
  private void setWorking(boolean working) {
    setWorking(working, true, true);
  }

  /**
   * Calls the fragment only when something changes: the working state flips, or the indicator flag
   * changes while still working. Repeated calls with the same arguments are no-ops.
   */
  private void setWorking(boolean working, boolean showWorkingIndicator,
                          boolean delayWorkingIndicator) {
    if (working != m_contentWorking || (working &&
        showWorkingIndicator != m_contentShowWorkingIndicator)) {
      // Only a real start or stop of work resets the activity-changed flag. Toggling the indicator
      // mid-work keeps it.
      if (working != m_contentWorking) {
        m_activityChangedWhileContentWorking = false;
        m_contentWorking = working;
      }
      // The indicator can never be reported as shown while the panel is not working.
      m_contentShowWorkingIndicator = working && showWorkingIndicator;
      m_panelFragment.onShowPanelWorkIndicator(m_contentShowWorkingIndicator,
          delayWorkingIndicator);
    }
  }

  /**
   * Outcome of the background part of a navigation. Landing somewhere and landing on the requested
   * spot are tracked separately, because a fallback position can succeed without matching the
   * request.
   */
  private static class NavigationBackgroundResult {
    public final boolean successfullyNavigated;
    public final boolean successfullyNavigatedToRequestedLocation;

    @Nullable
    public final ResourcePositionData positionData;

    public NavigationBackgroundResult(
        boolean successfullyNavigated,
        boolean successfullyNavigatedToRequestedLocation,
        @Nullable ResourcePositionData positionData) {
      this.successfullyNavigated = successfullyNavigated;
      this.successfullyNavigatedToRequestedLocation = successfullyNavigatedToRequestedLocation;
      this.positionData = positionData;
    }

    /**
     * True only when position data exists and actually holds a position.
     */
    public boolean hasPosition() {
      return positionData != null && positionData.getPosition() != null;
    }
  }

  /**
   * Maps each supported location type to a position in m_resource. Any location that names a
   * different resource ID, is an unhandled type, or fails to resolve yields null. May be slow:
   * key-link lookups and article searches are done here, and the time taken is logged.
   */
  private ResourcePosition convertLocationToResourcePosition(FeatureLocation resourceLocation, WorkState workState) {
    long startTimeMs = System.currentTimeMillis();

    ResourcePosition position = null;

    if (resourceLocation instanceof LoadedPositionResourceLocation) {
      LoadedPositionResourceLocation loadedPositionLocation = (LoadedPositionResourceLocation)resourceLocation;
      Log.i("ResourcePanelDisplay", "ResourceLocation is a loaded position: " + loadedPositionLocation.position);
      position = loadedPositionLocation.position;
    } else if (resourceLocation instanceof IndexedOffsetResourceLocation) {
      IndexedOffsetResourceLocation indexedOffsetResourceLocation = (IndexedOffsetResourceLocation)resourceLocation;
      Log.i("ResourcePanelDisplay", "ResourceLocation is an indexedOffset position: " + indexedOffsetResourceLocation.indexedOffset);
      // Indexed offsets are only meaningful in the resource they came from, so a mismatched
      // resource ID leaves the position null.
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
        // The caller's workState is passed so the article lookup can be cancelled.
        position = m_resource.findDisplayArticlePosition(articleResourceLocation.articleId, workState);
      }
    } else if (resourceLocation instanceof RelativePositionResourceLocation) {
      RelativePositionResourceLocation relativePositionResourceLocation = (RelativePositionResourceLocation)resourceLocation;
      Log.i("ResourcePanelDisplay", "ResourceLocation is a relative position: " + relativePositionResourceLocation.relativePosition);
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
      // A successful key link with a text range navigates to the start of that range. Any error or
      // a missing range leaves the position null.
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
    // This dereferences m_resourceDisplay, so it must be non-null whenever a conversion runs.
    Log.d("ResourcePanelDisplay", hashCode() + " (LRD=" + m_resourceDisplay.hashCode() + ", closed=" + m_closed + ") convertLocationToResourcePosition took " + delta + "ms");

    return position;
  }

  /**
   * Everything completeNavigation needs, captured when the background step finishes.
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
        @NonNull ReadingPanelNavigationArguments navigationArguments,
        @NonNull ResourceLocationRequirement locationRequirement,
        @NonNull NavigationBackgroundResult result) {
      this.cancelled = cancelled;
      this.wasInitialNavigation = wasInitialNavigation;
      this.navigationArguments = navigationArguments;
      this.locationRequirement = locationRequirement;
      this.result = result;
    }
  }

  /**
   * Runs after a navigation's background work. Side effects on the displayed content (position
   * upload, header, audio) happen only for a successful, uncancelled navigation. History and
   * listeners are notified for every uncancelled one, failed or not.
   */
  private void completeNavigation(NavigationCompletionData completionData) {
    long startTimeMs = System.currentTimeMillis();

    if (!completionData.cancelled && completionData.result.successfullyNavigated) {
      Log.d("ResourcePanelDisplay", "completeNavigation: uploadLastPositionSoon");
      uploadLastPositionSoon();

      Log.d("ResourcePanelDisplay", "completeNavigation: updateHeader");
      updateHeader();

      // Handle audio
      Log.d("ResourcePanelDisplay", "completeNavigation: audio");
      // Audio follows the new position in two cases. Either a play request is pending for this
      // resource and its audio is available, or the panel is already connected to audio while
      // m_ignoreAudioMarks is set.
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
        // A pending play request is consumed once it has been acted on, so later navigations do
        // not restart it.
        if (isSameAudio) {
          m_readAlongResourceManager.setPendingPlaySurfaceResourceId(null);
        }
        // This is reset even when navigateAudio threw, so an audio load failure does not keep the
        // panel ignoring marks.
        m_ignoreAudioMarks = false;
      }
    }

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
        Log.d("ResourcePanelDisplay", "completeNavigation: ensureUserVisualFiltersLoaded");
        ensureUserVisualFiltersLoaded();
      }
    }

    long delta = System.currentTimeMillis() - startTimeMs;
    Log.d("ResourcePanelDisplay", "completeNavigation took " + delta + "ms");
  }

  /**
   * Publishes the new pane location to the parent on success. It shows a failure toast only when
   * the location was REQUIRED, was not reached, and the move was not page-turn-like.
   */
  private void onNavigated(@NonNull ReadingPanelNavigationArguments panelNavigationArguments,
      boolean successfullyNavigated, boolean successfullyNavigatedToRequestedLocation,
      boolean wasInitialNavigation, @NonNull ResourceLocationRequirement locationRequirement,
      boolean isPageTurn) {
    verifyNotClosed();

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
      // This cast assumes the parent is a Fragment. The toast is suppressed when that fragment's
      // view is off screen.
      Fragment fragment = (Fragment) m_panelParent;
      if (fragment != null && fragment.getView().getGlobalVisibleRect(new Rect())) {
        Toast.makeText(UIContextHolder.INSTANCE.getContext(), R.string.navigation_failed, Toast.LENGTH_SHORT).show();
      } else {
        Log.d("ResourcePanelDisplay", "Failed to navigate, but view is not visible.");
      }
    }
  }

  /**
   * Records global history asynchronously and maintains the worksheet section's back history.
   * Nothing is recorded for EXCLUDE, or when the parent does not create resource history items.
   */
  private void updateHistory(
      @NonNull ReadingPanelNavigationArguments navigationArguments, boolean successfullyNavigated) {
    if (navigationArguments.getHistoryOptions() != HistoryOptions.EXCLUDE &&
        m_panelParent.createsResourceHistoryItems()) {

      boolean isPageTurn = navigationArguments.getNavigationSource().isLikePageTurn();
      if (successfullyNavigated &&
          navigationArguments.getHistoryOptions() == HistoryOptions.INCLUDE) {
        final @NonNull String resourceId = m_resource.getResourceId();
        final IBibleReference reference = getVisibleBibleReferenceRange();
        // History and saved-position updates run on m_historyRunner, off the UI thread. Values are
        // captured first so the background work does not read panel state.
        AsyncWorkUnit<Void> unit = new AsyncWorkUnit<Void>() {
          @Nullable
          @Override
          protected Void doInBackground() {
            // Only Bible-reference locations go into this history. Other resources add nothing
            // here.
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
      ResourcePanelHistoryItem latestBackHistoryItem = null;
      if (latestRawBackHistoryItem instanceof ResourcePanelHistoryItem) {
        latestBackHistoryItem = (ResourcePanelHistoryItem) latestRawBackHistoryItem;
      }
      // Without a saved position there is nothing to compare or store, so back history is left
      // untouched.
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
        // Same place with the same inline search: the last item is updated instead of duplicated.
        // It stays a page turn only if both it and this navigation were page turns.
        if (successfullyNavigated && latestBackHistoryItem != null &&
            Objects.equal(latestBackHistoryItem.getResourcePosition(), currentLocation) &&
            !inlineSearchChanged) {
          latestBackHistoryItem.replaceIsPageTurn(
              !latestBackHistoryItem.isPageTurn() || !isPageTurn
                  ? false
                  : true);
          m_panelHistoryManager.applyBackHistory();
        } else {
          // Consecutive page turns, consecutive linked-panel page turns, or an unchanged inline
          // search collapse into one entry. The previous item is removed before the new one is
          // added.
          if (successfullyNavigated &&
              latestBackHistoryItem != null &&
              (latestBackHistoryItem.isPageTurn() && isPageTurn ||
                  latestBackHistoryItem.getNavigationSource().isLikeLinkPanelPageTurn() &&
                      navigationArguments.getNavigationSource().isLikeLinkPanelPageTurn() ||
                  addedInlineSearch && !inlineSearchChanged)) {
            m_panelHistoryManager.removeBackHistoryItem(latestBackHistoryItem);
          }
          // A failed navigation still records an item when no display exists yet, so an unloaded
          // panel keeps its target location in back history.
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
            // Only successful navigations with INCLUDE also go to the global history manager.
            if (successfullyNavigated &&
                navigationArguments.getHistoryOptions() == HistoryOptions.INCLUDE) {
              LogosServices.getHistoryManager(m_applicationContext).submitHistoryItemAsync(newHistoryItem);
            }
          }
        }
      }
    }
  }

  /**
   * Returns null when no inline search range is set, matching the null comparison used in
   * back-history items.
   */
  @Nullable
  private String getInlineSearchReferenceRangeTitle() {
    ReferenceRange inlineSearchReferenceRange = m_panelFragment.getInlineSearchReferenceRange();
    if (inlineSearchReferenceRange != null) {
      return inlineSearchReferenceRange.getDisplayableTitle();
    }
    return null;
  }
}
