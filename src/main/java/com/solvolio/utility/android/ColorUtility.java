/*
 * Computes a colour's perceived brightness from its red, green and blue channels.
 */
package com.solvolio.utility.android;

import android.graphics.Color;

/**
 * Helpers for ARGB colours.
 */
public final class ColorUtility {

    /**
     * The luma (Rec. 601) of the colour, from 0 (black) to 1 (white); alpha is ignored.
     */
    public static double luma(int color) {
        // The weights sum to 1, so white gives 1.0 and pure red gives 0.299.
        return (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255.0;
    }

    private ColorUtility() {
    }
}
