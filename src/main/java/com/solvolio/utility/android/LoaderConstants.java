/*
 * Hands out loader ids counting up from 100, a new one per call.
 */
package com.solvolio.utility.android;

public final class LoaderConstants
{
	private LoaderConstants()
	{
	}

	public static int getUniqueLoaderId()
	{
		return s_currentLoaderId++;
	}

	private static int s_currentLoaderId = 100;
}
