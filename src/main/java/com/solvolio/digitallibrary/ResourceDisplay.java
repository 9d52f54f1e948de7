/*
 * Wraps a native display engine for one resource, reached through the handle from
 * getNativePointer, and turns navigation, hit-testing, feature, setting and inline-search requests
 * into native calls. Many operations first claim the shared m_modifying flag with getAndSet(true),
 * throw IllegalStateException if it was already set, and clear it when done, so overlapping calls
 * fail fast instead of running together. Navigation methods move the native position and then go
 * through drawAndEndModifying, which calls the subclass's doDraw only when something changed and
 * clears the flag in a finally block. Visual filters, the renderer and the macro listener are held
 * here and swapped by setters.
 */
package com.solvolio.digitallibrary;

import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.solvolio.architecture.CloseableLock;
import com.solvolio.architecture.SinaiLock;
import com.solvolio.architecture.UIContextHolder;
import com.solvolio.datatypes.IDataTypeReference;
import com.solvolio.digitallibrary.visualmarkup.ResourceMarkupTarget;
import com.solvolio.digitallibrary.visualmarkup.VisualFilter;
import com.solvolio.sharedresourcedisplay.R;
import com.solvolio.utility.EnumSetUtility;
import com.solvolio.utility.WorkState;
import com.solvolio.utility.android.CrashUtility;

