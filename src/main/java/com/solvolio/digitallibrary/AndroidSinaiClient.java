/*
 * Assembles the native client from four Java components: font provider, renderer, graphic factory
 * and text measurer. Each component owns its own native object, and their handles go to
 * nativeInit, after which the library is initialized.
 */
package com.solvolio.digitallibrary;

import com.solvolio.utility.UsedByNative;

@UsedByNative
public final class AndroidSinaiClient {

    private static final String TAG = "AndroidSinaiClient";
    private static final boolean LOG_DEBUG = false;

    private AndroidFontProvider m_fontProvider;
    private AndroidGraphicFactory m_graphicFactory;
    private AndroidRenderer m_renderer;
    private AndroidTextMeasurer m_textMeasurer;

    private long m_nativePointer;

    private native void nativeFree(long nativePointer);

    private native long nativeInit(long fontProvider, long graphicFactory, long renderer, long textMeasurer);

    public AndroidSinaiClient(float xDpi, float yDpi, ColorMap colorMap, @SuppressWarnings("rawtypes") ImageLoader imageLoader) {
        // The font provider is created first because the text measurer is built from its native
        // handle.
        m_fontProvider = new AndroidFontProvider(yDpi);
        m_renderer = new AndroidRenderer(xDpi, yDpi, colorMap);
        m_graphicFactory = new AndroidGraphicFactory(imageLoader);
        m_textMeasurer = new AndroidTextMeasurer(m_fontProvider);
        // Only the four handles go to native code. The Java objects stay referenced in fields, so
        // their finalizers cannot free those handles while this client is reachable.
        m_nativePointer = nativeInit(m_fontProvider.getNative(),
                                     m_graphicFactory.getNative(),
                                     m_renderer.getNative(),
                                     m_textMeasurer.getNative());
        
        // Runs on every construction, once the native client exists.
        LogosCoreJniLibrary.getInstance().initializeLogosLibrary();
    }

    /**
     * Frees only the client's own native object; the font provider, graphic factory and text
     * measurer free theirs in their own finalizers.
     */
    @Override
    protected void finalize() throws Throwable {
        try {
            nativeFree(m_nativePointer);
        } finally {
            super.finalize();
        }
    }


    public long getNative() {
        return m_nativePointer;
    }

    public AndroidRenderer getRenderer() {
        return m_renderer;
    }
}
