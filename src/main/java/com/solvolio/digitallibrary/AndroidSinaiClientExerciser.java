/*
 * Drives a native exerciser built over a client's native handle. Callers set the display size and
 * scroll positions, call render, and read the view size back into an array. Both ScrollbarInfo
 * objects start at position 0 and are returned as they are, since nothing in this class updates
 * them after construction.
 */
package com.solvolio.digitallibrary;

import android.util.Log;

public final class AndroidSinaiClientExerciser 
{
    public AndroidSinaiClientExerciser(AndroidSinaiClient sinaiClient) {
        m_nativeExerciser = nativeInit(sinaiClient.getNative());
        
        m_horizontalScrollbarInfo = new ScrollbarInfo();
        m_horizontalScrollbarInfo.setPosition(0);
        m_verticalScrollbarInfo = new ScrollbarInfo();
        m_verticalScrollbarInfo.setPosition(0);
    }

    public void render()
    { render(m_nativeExerciser); }

    public ScrollbarInfo getVerticalScrollbarInfo()
    { return m_verticalScrollbarInfo; }

    public ScrollbarInfo getHorizontalScrollbarInfo()
    { return m_horizontalScrollbarInfo; }

    public void setDisplaySize(int width, int height)
    { 
    	Log.d("AndroidSinaiClientExerciser", "setDisplaySize width=" +width+ ", height="+height);
    	setDisplaySize(m_nativeExerciser, width, height);     	
    }

    /**
     * The int position widens to the float the native call takes, so 1 becomes 1.0f, and the
     * native boolean result is discarded.
     */
    public void setHorizontalScrollPosition(int position)
    { setHorizontalScrollPosition(m_nativeExerciser, position); }

    public void setVerticalScrollPosition(int position)
    { setVerticalScrollPosition(m_nativeExerciser, position); }

    /**
     * The caller supplies the array, and native code writes the dimensions into it.
     */
    public void getViewSize(int[] dimensions)
    { getViewSize(m_nativeExerciser, dimensions); }

    private native long nativeInit(long sinaiClient);

    private native void render(long exerciser);

    private native void setDisplaySize(long exerciser, int displayWidth, int displayHeight);

    private native boolean setHorizontalScrollPosition(long exerciser, float fraction);

    private native boolean setVerticalScrollPosition(long exerciser, float fraction);

    private native void getViewSize(long exerciser, int[] dimensions);

    private long m_nativeExerciser;
    private ScrollbarInfo m_horizontalScrollbarInfo;
    private ScrollbarInfo m_verticalScrollbarInfo;
}
