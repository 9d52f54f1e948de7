/*
 * Creates a native font provider from the vertical DPI and exposes its handle to native callers
 * through getNative. The finalizer frees it and calls super.finalize even if freeing throws.
 */
package com.solvolio.digitallibrary;

import com.solvolio.utility.UsedByNative;

@UsedByNative
public final class AndroidFontProvider {

    private native void nativeFree(long nativeFontProvider);

    private native long nativeInit(float yDpi);

    private long m_nativeFontProvider;

    public AndroidFontProvider(float yDpi) {
        m_nativeFontProvider = nativeInit(yDpi);
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            nativeFree(m_nativeFontProvider);
        } finally {
            super.finalize();
        }
    }

    public long getNative()
    { return m_nativeFontProvider; }
}
