/*
 * Small view helpers. They show or hide the soft keyboard through the input method service, give
 * an empty context-menu listener, and dim image or text views when they are disabled.
 */
package com.solvolio.utility.android;

import android.content.Context;
import android.view.ContextMenu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

public final class ViewUtility {

    /**
     * Adds no items to the menu it is given.
     */
    public static final View.OnCreateContextMenuListener EMPTY_CONTEXT_MENU_LISTENER = new View.OnCreateContextMenuListener() {
        @Override
        public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        }
    };

    /**
     * The result is false when no input method manager is available or when the request is not
     * accepted; the view usually needs focus for the keyboard to appear.
     */
    public static boolean showIme(View view) {
        final InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        final boolean result = imm != null
                && imm.showSoftInput(view, 0);

        return result;
    }

    public static boolean hideIme(View view) {
        final InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        // This needs the view's window token, so the view should be attached to a window.
        return imm != null &&
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void setEnabledWithOpacity(View view, boolean enabled) {
        view.setEnabled(enabled);
        ViewUtility.setEnabledOpacity(view, enabled);
    }

    public static void setEnabledOpacity(View view, boolean enabled) {
        // Disabled views are drawn at 77 of 255 alpha, about 30 percent opacity. Views that are
        // neither images nor text change only their enabled state.
        if (view instanceof ImageView) {
            ((ImageView)view).setAlpha(enabled ? 255 : 77);
        } else if (view instanceof TextView) {
            ((TextView)view).setTextColor(((TextView)view).getTextColors().withAlpha(enabled ? 255 : 77));
        }
    }
}
