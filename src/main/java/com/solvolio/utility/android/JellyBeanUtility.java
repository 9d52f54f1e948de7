package com.solvolio.utility.android;

import android.annotation.TargetApi;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Wrapper for features that are only supported in Jelly Bean (API level 16) and later.
 */
@TargetApi(16)
public final class JellyBeanUtility
{
	private JellyBeanUtility()
	{
	}

	/**
	 * Sets the background.
	 */
	public static void setBackground(View view, Drawable background)
	{
		// View.setBackground exists only from API level 16, so callers must check the level first.
		view.setBackground(background);
	}
}
