/*
 * Wraps a native text measurer built from a font provider's native handle, exposes the handle
 * through getNative, and frees it when the object is finalized.
 */
package com.solvolio.digitallibrary;

import com.solvolio.utility.UsedByNative;

@UsedByNative
public final class AndroidTextMeasurer {

    private native void nativeFree(long nativeTextMeasurer);

    private native long nativeInit(long nativeFontProvider);

    private long m_nativeTextMeasurer;

    /**
     * Takes the provider's native handle, not the Java object, so this measurer keeps no Java
     * reference to the provider.
     */
    public AndroidTextMeasurer(AndroidFontProvider fontProvider) {
        m_nativeTextMeasurer = nativeInit(fontProvider.getNative());
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            nativeFree(m_nativeTextMeasurer);
        } finally {
            super.finalize();
        }
    }

    public long getNative()
    { return m_nativeTextMeasurer; }
}
