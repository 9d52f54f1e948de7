/*
 * Reads and writes the system clipboard through the application context from ApplicationUtility,
 * which must be initialized first. Text is stored as a plain-text clip with a null label.
 */
package com.solvolio.utility.android;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public final class ClipboardUtility {
    public static boolean hasPrimaryClip() {
        Context context = ApplicationUtility.getApplicationContext();
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        return clipboard.hasPrimaryClip();
    }

    public static boolean setPrimaryClip(CharSequence text) {
        Context context = ApplicationUtility.getApplicationContext();
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData data = ClipData.newPlainText(null, text);
        try {
            clipboard.setPrimaryClip(data);
        } catch (NullPointerException npe) {
            return false;
        }
        return true;
    }

    private ClipboardUtility() {
    }
}
