package com.solvolio.utility.android;

import android.util.DisplayMetrics;
import android.view.Display;

/**
 * Helper class to handle the conversions between device independent
 * pixels and raw pixels.
 */
public class LengthUtility
{
	/**
	 * This must run before any scaling call, or the defaults are used: density 1 and 160 dpi.
	 */
	public static void init(Display display)
	{
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);

		s_density = metrics.density;
		s_scaledDensity = metrics.scaledDensity;
		s_densityDpi = metrics.densityDpi;
	}

	/**
	 * Retrieves the device pixel density.
	 */
	public static int getDeviceDensityDpi()
	{
		return s_densityDpi;
	}

	/**
	 * Retrieves the device pixel density.
	 */
	public static float getDeviceDensity()
	{
		return s_density;
	}

	/**
	 *   @arg dip - a device independent pixel length.
	 */
	public static int scaleDipToPx(int dip)
	{
		float realPx = dip * s_density;
		return Math.round(realPx);
	}

	/**
	 *   @arg sp - a scaled pixel length.
	 */
	public static int scaleSpToPx(int sp)
	{
		// Example: sp 14 with scaledDensity 1.5 gives 21 px.
		float realPx = sp * s_scaledDensity;
		return Math.round(realPx);
	}

	/**
	 *   @arg px - a pixel length.
	 */
	public static int scalePxToSp(int px)
	{
		// Before init, s_scaledDensity is 0, so this division gives infinity and Math.round yields
		// Integer.MAX_VALUE.
		float realSp = px / s_scaledDensity;
		return Math.round(realSp);
	}

	public static float getMinimumPinchDistance()
	{
		return s_minimumPinchDistance;
	}

	static private float s_density = 1;
	static private int s_densityDpi = 160;  // default if nothing is found.
	static private float s_scaledDensity;
	static private float s_minimumPinchDistance = 10;
}
