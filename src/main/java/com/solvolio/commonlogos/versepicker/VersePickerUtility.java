package com.solvolio.commonlogos.versepicker;

import android.content.Context;

import androidx.annotation.Keep;

import com.solvolio.navigation.ScreenNavigator;
import com.solvolio.utility.RunnableOfT;

@Keep
public final class VersePickerUtility {
    /**
     * Shows the Verse Picker and waits for its return result. The specified resource id is preselected.
     *
     * @param context The context.
     * @param preselectResourceId The id of the resource to be preselected.
     * @param runnable The callback for the result.
     */
    public static void showVersePickerForResult(Context context, boolean shouldShowAnchorContent, String preselectResourceId, RunnableOfT<Object> runnable)
    {
        // The third argument is passed as an empty string, so only the anchor flag and the
        // preselected resource id vary between callers.
        VersePickerScreen screen = new VersePickerScreen(shouldShowAnchorContent, preselectResourceId, "");

        // The picker is kept out of navigation history and the callback receives whatever result
        // it returns.
        ScreenNavigator.get(context).buildNavigation(screen)
                .excludeFromHistory()
                .forResult(runnable)
                .go();
    }
}
