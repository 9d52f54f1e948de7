package com.solvolio.commonlogos.resourcedisplay;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.common.collect.Range;
import com.solvolio.architecture.CloseableLock;
import com.solvolio.architecture.SinaiLock;
import com.solvolio.commonlogos.EnumAsyncWorkUnit;
import com.solvolio.commonlogos.ResourceLocationRequirement;
import com.solvolio.commonlogos.ResourcePopup;
import com.solvolio.commonlogos.communitynotes.CommunityNotesVisualFilter;
import com.solvolio.commonlogos.documents.IPopupNote;
import com.solvolio.commonlogos.reading.ReadingFragmentInterface;
import com.solvolio.commonlogos.reading.ReadingPanelNavigationArguments;
import com.solvolio.datatypes.IDataTypeReference;
import com.solvolio.digitallibrary.ContextualizedRange;
import com.solvolio.digitallibrary.InlineSearchDisplayData;
import com.solvolio.digitallibrary.LicenseManager;
import com.solvolio.digitallibrary.LogosResourcePosition;
import com.solvolio.digitallibrary.LogosResourceTextRange;
import com.solvolio.digitallibrary.MacroListener;
import com.solvolio.digitallibrary.PaddingVisualFilter;
import com.solvolio.digitallibrary.ReadingPlanVisualFilter;
import com.solvolio.digitallibrary.Resource;
import com.solvolio.digitallibrary.ResourceDisplay;
import com.solvolio.digitallibrary.ResourceDisplayRegion;
import com.solvolio.digitallibrary.ResourceError;
import com.solvolio.digitallibrary.ResourcePosition;
import com.solvolio.digitallibrary.ResourceRelativePositionIndex;
import com.solvolio.digitallibrary.ResourceTextRange;
import com.solvolio.digitallibrary.VerseMapData;
import com.solvolio.digitallibrary.visualmarkup.VisualFilter;
import com.solvolio.digitallibrary.visualmarkup.inlinesearch.InlineSearchMatchVisualFilter;
import com.solvolio.utility.StringUtility;
import com.solvolio.utility.WorkState;
import com.solvolio.utility.android.ApplicationUtility;
import com.solvolio.utility.android.OurAsyncTask;

import java.io.Closeable;
import java.util.Arrays;
import java.util.List;

public final class ResourcePanelDisplay implements Closeable {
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

    private boolean m_closed;
	private final IResourcePanelDisplayFragment m_panelFragment;
    private final IResourcePanelDisplayParent m_panelParent;
    private final Resource m_resource;
    
	private ResourceDisplay m_resourceDisplay;
	
	private ResourcePanelDisplayInlineListener m_inlineListener;
	private ResourcePanelDisplayLinkListener m_linkListener;
	private UpdateLicensesTask m_updateLicensesTask;
	private List<UserVisualFilterModel> m_userVisualFilterModels;
	private InlineSearchDisplayData m_inlineSearchDisplayData;
	private List<Object> m_visualFilterIgnoreList;
	private boolean m_hasNavigatedToInitialPosition;
	private final SelectionModel m_selectionModel;
	private VerseMapData m_verseMapData;
	private ResourceRelativePositionIndex m_relativePositionIndex;
	private InlineSearchMatchVisualFilter m_inlineSearchMatchVisualFilter;
	private boolean m_contentWorking;
	private boolean m_isInlineStartAndEndVisible = true;

