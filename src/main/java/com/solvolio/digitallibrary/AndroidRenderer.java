/*
 * Bridges a native renderer to Android drawing. setCanvas wraps the current Canvas in an
 * AndroidCanvasDelegate and gives its handle to the renderer. Tile delegates each draw into their
 * own offscreen bitmap; they are kept in a table keyed by their native handle and copied onto the
 * current canvas by drawAndroidTile. setCanvas must run before drawAndroidTile, which reads the
 * current delegate's canvas. It must also run before tiles are created if they are to carry its
 * cancellation state.
 */
package com.solvolio.digitallibrary;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;

import com.solvolio.utility.UsedByNative;
import com.solvolio.utility.WorkState;

import java.util.Hashtable;

@UsedByNative
public final class AndroidRenderer {

    private native void nativeFree(long nativeRenderer);

    private native long nativeInit(float xDpi, float yDpi);

    private native void setCanvasDelegate(long nativeRenderer, long canvasDelegate);

    private static native void nativeClassInit();

    private static boolean LOG_DEBUG = false;
    private static String TAG = "AndroidRenderer";

    private long m_nativeRenderer;
    private View   m_view;
    /**
     * Delegate for the canvas from the most recent setCanvas call that changed it; null until the
     * first call.
     */
    private AndroidCanvasDelegate m_canvasDelegate;
    private InputFieldRenderer m_inputFieldRenderer;
    
    /**
     * Tile contexts keyed by each tile delegate's native handle, which is the same value native
     * code passes back to draw or release a tile.
     */
    private Hashtable<Long, AndroidTileRenderContext> m_androidTileRenderContexts;

    private final Paint m_resourcePaint;
    private final ColorMap m_colorMap;
    /**
     * Cancellation state copied into each tile delegate when it is created; null until setCanvas
     * first runs.
     */
    private WorkState m_closedCancellationState;

    static {
        nativeClassInit();
    }

    /**
     * Keeps a tile's bitmap reachable alongside the delegate that draws into it.
     */
    private class AndroidTileRenderContext {
        public Bitmap bitmap;
        public AndroidCanvasDelegate canvasDelegate;
    }

    public AndroidRenderer(float xDpi, float yDpi, ColorMap colorMap) {
        m_androidTileRenderContexts = new Hashtable<Long, AndroidTileRenderContext>();
        m_resourcePaint = new Paint();
        m_nativeRenderer = nativeInit(xDpi, yDpi);
        m_colorMap = colorMap;
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            // Frees the current canvas delegate's native object before the renderer's own.
            if (m_canvasDelegate != null) {
                m_canvasDelegate.deleteNative();
            }
            nativeFree(m_nativeRenderer);
        } finally {
            super.finalize();
        }
    }

    public long getNative()
    { return m_nativeRenderer; }

    /**
     * A new delegate is built only when the canvas object differs by identity. Passing the same
     * canvas again keeps the old delegate and its cancellation state, even if
     * closedCancellationState differs.
     */
    public void setCanvas(Canvas canvas, WorkState closedCancellationState) {
        // Check if this is a new canvas
        boolean canvasDelegateChanged = false;
        
        if (m_canvasDelegate == null) {
            m_canvasDelegate = new AndroidCanvasDelegate(canvas, m_resourcePaint, m_colorMap, closedCancellationState);
            m_closedCancellationState = closedCancellationState;
            canvasDelegateChanged = true;
        } else if (m_canvasDelegate.getCanvas() != canvas) {
            // The old delegate's native object is freed before its replacement is created.
            m_canvasDelegate.deleteNative();
            m_canvasDelegate = new AndroidCanvasDelegate(canvas, m_resourcePaint, m_colorMap, closedCancellationState);
            m_closedCancellationState = closedCancellationState;
            canvasDelegateChanged = true;
        }
    	
    	// Native code is told about the delegate only when it has changed, so repeated calls with
    	// the same canvas do nothing.
    	if(canvasDelegateChanged){
    		setCanvasDelegate(m_nativeRenderer, m_canvasDelegate.getNative());
    	}
    }
    
    public void setView(View view){
        m_view = view;
    }
    
    public void setInputFieldRenderer(InputFieldRenderer inputFieldRenderer){
        m_inputFieldRenderer = inputFieldRenderer;
    }

    /**
     * Makes an ARGB_8888 bitmap of width by height and wraps it in a Canvas with its own Paint;
     * the delegate's native handle serves both as the table key and as the tile's id.
     */
    public long createAndroidTileCanvasDelegate(int width, int height) {
        AndroidTileRenderContext tileRenderContext = new AndroidTileRenderContext();
        tileRenderContext.bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        tileRenderContext.canvasDelegate = new AndroidCanvasDelegate(new Canvas(tileRenderContext.bitmap),
                                                                     new Paint(),
                                                                     m_colorMap,
                                                                     m_closedCancellationState);
        m_androidTileRenderContexts.put(tileRenderContext.canvasDelegate.getNative(), tileRenderContext);
        
        return tileRenderContext.canvasDelegate.getNative();
    }

    /**
     * An unknown handle is logged and ignored. Otherwise the native delegate is freed and the
     * entry is removed, so later draws with that handle only log an error.
     */
    public void releaseAndroidTileCanvasDelegate(long androidTileCanvasDelegate) {
        AndroidTileRenderContext context = m_androidTileRenderContexts.get(androidTileCanvasDelegate);
        
        if (context == null) {
            Log.e(TAG, "releaseAndroidTileCanvasDelegate: Failed to retrieve render context for tile canvas delegate with address: " + Long.valueOf(androidTileCanvasDelegate).toString());
            return;
        }
        context.canvasDelegate.deleteNative();
        m_androidTileRenderContexts.remove(androidTileCanvasDelegate);
    }

    public void drawAndroidTile(long androidTileCanvasDelegate, int x, int y, int width, int height) {
        AndroidTileRenderContext context = m_androidTileRenderContexts.get(androidTileCanvasDelegate);
        
        if (context == null) {
            Log.e(TAG, "drawAndroidTile: Failed to retrieve render context for tile canvas delegate with address: " + Long.valueOf(androidTileCanvasDelegate).toString());
            return;
        }
        
        // The null source rect scales the whole tile bitmap into the destination: for x = 10, y =
        // 20 and width = height = 256, the destination is Rect(10, 20, 266, 276).
        m_canvasDelegate.getCanvas().drawBitmap(context.bitmap, null, new Rect(x, y, width + x, height + y), m_resourcePaint);
    }

    /**
     * Forwards the box to the input field renderer; when none is set, only a debug line is logged.
     */
    private void drawInputBox(String id, String hint, boolean isMultiline, Rect rect) {
        if (LOG_DEBUG) {
            Log.d(TAG, "drawInputBox id=" + id + ", hint=" + hint + ", isMultiline=" + isMultiline + ", rect=" + rect);
        }

        if(m_inputFieldRenderer != null){
            m_inputFieldRenderer.addInputField(rect, id, hint, isMultiline);
        } else {
            Log.d(TAG, "drawInputBox has no renderer");
        }
    }
}
