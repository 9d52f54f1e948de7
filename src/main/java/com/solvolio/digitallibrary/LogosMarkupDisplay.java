/*
 * Wraps a native markup renderer behind a long handle, created in the constructor from a Sinai
 * client built at the device density and the settings' color map and text scale. Each public
 * method except close and isMeasureSupported first checks that the handle is non-zero, so calls
 * after close fail with IllegalStateException. It then forwards to the matching native method with
 * that handle. Drawing first hands the canvas to the client's renderer, then runs the native draw.
 */
package com.solvolio.digitallibrary;

import android.graphics.Canvas;

import com.google.common.base.Preconditions;
import com.solvolio.digitallibrary.visualmarkup.ResourceMarkup;
import com.solvolio.utility.UsedByNative;
import com.solvolio.utility.WorkState;
import com.solvolio.utility.android.LengthUtility;

import java.io.Closeable;

@UsedByNative
public final class LogosMarkupDisplay implements LogosDisplay, Closeable {

    /**
     * Zero means the native component is absent or already freed.
     */
    private long m_nativePointer;

    private AndroidSinaiClient m_sinaiClient;

    public LogosMarkupDisplay(ResourceDisplaySettings i_displaySettings) {
        int densityDpi = LengthUtility.getDeviceDensityDpi();

        // The device density is passed for both the horizontal and vertical density.
        m_sinaiClient = new AndroidSinaiClient(densityDpi, densityDpi, i_displaySettings.getColorMap(), null);
        // A zero client handle counts as failure and is reported as NullPointerException rather
        // than returned.
        if (m_sinaiClient.getNative() == 0)
            throw new NullPointerException("Failed to create Sinai client for markup display!");

        m_nativePointer = nativeInit(m_sinaiClient.getNative(), i_displaySettings.getTextScale());
        if (m_nativePointer == 0)
            throw new NullPointerException("Failed to initialize native component of markup display!");
    }

    @Override
    public boolean isMeasureSupported() {
        return true;
    }

    @Override
    public void close() {
        if (m_nativePointer != 0)
            nativeFree(m_nativePointer);

        // Reset to zero so a repeated close skips nativeFree and later calls fail the state check.
        m_nativePointer = 0;
    }

    @Override
    public boolean isInitialized() {
        Preconditions.checkState(m_nativePointer != 0);
        return nativeIsInitialized(m_nativePointer);
    }

    @Override
    public boolean setDisplaySize(int i_widthPx, int i_heightPx) {
        Preconditions.checkState(m_nativePointer != 0);
        return nativeSetDisplaySize(m_nativePointer, i_widthPx, i_heightPx);
    }

    public boolean setText(String i_text, ResourceMarkup i_resourceMarkup) {
        Preconditions.checkState(m_nativePointer != 0);
        return nativeSetText(m_nativePointer, i_text, i_resourceMarkup);
    }

    public void draw(Canvas i_canvas) {
        Preconditions.checkState(m_nativePointer != 0);
        // The native draw was initialized with this client's handle, so the canvas is set on its
        // renderer first.
        m_sinaiClient.getRenderer().setCanvas(i_canvas, WorkState.NONE);
        nativeDraw(m_nativePointer);
    }

    @Override
    public void measureText(int i_maxWidthPx, int[] o_measurementsPx) {
        Preconditions.checkState(m_nativePointer != 0);
        // Results are written into the caller's o_measurementsPx array instead of returned.
        nativeMeasureText(m_nativePointer, i_maxWidthPx, o_measurementsPx);
    }

    private native long nativeInit(long i_sinaiClient, float i_textScale);

    private native boolean nativeIsInitialized(long i_nativePointer);

    private native boolean nativeSetDisplaySize(long i_nativePointer, int i_widthPx, int i_heightPx);

    private native boolean nativeSetText(long i_nativePointer, String i_text, ResourceMarkup i_resourceMarkup);

    private native void nativeDraw(long i_nativePointer);

    private native void nativeMeasureText(long i_nativePointer, int i_maxWidthPx, int[] o_measurementsPx);

    private native void nativeFree(long i_nativePointer);
}
