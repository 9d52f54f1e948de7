/*
 * Wraps a native display object, held as m_nativePointer, that lays out a resource and draws it
 * onto a canvas supplied by a renderer. The constructor builds the rendering client and the native
 * handle, and close frees that handle; after close, getNativePointer fails its state check. Region
 * and selection queries claim the inherited modifying flag for their duration, so an overlapping
 * call throws instead of running. doDraw may shrink the text until the content fits a pixel-area
 * budget, draws while holding the renderer's monitor, and then refreshes the cached visible
 * milestones, or marks them stale when data work was cancelled so updateVisibleMilestonesIfStale
 * can refresh them later.
 */
package com.solvolio.digitallibrary;

import android.graphics.Canvas;
import android.util.Log;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.solvolio.architecture.CloseableLock;
import com.solvolio.architecture.SinaiLock;
import com.solvolio.datatypes.IDataTypeReference;
import com.solvolio.utility.UsedByNative;
import com.solvolio.utility.WorkState;
import com.solvolio.utility.android.LengthUtility;

import java.util.List;

/**
 * Implementation of {@code ResourceDisplay} backed by a Logos Resource.
 */
@UsedByNative
public class LogosResourceDisplay extends ResourceDisplay {
    private static final String TAG = "LogosResourceDisplay";
    private static final boolean LOG_DEBUG = false;
    private final ResourceDisplaySettings m_settings;
    private final ResourcePreferences m_resourcePreferences;
    private final ColorMap m_currentColorMap;
    private final List<Milestone> m_visibleMilestones;

    static {
        // Native class setup runs once when the class loads; a failure throws here, so no instance
        // can be created without it.
        if (!NativeClassInit()) {
            throw new RuntimeException("native init failed");
        }
    }

    // pointer to native structure
    private long m_nativePointer;
    private AndroidSinaiClient m_sinaiClient;
    private ResourceNavigationCallback m_navigationCallback;
    /**
     * Set when a draw finishes with its data work cancelled; updateVisibleMilestones clears it
     * before it queries again.
     */
    private boolean m_visibleMilestonesStale = false;

    /** Maximum pixel area of the display when its size is adjusted to its contents. */
    private static final double MAX_BITMAP_AREA = 150000D * 8D;

    /**
     * Constructs a new instance of the Logos Resource document display.
     * @param resource The resource to display.
     * @param settings The display settings
     * @param resourcePreferences The resource preferences storage.
     * @param isPopupDisplay Whether the display is shown in a popup.
     * @param workState The work state of the display.
     */
    LogosResourceDisplay(
                    LogosResource resource,
                    ResourceDisplaySettings settings,
                    ResourcePreferences resourcePreferences,
                    boolean isPopupDisplay,
                    WorkState workState) {
        super(resource, workState);
        int deviceDensityDpi = LengthUtility.getDeviceDensityDpi();
        // The same device density is passed for both axes, and the image loader is bound to this
        // resource's id and version.
        m_sinaiClient = new AndroidSinaiClient(
                        deviceDensityDpi,
                        deviceDensityDpi,
                        settings.getColorMap(),
                        new ImageLoader(
                                        ResourceManager.getInstance(),
                                        resource.getResourceId(),
                                        resource.getVersion()));
        getRenderer();
        m_nativePointer =
                        NativeInit(m_sinaiClient, resource, settings, workState, isPopupDisplay);

        // A zero handle means native creation failed; throwing keeps the object from existing with
        // a pointer that getNativePointer would reject anyway.
        if (m_nativePointer == 0) {
            throw new IllegalStateException("Failed to create native resource display.");
        }

        m_settings = settings;
        m_resourcePreferences = resourcePreferences;
        // doDraw paints the background from the colour map obtained here at construction.
        m_currentColorMap = settings.getColorMap();
        m_visibleMilestones = Lists.newArrayList();
    }

    @Override
    public void close() {
        // Zeroing the pointer after freeing makes repeated calls harmless, so finalize after an
        // explicit close does not free the handle twice.
        if (m_nativePointer != 0) {
            NativeFree(m_nativePointer);
            m_nativePointer = 0;
        }
    }

    @Override
    public void finalize() throws Throwable {
        try {
            close();
        } finally {
            super.finalize();
        }
    }

    @Override
    public IDataTypeReference getActiveReference() {
        // Returns the first visible milestone's reference, or null while the list is empty, for
        // example before the first completed draw.
        return (m_visibleMilestones.size() == 0) ? null : m_visibleMilestones.get(0).reference;
    }

    @Override
    public List<Milestone> getVisibleMilestones() {
        // Hands out the internal list itself, which updateVisibleMilestones clears and refills
        // after later draws.
        return m_visibleMilestones;
    }

    @Override
    public boolean setDynamicTranslationId(String text) {
        return SetDynamicTranslationId(getNativePointer(), text);
    }

    @Override
    public int findInputBoxOffset(String name) {
        return FindInputBoxOffsetNative(getNativePointer(), name);
    }

    @Override
    public ResourceTextRange getVisibleRange() {
        ResourceDisplayRegion region = GetRegionVisibleNative(getNativePointer());
        return (region == null) ? null : region.getTextRange();
    }

