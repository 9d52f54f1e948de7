/*
 * Carries out drawing calls on an Android Canvas through a native delegate created with the color
 * map's scheme constant. Native code reaches the object through the handle from getNative. Each
 * draw method sets the shared Paint or font, then returns early if the optional cancellation state
 * is cancelled, and otherwise draws to the canvas. The class has no finalizer, so the owner has to
 * call deleteNative to free the native delegate.
 */
package com.solvolio.digitallibrary;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

import com.solvolio.digitallibrary.drawing.CanvasUtility;
import com.solvolio.utility.UsedByNative;
import com.solvolio.utility.WorkState;

@UsedByNative
public final class AndroidCanvasDelegate {

    private native void nativeFree(long nativeDelegate);

    private native long nativeInit(int colorScheme);

    /**
     * Runs once from the static initializer when the class loads, so the Rect class reaches native
     * code before any instance exists.
     */
    private static native void nativeClassInit(@SuppressWarnings("rawtypes") Class rectClass);

    static {
        nativeClassInit(Rect.class);
    }

    /**
     * Debug logging switch; because it is false, each Log.d call below is skipped.
     */
    private static boolean LOG_DEBUG = false;
    private static String TAG = "AndroidCanvasDelegate";

    private final Canvas m_canvas;
    private final Paint m_paint;
    /**
     * Handle to the native delegate; zero after deleteNative.
     */
    private long m_nativeDelegate;
    /**
     * Optional; when it is null, drawing is never skipped for cancellation.
     */
    private final WorkState m_closedCancellationState;

    public AndroidCanvasDelegate(Canvas canvas, Paint paint, ColorMap colorMap, WorkState closedCancellationState) {
        m_canvas = canvas;
        m_paint = paint;
        m_closedCancellationState = closedCancellationState;
        m_nativeDelegate = nativeInit(colorMap.getColorScheme().toConstant());
    }

    public Canvas getCanvas() {
        return m_canvas;
    }

    public long getNative() {
        return m_nativeDelegate;
    }

    /**
     * Zeroing the handle means getNative returns 0 afterwards instead of the freed address.
     */
    public void deleteNative() {
        nativeFree(m_nativeDelegate);
        m_nativeDelegate = 0;
    }

    public void drawRect(int left, int top, int right, int bottom, int fill, double cornerRadius) {
        if (LOG_DEBUG) {
            Log.d(TAG, "drawRect left=" + left + ", top=" + top + ", right=" + right + ", bottom=" + bottom + ", fill=" + fill + ", cornerRadius=" + cornerRadius);
        }

        // The fill color goes onto the shared Paint before the cancellation check, so even a
        // cancelled call leaves this color on the Paint.
        m_paint.setColor(fill);

        if(m_closedCancellationState != null && m_closedCancellationState.isCancelled()){
        	return;
        }
        
        // Any nonzero radius, including a negative one, takes the rounded path with equal x and y
        // radii: 4.0 becomes drawRoundRect with rx = ry = 4f, while 0 uses a plain drawRect.
        if (cornerRadius != 0) {
            m_canvas.drawRoundRect(
                    new RectF(left, top, right, bottom),
                    (float) cornerRadius,
                    (float) cornerRadius,
                    m_paint);
        } else {
            m_canvas.drawRect(left, top, right, bottom, m_paint);
        }
    }

    public void drawLine(float startX, float startY, float stopX, float stopY, int foregroundColor, double thickness) {
        if (LOG_DEBUG) {
            Log.d(TAG, "drawLine startX=" + startX + ", startY=" + startY + ", stopX=" + stopX + ", stopY=" + stopY + ", foregroundColor=" + foregroundColor + ", thickness=" + thickness);
        }

        m_paint.setColor(foregroundColor);
        m_paint.setStrokeWidth((float) thickness);
        
        if(m_closedCancellationState != null && m_closedCancellationState.isCancelled()){
        	return;
        }

        m_canvas.drawLine(startX, startY, stopX, stopY, m_paint);
    }

    public void drawBorder(int left, int top, int right, int bottom, int color, int borderStyle, int lineCount, double pointSize, int lineOptions, double cornerRadius) {
        if (LOG_DEBUG) {
            Log.d(TAG, "drawBorder left=" + left + ", top=" + top + ", right=" + right + ", bottom=" + bottom + ", color=" + color + ", borderStyle=" + borderStyle +
                    ", lineCount=" + lineCount + ", pointSize=" + pointSize + ", lineOptions=" + lineOptions + ", cornerRadius=" + cornerRadius);
        }
        
        if(m_closedCancellationState != null && m_closedCancellationState.isCancelled()){
        	return;
        }

        // The style values are passed unchanged to CanvasUtility, which draws on the canvas
        // without the shared Paint.
        CanvasUtility.drawBorder(m_canvas, left, top, right, bottom, color, borderStyle, lineCount, pointSize, lineOptions, cornerRadius);
    }

    public void drawText(Font androidFont, String text, int x, int y, int color, boolean hasStrokeColor, int strokeColor) {
        if (LOG_DEBUG) {
            Log.d(TAG, "drawText text=" + text + ", x=" + x + ", y=" + y);
        }

        // Color and stroke state live on the Font object, not on the shared Paint, and they are
        // set even when the call is then cancelled.
        androidFont.setColor(color);
        androidFont.setStrokeColor(hasStrokeColor, strokeColor);
        
        if(m_closedCancellationState != null && m_closedCancellationState.isCancelled()){
        	return;
        }
        
        androidFont.scriptExtTextOut(text.toCharArray(), text.length(), x, y, m_canvas);
    }

    public void drawGraphic(LogosBitmap bitmap, int x, int y, Rect size, Rect clip) {
        if (LOG_DEBUG) {
            Log.d(TAG, "drawGraphic bitmap= " + bitmap + ", x=" + x + ", y=" + y + ", size=" + size + ", clip=" + clip);
        }

        // An explicit size wins over the bitmap's own size: size Rect(10, 10, 110, 60) gives width
        // 100 and height 50 whatever the bitmap is. With both null, the size is 0 by 0.
        int width = 0;
        if (size != null) {
            width = size.width();
        } else if(bitmap != null){
            width = bitmap.m_width;
        } else{
        	width = 0;
        }

        int height = 0;
        if (size != null) {
            height = size.height();
        } else if(bitmap != null){
            height = bitmap.m_height;
        }else{
        	height = 0;
        }
        
        if(m_closedCancellationState != null && m_closedCancellationState.isCancelled()){
        	return;
        }

        // A null bitmap draws nothing, although the size has still been worked out.
        if(bitmap != null){
        bitmap.drawBitmap(m_canvas, x, y, width, height);
        }
    }
}
