/*
 * Wraps a native graphic factory built around an image loader, and keeps a cache of note indicator
 * bitmaps whose size and background come from the settings model. loadBitmapFromLogosImageUri
 * turns a logos-image note URI into a bitmap from that cache. resetCache replaces the cache with
 * one built from the settings read at the moment it is called; the constructor calls it once.
 */
package com.solvolio.digitallibrary;

import android.graphics.Color;
import android.net.Uri;

import com.solvolio.commonlogos.LogosServices;
import com.solvolio.commonlogos.SettingsModel;
import com.solvolio.documents.contracts.notes.NoteIndicatorBitmapCache;
import com.solvolio.documents.contracts.notes.NoteIndicatorKind;
import com.solvolio.utility.FontUtility;
import com.solvolio.utility.UsedByNative;
import com.solvolio.utility.android.ApplicationUtility;
import com.solvolio.utility.android.LengthUtility;

@UsedByNative
public final class AndroidGraphicFactory {

    private long m_nativeGraphicFactory;

    private native void nativeFree(long nativeGraphicFactory);

    private native long nativeInit(@SuppressWarnings("rawtypes") ImageLoader remoteImageLoader);

    private static native void nativeClassInit();
    
    /**
     * resetCache replaces this cache rather than clearing it, so bitmaps from the old cache aren't
     * reused.
     */
    private NoteIndicatorBitmapCache m_noteIndicatorBitmapCache;
    
    private final String c_logosImageUriScheme = "logos-image";
    private final String c_logosImageUriNotePrefix = "logos-image://note/";

    static {
        nativeClassInit();
    }

    public AndroidGraphicFactory(@SuppressWarnings("rawtypes") ImageLoader remoteImageLoader) {
        m_nativeGraphicFactory = nativeInit(remoteImageLoader);
        
        resetCache();
    }
    
    public void resetCache()
    {
    	SettingsModel settingsModel = LogosServices.getSettingsModel(ApplicationUtility.getApplicationContext());
    	// The pixel size is the text scale times the default points-to-pixels value for the device
    	// density times 0.67, then rounded: scale 1.0 and 20 pixels give 13.4, rounded to 13.
    	float fontSizeInPixels = settingsModel.getTextScale()* FontUtility.defaultPointsToPixels(LengthUtility.getDeviceDensityDpi())* 0.67F;
    	int backgroundColor = settingsModel.getColorMap().getBackgroundColor();
    	m_noteIndicatorBitmapCache = new NoteIndicatorBitmapCache(backgroundColor, Math.round(fontSizeInPixels));
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            nativeFree(m_nativeGraphicFactory);
        } finally {
            super.finalize();
        }
    }
    
    /**
     * Accepts only URIs with the logos-image scheme that begin with the note prefix, and throws
     * IllegalArgumentException when either check fails.
     */
    private LogosBitmap loadBitmapFromLogosImageUri(String imageUri)
    {
        LogosBitmap result = null;
        Uri uri = Uri.parse(imageUri);
        
        if (!this.c_logosImageUriScheme.equals(uri.getScheme())) {
            throw new IllegalArgumentException("Given URI does not use the '" + this.c_logosImageUriScheme + "' scheme.");
        }
        
        final String noteImageUriWithoutQuery = this.c_logosImageUriNotePrefix;
        if (!imageUri.startsWith(noteImageUriWithoutQuery)) {
            throw new IllegalArgumentException("Only URIs of the form '" + this.c_logosImageUriNotePrefix + "' are currently supported.");
        }
        
        // The URI is of the form 'logos-image://note/?kind=<kindExpression>&color=<colorExpression>', so we need to:
        //  1. Read the values of the kind and color query parameters.
        //  2. Parse the kindExpression into a NoteIndicatorKind and the colorExpression into an int.
        String kindExpression = uri.getQueryParameter("kind");
        String colorExpression = uri.getQueryParameter("color");
        // The kind must match a NoteIndicatorKind constant name exactly, or valueOf throws. The
        // color goes through Color.parseColor, which takes forms such as #RRGGBB and throws on
        // text it can't parse.
        NoteIndicatorKind noteKind = NoteIndicatorKind.valueOf(NoteIndicatorKind.class, kindExpression);
        int noteColor = Color.parseColor(colorExpression);
        // A given kind and color come from the cache that resetCache built most recently.
        result = m_noteIndicatorBitmapCache.getBitmap(noteKind, noteColor);
        return result;
    }

    public long getNative()
    { return m_nativeGraphicFactory; }
}