	private List<VisualFilter> getVisualFilters() {
		List<VisualFilter> visualFilters = Lists.newArrayList();
		for (UserVisualFilterModel userVisualFilterModel : m_userVisualFilterModels) {
			VisualFilter visualFilter = userVisualFilterModel.getVisualFilter();
			if (isVisualFilterValid(visualFilter)) {
				// If we're using a padding visual filter, adjust it to pad from the first to last match
				if (visualFilter instanceof PaddingVisualFilter) {
					// Widens the padding filter to span from the start of the first inline-search
					// match to the end of the last. The filter is only accepted when
					// hasInlineFilterData() holds, so the range list has at least one element and
					// get(0) cannot fail here. The resource lock is held while positions are read
					// and created.
					try (CloseableLock lk = SinaiLock.INSTANCE.lock(m_resource.getResourceId())) {
						List<ContextualizedRange> contextualizedRanges = m_inlineSearchDisplayData
								.getContextualizedRanges();
						LogosResourcePosition start = contextualizedRanges.get(0)
								.getTextRange().getStart();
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

		// The inline search match filter is always added last, after every user filter that passed
		// validation.
		if (m_inlineSearchMatchVisualFilter != null)
			visualFilters.add(m_inlineSearchMatchVisualFilter);

		return visualFilters;
	}
	
	/**
	 * Inline search counts as active only when there is a panel fragment, a non-empty query, and
	 * at least one contextualized range.
	 */
	private boolean isInlineSearchActive() {
		 return m_panelFragment != null &&
			  !StringUtility.isNullOrEmpty(m_panelFragment.getInlineSearchQuery()) &&
			  hasInlineFilterData();
	}
	
	private boolean hasInlineFilterData() {
		return m_inlineSearchDisplayData != null &&
				!m_inlineSearchDisplayData.getContextualizedRanges().isEmpty();
	}

	/**
	 * Padding filters need inline match data to size themselves. Reading plan and community notes
	 * filters are dropped while inline search is active. Any filter whose class is in the ignore
	 * list is always rejected.
	 */
	private boolean isVisualFilterValid(VisualFilter visualFilter) {
		boolean isVisualFilterValid = visualFilter != null;
		if (visualFilter instanceof PaddingVisualFilter && !hasInlineFilterData()) {
			isVisualFilterValid = false;
		}
		if (visualFilter instanceof ReadingPlanVisualFilter && isInlineSearchActive()) {
			isVisualFilterValid = false;
		}
		if (visualFilter instanceof CommunityNotesVisualFilter && isInlineSearchActive()) {
			isVisualFilterValid = false;
		}
		// A null filter short-circuits before getClass() is called, so null never reaches the
		// ignore-list check.
		return isVisualFilterValid && !m_visualFilterIgnoreList.contains(visualFilter.getClass());
	}
	
	/**
	 * Reports to the inline listener how far the visible range has moved through the first match,
	 * as a fraction from 0 to 1. Nothing is sent when there is no match data, no listener, or no
	 * visible range.
	 */
	private void relayPositionInFilter() {
		if (hasInlineFilterData() && m_inlineListener != null) {
			try (CloseableLock lk = SinaiLock.INSTANCE.lock(m_resource.getResourceId())) {
				ResourceTextRange visibleRange = m_resourceDisplay.getVisibleRange();
				if (visibleRange == null)
					return;

				LogosResourceTextRange firstMatch = m_inlineSearchDisplayData
						.getContextualizedRanges().get(0).getTextRange();
				
				double matchStart = firstMatch.getStart().getIndexedOffset();
				double matchLength = firstMatch.getEnd().getIndexedOffset() - matchStart;
				double offsetFromStart = visibleRange.getEnd().getIndexedOffset() - matchStart;
				// For example, with a match starting at offset 100 and ending at 300, and a
				// visible end of 250, the result is 150 / 200 = 0.75. A zero-length match gives 0
				// so there is no division by zero.
				final double offsetAsPercent = matchLength > 0 ? offsetFromStart / matchLength : 0;
				// The fraction is forced to 0 while the visible start is still at or before the
				// match start, or when the visible end lies before the match.
				final double positionPercent = visibleRange.getStart().getIndexedOffset() <= matchStart || offsetAsPercent < 0 ? 0 : offsetAsPercent;
				// The fraction is capped at 1 once the visible end passes the match end. It is
				// sent together with the flag last computed by checkIfInlineStartOrEndOffScreen().
				m_inlineListener.inlinePositionChanged(Math.min(positionPercent, 1), m_isInlineStartAndEndVisible);
			}
		}
	}
	
	/**
	 * Sets m_isInlineStartAndEndVisible only when the whole first match lies inside the visible
	 * range. With no match data or no visible range, the previous value is left unchanged.
	 */
	private void checkIfInlineStartOrEndOffScreen() {
		if (hasInlineFilterData()) {
			try (CloseableLock lk = SinaiLock.INSTANCE.lock(m_resource.getResourceId())) {
				ResourceTextRange visibleRange = m_resourceDisplay.getVisibleRange();
 
				if (visibleRange == null)
					return;
				
				LogosResourceTextRange firstMatch = m_inlineSearchDisplayData
						.getContextualizedRanges().get(0).getTextRange();
				
				int matchStart = firstMatch.getStart().getIndexedOffset();
				int matchEnd = firstMatch.getEnd().getIndexedOffset();
				int visibleStart = visibleRange.getStart().getIndexedOffset();
				int visibleEnd = visibleRange.getEnd().getIndexedOffset();
				m_isInlineStartAndEndVisible = visibleStart <= matchStart && visibleEnd >= matchEnd;
			}
		}
	}

    /**
     * Returns the bottom bars' height as a fraction of the display height in pixels, so 300px of
     * bars on a 2000px display gives 0.15. A zero or negative bar height returns 0.
     */
    private float getAudioControlFractionOfHeight() {
        int bottomBarsHeight = getReadingFragment().getBottomBarsHeightPx();

        if (bottomBarsHeight <= 0) return 0f;

        return bottomBarsHeight / (float)ApplicationUtility.getApplicationContext().getResources().getDisplayMetrics().heightPixels;
    }
    
    /**
     * Assumes the hosting activity implements ReadingFragmentInterface; any other activity makes
     * this cast throw.
     */
    private ReadingFragmentInterface getReadingFragment() {
    	return (ReadingFragmentInterface) m_panelFragment.getActivity();
    }

	private final class VerseMapDataLoadTask extends OurAsyncTask<Void, Void, Void> {
		public VerseMapDataLoadTask() {
		}

		/**
		 * Runs off the UI thread. The verse map is loaded only for resources with Bible
		 * milestones, so m_verseMapData can stay null. The relative position index is always
		 * loaded.
		 */
		@Override
		protected Void doInBackground(Void... params) {
			if (getHasBibleMilestones()) {
				m_verseMapData = m_resource.loadVerseMap(WorkState.NONE);
			}
			m_relativePositionIndex = m_resource.loadRelativePositionIndex(WorkState.NONE);
			return null;
		}

	}

	private static class ResourcePositionData {
		private final String m_resourceId;

		private final ResourcePosition m_position;

		private final String m_savedPosition;

		private final String m_articleTitle;

		private final int m_indexedOffset;

		private final int m_indexedLength;

		/**
		 * position and savedPosition are required. A null article title is stored as an empty
		 * string, so getArticleTitle() never returns null.
		 */
		public ResourcePositionData(ResourcePosition position, String savedPosition, String articleTitle, int indexedOffset, int indexedLength) {
			if (position == null) {
				throw new IllegalArgumentException("position");
			}

			if (savedPosition == null) {
				throw new IllegalArgumentException("savedPosition");
			}

			// The resource id is captured from the position when the object is constructed.
			m_resourceId = position.getResource().getResourceId();
			m_position = position;
			m_savedPosition = savedPosition;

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
		 * True only when position data exists and carries a position.
		 */
		public boolean hasPosition() {
			return positionData != null && positionData.getPosition() != null;
		}
	}

	private class ReadResourcePopup extends ResourcePopup {
		public ReadResourcePopup(Resource resource) {
			super(resource, m_linkListener);
		}

		@Override
		protected void onPopupLinkSelectTextClicked(final ResourceDisplayRegion region) {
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
					if (hasPendingDisplayModifyingWork() ||
							m_textSelectionData == null)
						return;

					m_selectionModel.makeInteractiveSelection(result);
					// makeInteractiveSelection may leave nothing selected, so word lookup opens
					// only when a selection actually exists.
					if (m_selectionModel.hasSelection())
						openWordLookupFragment(result, m_textSelectionData, false);
				}
			});
		}

		@Override
		protected void onPopupClosed() {
			m_selectionModel.clearSelection();
		}

		@Override
		protected void onPopupLinkClicked(Uri uri) {
			Log.i("ResourcePanelDisplay", "Clicked popup link for uri: " + uri.toString());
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

			// The popup is closed in every case, but navigation is forwarded only when an article
			// title is present.
			if (articleTitle != null) {
				ResourcePanelDisplay.this.m_linkListener.onPopupFactbookLinkNavigationOptionClicked(articleTitle, request.openLocation);
			}
		}

		@Override
		protected void onPopupLinkNavigationOptionClicked(ResourcePanelNavigationRequest request, Resource resolvedResource) {
			closePopup();

			// A resolved resource overrides the resource already set on the request; a null one
			// keeps it.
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

	private static enum ActionType {
		LONG_PRESS,
		TAP,
		DOUBLE_TAP,
		SWIPE_UP
	}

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

	/**
	 * The retry button's tag may carry the ResourceError that caused the failure; any other tag is
	 * retried as ResourceError.OTHER.
	 */
	private class OnRetryButtonListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			ResourceError error;
			Object tag = v.getTag();
			if (tag instanceof ResourceError) {
				error = (ResourceError) tag;
			} else {
				// Fall back to a generic error when the button carries none
				error = ResourceError.OTHER;
			}

			ResourcePanelDisplay.this.retryResourceDisplay(error);
		}
	}

	private class OnResourceDisplayMacroListener implements MacroListener {
		@Override
		public void handleMacro(String path) {
			// Macros can arrive off the UI thread, so goToToday is posted to the UI thread. The
			// macro path is not used.
			m_panelParent.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ResourcePanelDisplay.this.goToToday();
				}
			});
		}
	}

	private class UpdateLicensesTask extends OurAsyncTask<Void, Void, Void>
	{
		@Override
		protected Void doInBackground(Void... params) {
			// The closed and cancelled checks are repeated on both threads because the panel can
			// close while the license update is running.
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

			// The task reference is cleared even when the task was cancelled or the panel closed,
			// so a new update can be started later.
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
		ObtainContent,
	}

	private class PagingGestureListener
			extends GestureDetector.SimpleOnGestureListener {
		/** Set when the last down gesture dismissed a popup or a selection. */
		protected boolean m_clearedPopupOrSelectionOnLastDown;

		public PagingGestureListener() {
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent evt) {
			// Gestures are ignored until the first navigation completes, so hit testing never runs
			// against a display that has no position yet.
			if (m_closed || !m_hasNavigatedToInitialPosition) {
				return false;
			}

			if (m_contentWorking) {
				Log.d("ResourcePanelDisplay", "Got a single tap gesture while working");
			}
			
			// The tap is consumed rather than handled while display-modifying work is pending, so
			// the hit test cannot use stale layout.
			if (hasPendingDisplayModifyingWork()) {
				Log.d("ResourcePanelDisplay", "Ignoring tap because of pending display-modifying work.");
				return true;
			}

			Rect viewScreenRect = getResourceScreenRect();
			Point viewPoint = getResourcePoint(evt);
			Log.d("ResourcePanelDisplay", "Tap at resource point " + viewPoint + ", screen rect " + viewScreenRect);
			Rect flipperScreenRect = getFlipperScreenRect();
			Point flipperPoint = getFlipperPoint(evt);
			Log.d("ResourcePanelDisplay", "Tap at flipper point " + flipperPoint + ", screen rect " + flipperScreenRect);

			Log.d("ResourcePanelDisplay", "Handling single tap");
			run(createResourceDisplayRegionAsyncTask(viewPoint, flipperPoint, viewScreenRect, flipperScreenRect, ActionType.TAP, m_clearedPopupOrSelectionOnLastDown));
			return true;
		}

		@Override
		public boolean onDoubleTap(MotionEvent evt) {
			if (m_closed || !m_hasNavigatedToInitialPosition) {
				return false;
			}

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

			// Unlike taps, a long press is dropped entirely while content work is running. It
			// hit-tests only the resource point and passes no flipper point or rect.
			if (m_contentWorking) {
				Log.d("ResourcePanelDisplay", "Got a long press gesture while working");
				return;
			}

			Rect viewScreenRect = getResourceScreenRect();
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
			if (closePopup()) {
				m_clearedPopupOrSelectionOnLastDown = true;
				cancelUserWork();
			}
			if (m_panelParent.closeSelectionPopup()) {
				m_clearedPopupOrSelectionOnLastDown = true;
				cancelUserWork();
			}

			return true;
		}
	}
}
