package com.solvolio.utility.android;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

/**
 * <p>
 * Attaches cheat sheets (toasts shown on long press) to Views, displayed
 * just like {@link Toast#makeText(Context, CharSequence, int)}.
 * </p>
 *
 * <pre>
 * <code>
 * CheatSheet.setup(someView, descriptionString);
 * // OR
 * CheatSheet.setup(someView); // uses view's content description
 * </code>
 * </pre>
 *
 */
public class CheatSheet {

    /**
     * Sets up a new cheat sheet on the view, using the specified text.
     * @param view to map cheat sheet to
     * @param text of the description
     */
    public static void setup(View view, final CharSequence text) {
        view.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View view) {
                return showCheatSheet(view, text);
            }
        });
    }
    
    /**
     * Sets up a new cheat sheet on the view, using the view's content description.
     * @param view to map cheat sheet to
     */
    public static void setup(View view) {
        view.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View view) {
                return showCheatSheet(view, view.getContentDescription());
            }
        });
    }

    /**
     * Returns false for empty text so the long press goes unhandled and no toast is shown.
     */
    private static boolean showCheatSheet(View view, CharSequence text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }

        int[] screenPos = new int[2]; // origin is device display
        Rect displayFrame = new Rect(); // includes decorations (e.g. status bar)
        view.getLocationOnScreen(screenPos);
        view.getWindowVisibleDisplayFrame(displayFrame);

        final Context context = view.getContext();
        final int viewWidth = view.getWidth();
        final int viewHeight = view.getHeight();
        final int viewCenterX = screenPos[0] + viewWidth / 2;
        final int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        // 48 dp turned into pixels; this is the gap kept between the toast and the view.
        final int distanceFromTextToView = (int) (48 * context.getResources().getDisplayMetrics().density);

        Toast cheatSheet = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        // Views closer to the top than that gap get the toast below them, so it stays on screen.
        boolean showBelow = screenPos[1] < distanceFromTextToView;
        if (showBelow) {
            // Show below
            // Offsets are after decorations (e.g. status bar) are factored in
            cheatSheet.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL,
                    viewCenterX - screenWidth / 2,
                    screenPos[1] - displayFrame.top + viewHeight);
        } else {
            // Show above
            // Offsets are after decorations (e.g. status bar) are factored in
            cheatSheet.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL,
                    viewCenterX - screenWidth / 2,
                    screenPos[1] - displayFrame.top
                            - distanceFromTextToView);
        }
        cheatSheet.show();
        return true;
    }

}
