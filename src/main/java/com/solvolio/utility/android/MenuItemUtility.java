/*
 * Loads a drawable resource and tints it white for use as a menu icon.
 */
package com.solvolio.utility.android;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;

/**
 * Utility class for better icon control.
 */
public class MenuItemUtility
{
	public static Drawable getMenuDrawable(Context context, int resourceId)
	{
		Drawable drawable = context.getResources().getDrawable(resourceId);
		// Mutating gives this drawable its own state, so the white filter does not tint other uses
		// of the same resource.
		drawable.mutate();
		drawable.setColorFilter(
			new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN));
		return drawable;
	}
}
