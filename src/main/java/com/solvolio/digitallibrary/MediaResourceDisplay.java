/*
 * Display for media resources whose layout and drawing are done by a native object created in the
 * constructor and addressed through m_nativePointer. Java supplies the canvas, the color map and
 * an image loader, plus two callbacks the native side calls: one loads the resource's cover image,
 * the other scales and crops bitmaps. The native object is released by close, or by finalize if
 * close was never called; after that getNativePointer fails its state check, so drawing and range
 * queries must not follow close.
 */
package com.solvolio.digitallibrary;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Log;

import com.google.common.base.Preconditions;
import com.solvolio.commonlogos.CoverImageLoadOperation;
import com.solvolio.utility.UsedByNative;
import com.solvolio.utility.WorkState;
import com.solvolio.utility.android.ApplicationUtility;
import com.solvolio.utility.android.BitmapUtility;
import com.solvolio.utility.android.LengthUtility;

@UsedByNative
public class MediaResourceDisplay extends ResourceDisplay
{
    /**
     * Read once at construction; doDraw fills the background with it.
     */
    private final ColorMap m_currentColorMap;
    private AndroidSinaiClient m_sinaiClient;

    private long m_nativePointer;

    MediaResourceDisplay(LogosResource resource, ResourceDisplaySettings displaySettings, ResourcePreferences resourceSettings, boolean isPopupDisplay, WorkState cancellationState)
    {
        super(resource, cancellationState);

        m_currentColorMap = displaySettings.getColorMap();
        final int displaySize = ApplicationUtility.getDisplaySize();
        // Large and extra-large screen layouts reach native code as a single flag.
        boolean isLarge = displaySize == Configuration.SCREENLAYOUT_SIZE_LARGE || displaySize == Configuration.SCREENLAYOUT_SIZE_XLARGE;
        int dpi = LengthUtility.getDeviceDensityDpi();
        // The Sinai client uses the device density for both axes and loads images for this
        // resource id and version.
        m_sinaiClient = new AndroidSinaiClient(dpi, dpi, m_currentColorMap, new ImageLoader(ResourceManager.getInstance(), resource.getResourceId(), resource.getVersion()));
        getRenderer();
        // A zero result means native initialization failed; getNativePointer would then throw on
        // first use.
        m_nativePointer = NativeInit(m_sinaiClient, resource, displaySettings, cancellationState, isPopupDisplay, LengthUtility.getDeviceDensity(), isLarge);
    }
    
    @Override
    public void close()
    {
        // Clearing the pointer after freeing turns repeated close calls, including the one from
        // finalize, into no-ops.
        long pointer = m_nativePointer;
        
        if ( pointer != 0 )
        {
            NativeFree(pointer);
            m_nativePointer = 0;
        }
    }
    
    @Override
    public void finalize() throws Throwable
    {
        try
        {
            close();
        }
        finally
        {
            super.finalize();
        }
    }
    
    @Override
    protected void doDraw(WorkState workCancellationState, WorkState closedCancellationState)
    {
        ResourceDisplayRenderer renderer = getRenderer();
        int width = renderer.getDisplayWidth();
        int height = renderer.getDisplayHeight();
        Canvas canvas = renderer.beginDraw();

        // If the current renderer has no drawable area or no canvas, its draw is ended and drawing
        // goes to the DefaultResourceDisplayRenderer singleton instead.
        if ( width <= 0 || height <= 0 || canvas == null )
        {
            renderer.endDraw(canvas);
            
            renderer = DefaultResourceDisplayRenderer.getInstance();
            width = renderer.getDisplayWidth();
            height = renderer.getDisplayHeight();
            canvas = renderer.beginDraw();
        }
        
        canvas.drawColor(m_currentColorMap.getBackgroundColor());
                
        // closedCancellationState goes to the canvas renderer, while workCancellationState governs
        // the native draw.
        m_sinaiClient.getRenderer().setCanvas(canvas, closedCancellationState);
        DrawNative(getNativePointer(), width, height, workCancellationState);
        
        // endDraw is called on whichever renderer supplied the canvas.
        renderer.endDraw(canvas);
    }
    
    @Override
    public ResourceTextRange getVisibleRange()
    {
        ResourcePosition startPosition = getPosition();
        // The start comes from the display's current position and the end from native code; both
        // are cast to Logos positions.
        ResourcePosition endPosition = GetLastVisiblePosition(getNativePointer());
        return new LogosResourceTextRange((LogosResourcePosition) startPosition, (LogosResourcePosition) endPosition);
    }
    
    @Override
    protected long getNativePointer()
    {
        // Throws IllegalStateException once close has cleared the pointer.
        Preconditions.checkState(m_nativePointer != 0);
        return m_nativePointer;
    }
    
    /**
     * Called from native code. The anonymous loader's run does nothing because only its loadBitmap
     * call is used. Returns null when no bitmap loads, otherwise the bitmap wrapped with its own
     * size and a name built from the resource id.
     */
    @SuppressWarnings("unused") //used by native
    private LogosBitmap getCoverImage()
    {
        boolean isLoadedSuccessfully = false;

        CoverImageLoadOperation coverImageLoader = new CoverImageLoadOperation(getResource().getResourceId(), getResource().getVersion(), true)
        {
            @Override
            public void run()
            {
                // Nothing to do.
            }
        };

        Bitmap bitmap = coverImageLoader.loadBitmap();
        if (bitmap != null)
        {
            isLoadedSuccessfully = true;
        }

        LogosBitmap logosBitmap = null;
        if (isLoadedSuccessfully)
        {
            logosBitmap = new LogosBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), "coverImage-" + getResource().getResourceId());
        }
        
        return logosBitmap;
    }
    
    /**
     * Called from native code. A null source is logged and yields null instead of throwing, and a
     * null result from BitmapUtility also yields null; a scaled bitmap is wrapped with its own
     * size and an empty name.
     */
    @SuppressWarnings("unused") //used by native
    private LogosBitmap scaleAndCropImage(LogosBitmap sourceImage,
                                          int destWidth,
                                          int destHeight,
                                          boolean additionalStretching,
                                          boolean paintBorder,
                                          float borderWidthPercent,
                                          int borderColor,
                                          boolean stretchWidth)
    {
        if (sourceImage == null)
        {
            Log.e("MediaResourceDisplay","scaleAndCropImage called with sourceImage=null");
        }

        final Bitmap sourceBitmap = sourceImage == null ? null : sourceImage.getBitmap();

        Bitmap bitmap = sourceImage == null ? null : BitmapUtility.scaleAndCropImage(sourceBitmap, destWidth, destHeight, additionalStretching, paintBorder, borderWidthPercent, borderColor, stretchWidth);

        LogosBitmap logosBitmap = bitmap == null ? null : new LogosBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), "");

        return logosBitmap;
    }

    private static native boolean NativeFree(long nativePointer);
    private native ResourcePosition GetLastVisiblePosition(long nativePointer);
    private native long NativeInit(AndroidSinaiClient sinaiClient, LogosResource resource, ResourceDisplaySettings displaySettings, WorkState workCancellationState, boolean isPopupDisplay, float deviceDensity, boolean isLarge);

    @Override
    public int findInputBoxOffset(String boxName)
    {
        // -1 reports that media displays have no input box with this name.
        return -1;
    }

    @Override
    public void updateVisibleMilestonesIfStale() {
        // we don't offer milestones to MediaDisplay.
    }

    private static native boolean NativeClassInit();

    static
    {
        // Native class setup must succeed before any instance can exist.
        if (!NativeClassInit())
        {
            throw new RuntimeException("native init failed");
        }
    }
}
