package com.solvolio.utility.android;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;

public class EditorActionUtility
{
    /**
     * Handles the hardware enter key, and the "Enter" (IME_ACTION_DONE) event on edit text soft keyboards.
     * fn is called when the Enter key was pressed. If the event is handled, this method returns true.
     */
    public static boolean handleEnterKey(int actionId, KeyEvent event, Runnable fn)
    {
        // Handles both a soft-keyboard Done action and a hardware Enter, which arrives as IME_NULL
        // with a key event.
        boolean actionIsDone = actionId == EditorInfo.IME_ACTION_DONE;
        // The event is dereferenced only for IME_NULL, where a key event is expected; other action
        // ids never touch it.
        boolean eventIsEnterKey = actionId == EditorInfo.IME_NULL && 
                                  !event.isCanceled() &&
                                  event.getKeyCode() == KeyEvent.KEYCODE_ENTER;

        if (!actionIsDone && !eventIsEnterKey) return false;

        // Consume the Enter key so no new line is entered.
        if (eventIsEnterKey)
        {
            // Prevent multiple new lines from being entered.
            if (event.getAction() != KeyEvent.ACTION_UP) return true;
        }

        fn.run();

        return true;
    }
}