    @Override
    public ResourceDisplayRegion getRegionAtRange(ResourceTextRange range) {
        // getAndSet(true) tests and claims the flag in one atomic step, so a concurrent caller
        // throws at once instead of waiting; the finally block always releases the flag.
        if (getModifying().getAndSet(true)) {
            throw new IllegalStateException(
                            "Cannot call getRegionBetweenPoints while modifying data.");
        }

        try {
            Log.d(TAG, "getRegionForRange(range=" + range + ")");
            return GetRegionForRange(getNativePointer(), range.getStart(), range.getEnd());
        } finally {
            getModifying().set(false);
        }
    }

    @Override
    public ResourceDisplayRegion getRegionBetweenPoints(double x1,
                                                        double y1,
                                                        double x2,
                                                        double y2,
                                                        ResourceDisplaySettings.TextExpansionMode textExpansionMode) {
        if (getModifying().getAndSet(true)) {
            throw new IllegalStateException(
                            "Cannot call getRegionBetweenPoints while modifying data.");
        }

        try {
            // Adding 0.5 before truncating rounds to the nearest pixel for positive values, e.g.
            // 12.6 becomes 13 and 12.4 becomes 12.
            return GetRegionBetweenPointsNative(getNativePointer(),
                                                (int) (x1 + 0.5),
                                                (int) (y1 + 0.5),
                                                (int) (x2 + 0.5),
                                                (int) (y2 + 0.5),
                                                textExpansionMode.toConstant());
        } finally {
            getModifying().set(false);
        }
    }

    @Override
    public String getSelectionPlainText(ResourceDisplayRegion region, boolean includeFootnotes) {
        // Same flag guard as the region queries, wrapped around the region's own text extraction.
        if (getModifying().getAndSet(true)) {
            throw new IllegalStateException("Cannot call getSelectionPlainText while modifying data.");
        }

        try {
            return region.getSelectionPlainText(includeFootnotes);
        } finally {
            getModifying().set(false);
        }
    }

    @Override
    public String getSelectionRichText(ResourceDisplayRegion region) {
        if (getModifying().getAndSet(true)) {
            throw new IllegalStateException("Cannot call getSelectionRichText while modifying data.");
        }

        try {
            return region.getSelectionRichText();
        } finally {
            getModifying().set(false);
        }
    }

    @Override
    public void setPaginated(boolean paginated) {
        SetPaginated(m_nativePointer, paginated);
    }

    @Override
    public void setTargetContentMinimumTopPadding(int targetContentMinimumTopPadding) {
        SetTargetContentMinimumTopPadding(m_nativePointer, targetContentMinimumTopPadding);
    }

    /**
     * Draws the resource display and updates the visible milestones.
     * @param dataCancellationState The cancellation state of the drawing work.
     * @param cancellationState The cancellation state signalling that the display was closed.
     */
    @Override
    protected void doDraw(WorkState dataCancellationState,
                          WorkState cancellationState) {
        // Checked before and after any resizing, so a closed display does no native layout or
        // drawing work.
        if (cancellationState.isCancelled()) {
            return;
        }
        ResourceDisplayRenderer renderer = getRenderer();
        int displayWidth = renderer.getDisplayWidth();
        int displayHeight = renderer.getDisplayHeight();
        boolean isAdjustSizeToContent = renderer.isSizeAdjustedToContents();
        if (isAdjustSizeToContent) {
            // Layout is forced to one column before the optimum size is measured.
            SetReadColumnsNative(getNativePointer(), ResourceDisplaySettings.ReadColumns.ONE.intValue);
            int[] displaySize = new int[2];
            float textScale = 1.0f;
            float newTextScale = 0.0f;
            // Repeats until the measured content fits MAX_BITMAP_AREA. Example: an optimum size of
            // 1600x1000 gives 1,600,000 pixels, so newTextScale is sqrt(1,200,000 / 1,600,000) ≈
            // 0.866. After the 0.05 reduction it is ≈ 0.816, so the text scale becomes settings
            // scale × 0.816 and the size is measured again. Factors from later passes multiply
            // into textScale.
            while (newTextScale < 1.0f) {
                GetOptimumDisplaySizeNative(getNativePointer(), renderer.getMinimumDisplayWidth(), displaySize);
                displayWidth = displaySize[0];
                displayHeight = displaySize[1];
                // what is the maximum scale that keeps the display within the maximum area?
                newTextScale = (float) Math.sqrt(MAX_BITMAP_AREA / (displayWidth * displayHeight));
                if (newTextScale < 1.0f) {
                    // shrink a little further than the computed scale
                    if (newTextScale > 0.05) {
                        newTextScale -= 0.05;
                    }
                    textScale = textScale * newTextScale;
                    SetScaleNative(getNativePointer(), m_settings.getTextScale() * textScale);
                }
            }
            // Autonomous redraw is switched off while the new size is applied and then restored to
            // its previous value.
            boolean autonomousRedraw = renderer.getAutonomousRedraw();
            renderer.setAutonomousRedraw(false);
            renderer.setDisplaySize(displayWidth, displayHeight);
            renderer.setAutonomousRedraw(autonomousRedraw);
        }
        if (cancellationState.isCancelled()) {
            return;
        }
        // The input field renderer is attached only for the length of this draw and detached on
        // both paths below.
        m_sinaiClient.getRenderer().setInputFieldRenderer(renderer);
        Log.d(TAG, hashCode() + " Calling beginDraw");
        Canvas canvas = renderer.beginDraw();
        // A non-positive size or a missing canvas ends the begun draw and retries with the default
        // renderer and its dimensions.
        if (displayWidth <= 0 || displayHeight <= 0 || canvas == null) {
            renderer.endDraw(canvas);
            m_sinaiClient.getRenderer().setInputFieldRenderer(null);
            Log.d(TAG, hashCode() + " Switching to default renderer");
            renderer = DefaultResourceDisplayRenderer.getInstance();
            displayWidth = renderer.getDisplayWidth();
            displayHeight = renderer.getDisplayHeight();
            m_sinaiClient.getRenderer().setInputFieldRenderer(renderer);
            canvas = renderer.beginDraw();
        }
        // Drawing and endDraw run while holding the renderer's monitor. endDraw runs even when
        // drawing is skipped, so each beginDraw is paired with an endDraw.
        synchronized (renderer) {
            if (!cancellationState.isCancelled() && renderer.canDraw()) {
                Log.d(TAG, hashCode() + " Drawing background");
                canvas.drawColor(m_currentColorMap.getBackgroundColor());
                Log.d(TAG, hashCode() + " Calling drawNative");
                m_sinaiClient.getRenderer().setCanvas(canvas, cancellationState);
                // The client renderer is given the canvas and the closing-cancellation state,
                // while the native draw checks the data cancellation state.
                DrawNative(getNativePointer(), displayWidth, displayHeight, dataCancellationState);
            }
            Log.d(TAG, hashCode() + " Calling endDraw");
            renderer.endDraw(canvas);
        }
        m_sinaiClient.getRenderer().setInputFieldRenderer(null);
        // When data work was cancelled, the milestones may not match the drawn content, so they
        // are only marked stale.
        if (!dataCancellationState.isCancelled()) {
            updateVisibleMilestones();
        } else {
            m_visibleMilestonesStale = true;
        }
    }

