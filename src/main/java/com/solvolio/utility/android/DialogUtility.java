/*
 * Builds spinner progress dialogs for work in progress and supplies a shared listener that cancels
 * a dialog from one of its buttons.
 */
package com.solvolio.utility.android;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Helpers for dialogs.
 */
public final class DialogUtility {

    /**
     * A button listener that cancels the dialog.
     */
    public static final DialogInterface.OnClickListener CANCEL_CLICK_LISTENER = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Unlike dismiss alone, cancel also runs the dialog's cancel listener.
            dialog.cancel();
        }
    };

    /**
     * An indeterminate progress dialog that cannot be cancelled; the caller sets the message and
     * shows it.
     */
    public static ProgressDialog createWorkingDialog(Context context) {
        return createWorkingDialog(context, false);
    }

    public static ProgressDialog createWorkingDialog(Context context, boolean cancelable) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setIndeterminate(true);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setCancelable(cancelable);
        // Set even when cancelable, so a tap outside never closes the dialog; only the back key
        // can, and only when cancelable is true.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    private DialogUtility() {
    }
}
