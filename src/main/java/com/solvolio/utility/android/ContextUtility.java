/*
 * Static helpers that find the Activity behind a possibly wrapped Context and read one color,
 * dimension or drawable attribute from a context's theme, releasing the TypedArray before
 * returning.
 */
package com.solvolio.utility.android;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

/**
 * Android Context static utilities.
 */
public final class ContextUtility
{
    /**
     * Retrieves Activity from the given context.
     */
    public static Activity getActivity(Context context)
    {
         // A null context yields null rather than throwing; every other input either resolves to
         // an Activity or throws.
         if (context == null) return null;
         Context tmpContext = context;
         for (;;)
         {
             if (tmpContext instanceof Activity) return (Activity)tmpContext;

             // The unwrap chain ends at a context that is neither an Activity nor a wrapper, and
             // that case throws instead of returning null; the message names the caller's original
             // context, not the unwrapped one.
             if (!(tmpContext instanceof ContextWrapper))
             {
                 throw new IllegalStateException("Unsupported context: " + context);
             }
             tmpContext = ((ContextWrapper)tmpContext).getBaseContext();
         }
    }

    public static int obtainStyledColorAttribute(Context themedContext, int attr)
    {
        TypedArray arr = themedContext.obtainStyledAttributes(new int[] {attr});
        int result = arr.getColor(0, Color.RED); // The default only happens if the theme doesn't contain the attribute.
        // The value is read out before recycling, because the array must not be used after it is
        // returned to the pool.
        arr.recycle();
        return result;
    }

    public static int obtainStyledIntegerDimension(Context themedContext, int attr)
    {
        TypedArray arr = themedContext.obtainStyledAttributes(new int[] {attr});
        // getDimension gives pixels as a float and the cast truncates toward zero, so 12.7px
        // becomes 12; a missing attribute gives 0.
        int result = (int)arr.getDimension(0, 0);
        arr.recycle();
        return result;
    }

    public static Drawable obtainStyledDrawable(Context themedContext, int attr)
    {
        TypedArray arr = themedContext.obtainStyledAttributes(new int[] {attr});
        // TypedArray.getDrawable returns null when the theme does not define the attribute, so
        // callers must handle null.
        Drawable result = arr.getDrawable(0);
        arr.recycle();
        return result;
    }

    // Private constructor to prevent instantiation.
    private ContextUtility() {}
}