    @Override
    public void updateVisibleMilestonesIfStale() {
        if (m_visibleMilestonesStale) {
            updateVisibleMilestones();
        }
    }

    private void updateVisibleMilestones() {
        m_visibleMilestonesStale = false;
        List<Milestone> milestones;
        // The native milestone lookup runs under the per-resource lock from SinaiLock, and
        // try-with-resources releases it even if the call throws.
        try (CloseableLock lock = SinaiLock.INSTANCE.lock(getResource().getResourceId())) {
            milestones = FindVisibleMilestonesNative(getNativePointer());
        }
        // The list is cleared even when native code returns null, which leaves it empty so
        // getActiveReference returns null.
        m_visibleMilestones.clear();
        if (milestones != null) {
            m_visibleMilestones.addAll(milestones);
        }
    }

    private boolean getToggleExpanded(String path) {
        // Expanded state is read from the resource preferences, keyed by the given path.
        return m_resourcePreferences.isToggleExpanded(path);
    }

    private void setToggleExpanded(String path, boolean expanded) {
        m_resourcePreferences.setToggleExpanded(path, expanded);
    }

    /**
     * Converts a fractional scale to a whole percentage, e.g. 1.25 becomes 125 and 0.333 becomes
     * 33.
     */
    private static int convertToCoreScale(float textScale) {
        return Math.round(textScale * 100);
    }

    private native void SetReadColumnsNative(long nativePointer, int numReadColumns);

    private native void GetOptimumDisplaySizeNative(long nativePointer, int width, int[] displaySize);

    private static native boolean NativeClassInit();

    private native long NativeInit(AndroidSinaiClient sinaiClient, LogosResource resource,
                    ResourceDisplaySettings settings, WorkState workCancellationState, boolean isPopupDisplay);

    private static native boolean NativeFree(long nativePointer);

    private native boolean SetDynamicTranslationId(long nativePointer, String text);

    private native int FindInputBoxOffsetNative(long nativePointer, String name);

    private native ResourceDisplayRegion GetRegionVisibleNative(long nativePointer);

    private native ResourceDisplayRegion GetRegionForRange(long nativePointer, ResourcePosition start,
                    ResourcePosition end);

    private native ResourceDisplayRegion GetRegionBetweenPointsNative(long nativePointer, int x1, int y1,
                    int x2, int y2, int textExpansionMode);

    private native List<Milestone> FindVisibleMilestonesNative(long nativePointer);

    private native void SetPaginated(long nativePointer, boolean value);

    private native void SetTargetContentMinimumTopPadding(long nativePointer, int value);

    private native void SetScaleNative(long nativePointer, float scale);

    @Override
    protected long getNativePointer() {
        // Throws IllegalStateException once close has zeroed the pointer, because the constructor
        // never leaves a zero pointer in place.
        Preconditions.checkState(m_nativePointer != 0);
        return m_nativePointer;
    }
}
