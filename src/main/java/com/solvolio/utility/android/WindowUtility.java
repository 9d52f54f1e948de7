/*
 * Uses the input method service and window flags to show or hide the soft keyboard, keep the
 * screen awake, and lay content out behind the system bars with the bars shown or hidden. The
 * system-bar methods prefer the decor view's visibility flags and fall back to window layout
 * flags. Each call replaces the whole visibility flag set, so showSystemUI undoes hideSystemUI by
 * leaving out the two hiding flags. Only some methods ignore a null argument.
 */
package com.solvolio.utility.android;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

/**
 * Provides services for manipulating and interrogating Android UI windows.
 */
public class WindowUtility
{
    /**
     * Shows the soft keyboard for the view using the context.
     */
    public static void showSoftKeyboard(Context context, View view)
    {
        if (context == null || view == null)
        {
            return;
        }

        InputMethodManager inputMethodManager = (InputMethodManager)
                context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT marks the request as not explicitly made by the user.
        inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Hides the soft keyboard for the specified window.
     */
    public static void hideSoftKeyboard( Context context, Window window )
    {
        // Neither argument is checked for null here, unlike in showSoftKeyboard.
        InputMethodManager inputMethodManager = (InputMethodManager)
                context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden through the decor view's window token, which covers any focused
        // view in that window; flags of 0 add no hide conditions.
        inputMethodManager.hideSoftInputFromWindow(
                window.getDecorView().getWindowToken(), 0);
    }

    /**
     * Sets the specified window to full-screen.
     */
    public static void setFullScreen(Window window)
    {
        if (window == null)
        {
            return;
        }

        View decorView = window.getDecorView();
        if (decorView != null)
        {
            // Lay out the content behind the system bars.
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        } else {
            WindowManager.LayoutParams lp = window.getAttributes();
            // When there is no decor view, the same behind-the-bars layout is requested through
            // window flags instead.
            lp.flags |= android.view.WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
            lp.flags |= android.view.WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
            window.setAttributes(lp);
        }
    }

    /**
     * Prevents the screen from turning off.
     */
    public static void setKeepScreenOn(Window window)
    {
        // Read-modify-write keeps the window's other flags; window must not be null.
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        window.setAttributes(lp);
    }

    /**
     * Allows the screen to turn off when idle.
     */
    public static void setAllowScreenOff(Window window)
    {
        int flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        // Clears only the keep-on flag that setKeepScreenOn sets and leaves the other window flags
        // intact.
        window.clearFlags(flags);
    }

    /**
     * Shows navigation bars and status bar
     */
    public static void showSystemUI(Window window)
    {
        if (window == null)
        {
            return;
        }

        View decorView = window.getDecorView();
        if (decorView != null)
        {
            // Keeps the layout flags used by hideSystemUI so content does not shift, but omits the
            // hiding flags so both bars reappear.
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        } else {
            WindowManager.LayoutParams lp = window.getAttributes();
            // The fallback clears only the fullscreen flag that hideSystemUI's fallback sets.
            lp.flags &= ~android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN;
            window.setAttributes(lp);
        }
    }

    /**
     * Hides navigation bars and status bar from the specified window.
     */
    public static void hideSystemUI(Window window)
    {
        if (window == null)
        {
            return;
        }

        View decorView = window.getDecorView();
        if (decorView != null)
        {
            // FULLSCREEN hides the status bar and HIDE_NAVIGATION hides the navigation bar, while
            // LAYOUT_STABLE keeps content placed as if the bars were still there.
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.flags |= android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN;
            window.setAttributes(lp);
        }
    }
}
