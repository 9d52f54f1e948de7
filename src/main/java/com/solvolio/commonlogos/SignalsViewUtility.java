package com.solvolio.commonlogos;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

/**
 * Builds signal backgrounds tinted by the theme's backgroundColor attribute.
 */
public final class SignalsViewUtility
{
    /**
     * Creates a themed background for signal views.
     * 
     * @param _context The context to access the theme and resources.
     * @param _drawableId Resource id of the base drawable to use for tinting.
     * 
     */
    public static Drawable createThemedBackground(Context _context, int _drawableId)
    {
        final int[] attrs = new int[]{ R.attr.backgroundColor };

        TypedArray array = _context.obtainStyledAttributes(attrs);

        // Red is the fallback when the theme lacks backgroundColor.
        int backColor = array.getColor(0, 0xFFFF0000);

        array.recycle();

        Resources resources = _context.getResources();
        // The drawable may be shared with other users of the same resource, so it is mutated
        // before the color filter is set.
        Drawable background = resources.getDrawable(_drawableId).mutate();
        background.setColorFilter(backColor, PorterDuff.Mode.MULTIPLY);

        return background;
    }

}