import java.io.Closeable;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class ResourceDisplay implements Closeable
{
	/**
	 * Direction codes passed to GotoPageNative; navigateToPage maps FORWARD to 0 and any other
	 * direction to 1.
	 */
	private static final int DISPLAYDIRECTION_FORWARD = 0;
	private static final int DISPLAYDIRECTION_BACKWARD = 1;
	
	/**
	 * Compared against ScrollNative's result to detect a failed scroll; Float.MIN_VALUE is the
	 * smallest positive float, not the most negative one.
	 */
	public final static float SCROLL_FAILED = Float.MIN_VALUE;
	
	/**
	 * Busy flag: each guarded method sets it with getAndSet(true) and throws if it was already
	 * true, so guarded calls are not re-entrant and a second caller gets an exception rather than
	 * waiting.
	 */
	private final AtomicBoolean m_modifying = new AtomicBoolean();
	private static final boolean LOG_DEBUG = false;
	private static final String TAG = "ResourceDisplay";

	private final LogosResource m_resource;
	private final DrmRestrictions m_drmRestrictions;
	private MacroListener m_macroListener;

	private ResourceDisplayRenderer m_renderer;
	private ResourcePosition m_currentPosition;
	
	private final List<VisualFilter> m_visualFilters = Lists.newArrayList();

	private boolean m_isInlineSearchResultsSet;

	/**
	 * Native registration runs once when the class loads; if it reports failure the
	 * RuntimeException aborts class initialization, so no instance can be created.
	 */
	static
	{
		if (!NativeClassInit())
			throw new RuntimeException("native init failed");
	}

	/**
	 * Reads the starting position and DRM restrictions from the resource, both honouring
	 * cancellationState; a null restrictions result is replaced by the no-restriction set.
	 */
	public ResourceDisplay(LogosResource resource, WorkState cancellationState)
	{
		m_resource = resource;
		m_currentPosition = resource.getContentsPosition(cancellationState);
		// Starts with the shared default renderer; in this class the native display size is pushed
		// only by setRenderer.
		m_renderer = DefaultResourceDisplayRenderer.getInstance();
		DrmRestrictions drmRestrictions = resource.getDrmRestrictions(cancellationState);
		m_drmRestrictions = drmRestrictions != null ? drmRestrictions : DrmRestrictions.getNoRestrictions();
	}
	
	public Resource getResource()
	{
		return m_resource;
	}

	public DrmRestrictions getDrmRestrictions()
	{
		return m_drmRestrictions;
	}

	public ResourceDisplayRenderer getRenderer()
	{
		// Default to our basic one if we're not set.
		return m_renderer != null ? m_renderer : DefaultResourceDisplayRenderer.getInstance();
	}

	public ResourcePosition getPosition()
	{
		return m_currentPosition;
	}
	
	public String getArticleTitle()
	{
		return getPosition().getArticleName();
	}
	
	public List<Milestone> getVisibleMilestones()
	{
		return Collections.emptyList();
	}

	public abstract void updateVisibleMilestonesIfStale();
	
	public abstract ResourceTextRange getVisibleRange();
	
	/**
	 * Returns the live list, not a copy, so changes made through it affect later filtering.
	 */
	public List<VisualFilter> getVisualFilters()
	{
		return m_visualFilters;
	}

	/**
	 * Replaces the list contents in place, so references obtained earlier from getVisualFilters
	 * see the new filters.
	 */
	public void setVisualFilters(List<VisualFilter> visualFilters)
	{
		if (getModifying().getAndSet(true))
			throw new IllegalStateException("Cannot call setVisualFilters while modifying data.");

		m_visualFilters.clear();
		m_visualFilters.addAll(visualFilters);

		getModifying().set(false);
	}

	/**
	 * A null renderer selects the default one; the chosen renderer's display size and four bitmap
	 * paddings are then pushed to native in one call while the busy flag is held.
	 */
	public void setRenderer(ResourceDisplayRenderer renderer)
	{
		if (getModifying().getAndSet(true))
			throw new IllegalStateException("Cannot call setRenderer while modifying data.");

		m_renderer = renderer != null ? renderer : DefaultResourceDisplayRenderer.getInstance();

		SetDisplaySizeNative(getNativePointer(), m_renderer.getDisplayWidth(), m_renderer.getDisplayHeight(),
				m_renderer.getBitmapPaddingLeft(),
				m_renderer.getBitmapPaddingTop(),
				m_renderer.getBitmapPaddingRight(), 
				m_renderer.getBitmapPaddingBottom());
		
		getModifying().set(false);
	}

	/**
	 * Pushes only the current renderer's four paddings to native, leaving the display size
	 * untouched.
	 */
	public void updateMargins()
	{
		if (getModifying().getAndSet(true))
			throw new IllegalStateException("Cannot call updateMargin while modifying data.");

		ResourceDisplayRenderer renderer = getRenderer();
		UpdatePaddingNative(getNativePointer(), 
				renderer.getBitmapPaddingLeft(),
				renderer.getBitmapPaddingTop(),
				renderer.getBitmapPaddingRight(),
				renderer.getBitmapPaddingBottom());
		
		getModifying().set(false);
	}

	public void setMacroListener(MacroListener listener)
	{
		m_macroListener = listener;
	}

	/**
	 * No-op in the base class; subclasses may override.
	 */
	public void setTargetContentMinimumTopPadding(int minimumTopPadding) { }

	public void setPaginated(boolean enabled) { }

	/**
	 * Queries the native engine directly and does not take the busy flag.
	 */
	public boolean getPaginated()
	{
		return GetPaginated(getNativePointer());
	}

	/**
	 * Always redraws; the flag is taken here and released by drawAndEndModifying.
	 */
	public void draw(WorkState workCancellationState, WorkState closedCancellationState)
	{
		if (getModifying().getAndSet(true))
			throw new IllegalStateException("Cannot call startDrawing while modifying data.");
		
		drawAndEndModifying(true, workCancellationState, closedCancellationState);
	}

	/**
	 * Draws when redraw is set, then clears the modifying flag even if drawing throws.
	 */
	private void drawAndEndModifying(boolean redraw, WorkState workCancellationState, WorkState closedCancellationState)
	{
		// The finally releases the flag even if doDraw throws, which every caller relies on
		// because each sets the flag before calling.
		try {
			if (redraw)
				doDraw(workCancellationState, closedCancellationState);
		} finally {
			getModifying().set(false);
		}
	}

	/**
	 * Moves one page natively and redraws only if the move reports an adjustment; when
	 * GotoPageNative returns false, doDraw is skipped but the flag is still cleared.
	 */
	public boolean navigateToPage(DisplayDirection direction, 
			WorkState workCancellationState, WorkState closedCancellationState)
	{
		if (getModifying().getAndSet(true))
			throw new IllegalStateException("Cannot call navigateToPage while modifying data.");
		
		boolean adjusted = GotoPageNative(getNativePointer(), 
				direction == DisplayDirection.FORWARD ? DISPLAYDIRECTION_FORWARD : DISPLAYDIRECTION_BACKWARD,
				workCancellationState);
		
		drawAndEndModifying(adjusted, workCancellationState, closedCancellationState);
		
		return adjusted;
	}

	/**
	 * Drawing happens only when the native load succeeded and startDrawing is true, so passing
	 * false positions the display without rendering.
	 */
	public boolean navigateToPosition(ResourcePosition position, boolean startDrawing, 
			WorkState workCancellationState, WorkState closedCancellationState)
	{
		if (getModifying().getAndSet(true))
			throw new IllegalStateException("Cannot call startNavigatingToPosition while modifying data.");
		
		Log.d(TAG, "Calling LoadResourcePositionNative");
		boolean navigated = LoadResourcePositionNative(getNativePointer(), position, workCancellationState);
		Log.d(TAG, "Calling doDraw");
		drawAndEndModifying(navigated && startDrawing, workCancellationState, closedCancellationState);
		
		return navigated;
	}

	public float navigateToScrollPosition(float pxHeight, 
			WorkState workCancellationState, WorkState closedCancellationState)
	{
		// If they're asking for no scroll, just return 0.
		if (pxHeight == 0)
			return 0;
		
		if (getModifying().getAndSet(true))
			throw new IllegalStateException("Cannot call navigateToScrollPosition while modifying data.");
		
		float ret = ScrollNative(getNativePointer(), pxHeight, workCancellationState);
		// Redraws only for a result that is neither 0 nor SCROLL_FAILED; the native result is
		// returned unchanged either way.
		drawAndEndModifying(ret != SCROLL_FAILED && ret != 0, workCancellationState, closedCancellationState);
		
		return ret;
	}

	public ResourceDisplayRegion getRegionAtPoint(double x, double y)
	{
		if (getModifying().getAndSet(true))
			throw new IllegalStateException("Cannot call getRegionAtPoint while modifying data.");
		
		try {
			// Adding 0.5 before the int cast rounds non-negative coordinates to the nearest pixel:
			// 10.6 becomes 11 and 10.4 becomes 10; negative values truncate toward zero instead.
			return GetRegionAtPointNative(getNativePointer(), (int)(0.5 + x), (int)(0.5 + y));
		} finally {
			getModifying().set(false);
		}
	}

	/**
	 * The base versions of these region and text queries return null, so callers must handle null
	 * unless a subclass overrides them.
	 */
	public ResourceDisplayRegion getRegionAtRange(ResourceTextRange range)
	{
		return null;
	}
	
	public ResourceDisplayRegion getRegionBetweenPoints(double x1, double y1,
			double x2, double y2,
			ResourceDisplaySettings.TextExpansionMode textExpansionMode)
	{
		return null;
	}
	
	public boolean getPointAtPosition(ResourcePosition position, Point outPoint)
	{
		// Checks run in order: a zero native handle fails with IllegalStateException, a null
		// outPoint with NullPointerException, and only then is the busy flag claimed.
		Preconditions.checkState(getNativePointer() != 0);
		Preconditions.checkNotNull(outPoint);
		Preconditions.checkState(!getModifying().getAndSet(true), "Cannot call getPointAtPosition while modifying data.");
		
		try {
			int[] xy = new int[2];
			// Native writes x and y into the two-element array; outPoint is changed only on
			// success, so on failure it keeps its old value.
			boolean success = GetPointAtPosition(getNativePointer(), position, xy);
			if (success)
				outPoint.set(xy[0], xy[1]);
			return success;
		} finally {
			getModifying().set(false);
		}
	}

	/**
	 * This returns the image name, not the path.
	 */
	public String getImageNameAtPoint(double x, double y)
	{
		if (getModifying().getAndSet(true))
			throw new IllegalStateException("Cannot call getImageNameAtPoint while modifying data.");
		
		try {
			return GetImageNameAtPointNative(getNativePointer(), (int)(0.5 + x), (int)(0.5 + y));
		} finally {
			getModifying().set(false);
		}
	}

	public String getSelectionRichText(ResourceDisplayRegion region)
	{
		return null;
	}
	
	public String getSelectionPlainText(ResourceDisplayRegion region, boolean includeFootnotes)
	{
		return null;
	}
	
	public IDataTypeReference getActiveReference()
	{
		return null;
	}
	
	public EnumSet<ResourceDisplaySettings.DisplayFeature> getEnabledDisplayFeatures()
	{
		// Features cross the native boundary as one int; EnumSetUtility converts between that int
		// and the set, and neither direction takes the busy flag.
		return EnumSetUtility.toEnumSet(GetEnabledDisplayFeaturesNative(getNativePointer()), ResourceDisplaySettings.DisplayFeature.class);
	}

	public void setEnabledDisplayFeatures(EnumSet<ResourceDisplaySettings.DisplayFeature> displayFeatures)
	{
		SetEnabledDisplayFeaturesNative(getNativePointer(), EnumSetUtility.toInt(displayFeatures));
	}

	public boolean setDynamicTranslationId(String dynamicTranslationId)
	{
		return false;
	}

	public boolean refreshSetting(ResourceDisplaySettings.DigitalLibrarySettings setting)
	{
		if (getModifying().getAndSet(true))
			throw new IllegalStateException("Cannot update setting while display is being modified.");

		// READ_THEME is refused with IllegalArgumentException; other settings are sent to native
		// by their numeric constant.
		Preconditions.checkArgument(setting != ResourceDisplaySettings.DigitalLibrarySettings.READ_THEME);

		boolean success = UpdateSettingNative(getNativePointer(), setting.toConstant());

		getModifying().set(false);
		return success;
	}
	
	/**
	 * A JniException from the native refresh is logged with the current position and whether a
	 * renderer is set, reported, and turned into a short error toast; it does not reach the
	 * caller.
	 */
	public void refreshDisplay()
	{
		try
		{
			RefreshDisplayNative(getNativePointer());
		}
		catch (JniException firstEr)
		{
			Log.e(TAG, "Exception in native: " + firstEr.getMessage() + " m_currentPosition: " +
					(m_currentPosition != null ? m_currentPosition.saveToString() : "null") + 
					", m_renderer: " + (m_renderer != null ? "non-null" : "null"));
			CrashUtility.reportCaughtException(firstEr);
			// Posting to the main looper shows the toast on the UI thread whatever thread called
			// refreshDisplay.
			Handler mainHandler = new Handler(Looper.getMainLooper());
			mainHandler.post(
					() ->
					{
						Toast.makeText(UIContextHolder.INSTANCE.getContext(),
								R.string.error,
								Toast.LENGTH_SHORT).show();
					});
		}
	}

	public abstract int findInputBoxOffset(String id);

	@Override
	public abstract void close();
	
	public boolean isInlineSearchResultsSet()
	{
		return m_isInlineSearchResultsSet;
	}

	public void setInlineSearchDisplayData(InlineSearchDisplayData data)
	{
		// Holds the lock for this resource's id while handing results to native; the list is
		// copied into an array of matching size, and the flag is set only after the native call
		// returns.
		try (CloseableLock dataLock = SinaiLock.INSTANCE.lock(m_resource.getResourceId())) {
			ContextualizedRange[] contextualizedRangeArray = new ContextualizedRange[data.getContextualizedRanges().size()];
			contextualizedRangeArray = data.getContextualizedRanges().toArray(contextualizedRangeArray);
			SetInlineSearchResults(getNativePointer(), contextualizedRangeArray, data.getShowTitle());
			m_isInlineSearchResultsSet = true;
		}
	}

	public void clearInlineSearchDisplayData()
	{
		// Skips the lock and native call when nothing was set; otherwise passes null ranges to
		// clear them.
		if (m_isInlineSearchResultsSet) {
			try (CloseableLock dataLock = SinaiLock.INSTANCE.lock(m_resource.getResourceId())) {
				SetInlineSearchResults(getNativePointer(), null, false);
				m_isInlineSearchResultsSet = false;
			}
		}
	}

	protected abstract long getNativePointer();
	
	protected native void DrawNative(long nativePointer, int widthPixels, int heightPixels, WorkState workCancellationState);
	
	/**
	 * Subclasses share this same flag, so their guarded operations exclude the ones here and vice
	 * versa.
	 */
	protected AtomicBoolean getModifying()
	{
		return m_modifying;
	}
	
	protected abstract void doDraw(WorkState workCancellationState, WorkState closedCancellationState);
	
	private static native boolean NativeClassInit();

	private native void SetDisplaySizeNative(long nativePointer, int widthPixels, int heightPixels, 
			int leftExtraPixels, int topExtraPixels, int rightExtraPixels, int bottomExtraPixels);

	private native void UpdatePaddingNative(long nativePointer, 
			int leftExtraPixels, int topExtraPixels, int rightExtraPixels, int bottomExtraPixels);

	private native boolean GotoPageNative(long nativePointer, int displayDirection,
			WorkState workCancellationState);

	private native boolean GetPaginated(long nativePointer);

	private native boolean LoadResourcePositionNative(long nativePointer, ResourcePosition position,
			WorkState workCancellationState);

	private native ResourceDisplayRegion GetRegionAtPointNative(long nativePointer, int x, int y);

	private native boolean GetPointAtPosition(long nativePointer, ResourcePosition position, int[] outXy);

	private native String GetImageNameAtPointNative(long nativePointer, int x, int y);
	
	private native float ScrollNative(long nativePointer, float heightPixels, WorkState workCancellationState);
	
	private native int GetEnabledDisplayFeaturesNative(long nativePointer);
	
	private native void SetEnabledDisplayFeaturesNative(long nativePointer, int displayFeatures);

	private native void SetInlineSearchResults(long nativePointer, ContextualizedRange[] contextualizedRanges,
			boolean showTitle);

	private native void RefreshDisplayNative(long nativePointer);
	
	private native boolean UpdateSettingNative(long nativePointer, int digitalLibrarySetting);
	
	private native void SetDefaultFont(long nativePointer, String fontFace);
	
	private native void SetDefaultSansSerifFont(long nativePointer, String fontFace);

	private native void SetScriptToFont(long nativePointer, String scriptName, String fontFace);
	
	// needed for callbacks from jni layer
	@SuppressWarnings("unused")
	private void setCurrentPosition(ResourcePosition currentPosition)
	{
		// Replaces what getPosition and getArticleTitle report.
		m_currentPosition = currentPosition;
	}

	@SuppressWarnings("unused")
	private void handleMacro(String macroName)
	{
		// Reads the listener once into a local so the null check and the call use the same value
		// even if setMacroListener replaces it in between.
		MacroListener listener = m_macroListener;
		if (listener != null)
			listener.handleMacro(macroName);
	}

	protected void handleInputBox(String inputBoxId, String prompt, 
			boolean multiline, int left, int top,
			int right, int bottom)
	{
		// Converts the edge coordinates into a Rect and hands it to the current renderer as an
		// input field.
		Rect rect = new Rect(left, top, right, bottom);
		m_renderer.addInputField(rect, inputBoxId, prompt, multiline);
	}
	
	private void preApplyVisualFilters()
	{
		// Each filter runs in isolation: an exception from one is logged and reported, and the
		// remaining filters still run.
		for (VisualFilter filter : getVisualFilters())
		{
			try {
				filter.preGenerateMarkupForTarget(this);
			} catch (Exception e) {
				Log.w(TAG, "Exception while pre-generating markup for " + filter, e);
				CrashUtility.reportCaughtException(e);
			}
		}
	}
	
	private ResourceMarkupTarget applyVisualFilters(ResourceDisplayRegion currentRegion)
	{
		// Wraps the region in a fresh markup target that each filter adds to in list order;
		// failing filters are skipped the same way as in preApplyVisualFilters.
		ResourceMarkupTarget markupTarget = new ResourceMarkupTarget(currentRegion);
		for (VisualFilter filter : getVisualFilters())
		{
			try {
				filter.generateMarkupForTarget(markupTarget);
			} catch (Exception e) {
				Log.w(TAG, "Exception while generating markup for " + filter, e);
				CrashUtility.reportCaughtException(e);
			}
		}
		return markupTarget;
	}
}
