package com.solvolio.commonlogos;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.View;

import com.google.common.base.Strings;
import com.solvolio.commonlogos.signals.Signal;
import com.solvolio.utility.RunnableOfT;
import com.solvolio.utility.android.ApplicationUtility;

/**
 * Abstract base class for models that wrap a signal
 */
public abstract class SignalModel {
    private final Signal m_signal;

    /**
     * Constructs model
     * @param signal Signal to initialize model from
     */
    protected SignalModel(Signal signal) {
        m_signal = signal;
    }

    /**
     * Returns underlying signal
     * @return Underlying signal
     */
    public Signal getSignal() {
        return m_signal;
    }

    /**
     * Title for this signal
     *
     * @return Title
     */
    public abstract String getTitle();

    /**
     * Icon ID for this signal type
     *
     * @return Icon ID
     */
    public abstract int getIconId();

    /**
     * Executes primary action associated with signal
     *
     * @param context                Activity context
     * @param onShowRequiredDialogFn Called with dialog that needs to be attached to activity
     */
    public abstract boolean execute(Activity context,
                                    RunnableOfT<Dialog> onShowRequiredDialogFn);

    /**
     * View associated with signal
     *
     * @param context        Activity context
     * @param isActiveSignal True if this is the active signal
     * @return Signal view, or null if not supported
     */
    public View getView(final Activity context,
                        final boolean isActiveSignal) {
        // Default is no view. Subclasses supply one when supported.
        return null;
    }

    /**
     * Default weight is 1. Subclasses may override it.
     */
    public int getSignalWeight() {
        return 1;
    }

    /**
     * @return True if Share menu option should present for this particular signal.
     */
    public boolean supportsSharing() {
        return false;
    }

    /**
     * @return Intent that has information about what to share
     */
    public ShareIntentBase getShareIntent(final ApplicationActivity activity) {
        // Only meaningful when supportsSharing returns true. By default it returns null.
        return null;
    }

    /**
     * Gets localized resource string
     *
     * @param resId Resource ID of string
     * @return Localized string
     */
    protected String getResourceString(int resId) {
        Context context = ApplicationUtility.getApplicationContext();
        return context.getResources().getString(resId);
    }
    
    /**
     * Gets formatted, localized resource string
     *
     * @param resId Resource ID of string
     * @param args Format arguments to format string with
     * @return Localized, formatted string
     */
    protected String getResourceString(int resId, Object... args) {
        Context context = ApplicationUtility.getApplicationContext();
        // Args are passed through as format arguments for the string resource.
        return context.getResources().getString(resId, args);
    }

    /**
     * Appends line to StringBuilder
     *
     * @param builder StringBuilder to append line to
     * @param line Line to append to StringBuilder
     * @param leaveOneOrMoreBlankLines True if a blank line should separate the line from existing text, otherwise False.
     * @return True if the line was non-empty and appended, otherwise False
     */
    protected static boolean appendLine(SpannableStringBuilder builder, String line, boolean leaveOneOrMoreBlankLines) {
        // Null or empty lines are skipped entirely and add no separator.
        if (!Strings.isNullOrEmpty(line)) {
            // No separator goes before the first line. With blank lines requested, "A" plus "B"
            // gives "A\n\nB"; otherwise it gives "A\nB".
            if (builder.length() != 0) {
                builder.append('\n');

                if (leaveOneOrMoreBlankLines)
                    builder.append('\n');
            }

            builder.append(line);

            return true;
        }

        return false;
    }
}
