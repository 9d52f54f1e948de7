package com.solvolio.workspace

import android.os.Handler
import android.os.Looper

import com.solvolio.navigation.ScreenNavigator

internal class WorkspaceEditorResultHandler(private val fragment: WorkspaceEditorFragment) : (Any) -> Unit {

    override fun invoke(result: Any) {

        // Go back first; the navigator may be absent, in which case only the delayed navigation
        // happens.
        val navigator = ScreenNavigator.get(fragment.context)
        navigator?.goBack()
        // Throws ClassCastException if the result is not a String.
        val settings = result as String

        // Navigate to the worksheet after a short delay, once going back has been handled.
        val handler = Handler(Looper.getMainLooper())
        // The 600 ms delay is on the main looper, so navigateToWorksheet runs on the UI thread
        // after back navigation.
        handler.postDelayed(
            {
                fragment.navigateToWorksheet(settings)
            },
            600)
    }
}
