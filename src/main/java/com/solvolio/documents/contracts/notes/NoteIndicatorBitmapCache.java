/*
 * Builds note indicator bitmaps on demand and keeps them in a map. Each bitmap is keyed by
 * indicator kind and colour, and all of them share one background colour and size. getBitmap is
 * synchronized, so concurrent callers see one map, and a given kind and colour are reused until
 * that bitmap is recycled.
 */
package com.solvolio.documents.contracts.notes;

import android.graphics.Bitmap;

import com.google.common.collect.Maps;
import com.solvolio.digitallibrary.LogosBitmap;

import java.util.Map;

public final class NoteIndicatorBitmapCache {
    private final int m_size;
    private final int m_backgroundColor;
    private final Map<String, LogosBitmap> m_bitmapCache = Maps.newHashMap();

    public NoteIndicatorBitmapCache(int backgroundColor, int size) {
        m_backgroundColor = backgroundColor;
        m_size = size;
    }
    
    public synchronized LogosBitmap getBitmap(NoteIndicatorKind kind, int color) {
        String bitmapName = getBitmapName(kind, color);

        LogosBitmap logosBitmap = m_bitmapCache.get(bitmapName);
        // A cached bitmap that has been recycled can no longer be drawn, so it is rebuilt and its
        // map entry is overwritten under the same name.
        if (logosBitmap == null || logosBitmap.isRecycled()) {
            Bitmap bitmap = kind.createBitmap(m_backgroundColor, color, m_size);
            logosBitmap = new LogosBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), bitmapName);
            
            m_bitmapCache.put(bitmapName, logosBitmap);
        }
        
        return logosBitmap;
    }

    
    /**
     * Combines the kind's numeric value with the signed ARGB int; a kind with value 2 and colour
     * 0xFF00FF00 gives "NoteIndicator2:-16711936".
     */
    private static String getBitmapName(NoteIndicatorKind indicatorKind, int colorArgb) {
        return "NoteIndicator" + indicatorKind.getValue() + ":" + colorArgb;
    }
    
    public int getBackgroundColor() {
        return m_backgroundColor;
    }
    
    public int getSize() {
        return m_size;
    }
}
