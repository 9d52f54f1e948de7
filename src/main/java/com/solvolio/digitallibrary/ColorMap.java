/*
 * Holds the three colors a native call produces for a display color scheme: background at index 0,
 * text at 1 and red-letter text at 2. Instances come only from createColorMap, which returns null
 * when the native call reports failure. adjustBrightness is a standalone helper that uses no
 * instance state.
 */
package com.solvolio.digitallibrary;

import android.graphics.Color;

import com.solvolio.utility.UsedByNative;

@UsedByNative
public final class ColorMap {

    private static final int COLOR_MAP_BACKGROUND = 0;

    private static final int COLOR_MAP_TEXT = 1;

    private static final int COLOR_MAP_RED_LETTER_TEXT = 2;

    /**
     * The three-slot array is filled in place by the native call; callers must handle the null
     * result.
     */
    public static ColorMap createColorMap(ResourceDisplaySettings.ColorScheme colorScheme) {
        final int[] colorMap = new int[3];
        if (ColorMap.createColorMapNative(colorScheme.toConstant(), colorMap)) {
            return new ColorMap(colorScheme, colorMap);
        } else {
            return null;
        }
    }

    public int getBackgroundColor() {
        return m_colorMap[COLOR_MAP_BACKGROUND];
    }

    public int getRedLetterTextColor() {
        return m_colorMap[COLOR_MAP_RED_LETTER_TEXT];
    }

    public int getTextColor() {
        return m_colorMap[COLOR_MAP_TEXT];
    }

    ResourceDisplaySettings.ColorScheme getColorScheme() {
        return m_colorScheme;
    }

    public static int adjustBrightness(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Moves the HSV value halfway toward 1 with hue and saturation unchanged: a value of 0.4
        // becomes 0.4 + 0.3 = 0.7, and 1.0 stays at 1.0; the original alpha is kept.
        hsv[2] = Math.min(1.0f, hsv[2] + ((1.0f - hsv[2]) / 2));
        return Color.HSVToColor(Color.alpha(color), hsv);
    }

    @SuppressWarnings("unused")
    private static native boolean createColorMapNative(int colorScheme, int[] colorMap);

    private final ResourceDisplaySettings.ColorScheme m_colorScheme;

    private final int[] m_colorMap;

    private ColorMap(ResourceDisplaySettings.ColorScheme colorScheme, int[] colorMap) {
        m_colorScheme = colorScheme;
        m_colorMap = colorMap;
    }
}
