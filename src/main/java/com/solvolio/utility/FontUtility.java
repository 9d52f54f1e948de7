package com.solvolio.utility;

import androidx.annotation.Keep;

/**
 * Utility methods for converting font sizes between points, twips, inches and pixels.
 */
@Keep
public final class FontUtility
{
    //
    // Constants

    public static final double DEFAULT_RESOURCE_FONT_POINTS = 12.0;

    /**
     * 72 points make an inch, so at 160 dpi, 12 points give 12 * 160 / 72, about 26.7 pixels.
     */
    private static final float POINTS_PER_INCH = 72;
    private static final float TWIPS_PER_POINT = 20;
    /**
     * 72 * 20 = 1440 twips per inch.
     */
    private static final float TWIPS_PER_INCH = POINTS_PER_INCH * TWIPS_PER_POINT;

    //
    // Static Methods

    /**
     * Converts a default font size ({@link #DEFAULT_RESOURCE_FONT_POINTS}) to pixels. This utility exists to avoid
     * "magic numbers" in the code.
     * 
     * @param deviceDensityDpi DPI of the current display. Available from
     *            {@link android.util.DisplayMetrics#densityDpi}, or
     *            {@link android.content.res.Resources#getConfiguration()} <code>.densityDpi</code>.
     * @return Number of virtual pixels ('app' pixels) with the given DPI for the default font size.
     */
    public static float defaultPointsToPixels(float deviceDensityDpi)
    {
        return pointsToPixels(DEFAULT_RESOURCE_FONT_POINTS, deviceDensityDpi);
    }

    public static float pointsToPixels(
        float points,
        float deviceDensityDpi)
    {
        return points * deviceDensityDpi / POINTS_PER_INCH;
    }

    public static float pointsToPixels(
        double points,
        float deviceDensityDpi)
    {
        // The double overloads narrow to float, so very precise values lose digits.
        return pointsToPixels((float) points, deviceDensityDpi);
    }

    public static float twipsToInches(float twips)
    {
        return twips / TWIPS_PER_INCH;
    }

    public static float twipsToInches(double twips)
    {
        return twipsToInches((float) twips);
    }

    public static float twipsToPixels(float twips, float deviceDensityDpi)
    {
        // At 160 dpi, 1440 twips give one inch, which is 160 pixels.
        return twips * deviceDensityDpi / TWIPS_PER_INCH;
    }

    public static float twipsToPixels(double twips, float deviceDensityDpi)
    {
        return twipsToPixels((float) twips, deviceDensityDpi);
    }

    //
    // Private Constructors

    private FontUtility() {}
}
