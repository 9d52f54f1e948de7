/*
 * Hands a loaded session list to the presenter on the Main dispatcher, where pushSessionsToView
 * shows it and then hides the progress bar.
 */
package com.solvolio.commonlogos.readingplan.presenter

import com.solvolio.documents.contracts.readingplan.SessionInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * A null list launches nothing and returns null, so the progress bar stays as it was. Otherwise
 * the returned Job runs the update on Main.
 */
internal fun CoroutineScope.launchSessionsViewUpdate(
    sessions: List<SessionInfo>?,
    presenter: NewReadingPlanPresenter
) = sessions?.let {
    // If the Job is cancelled before it runs, pushSessionsToView is never called, so the progress
    // bar stays visible.
    launch(Dispatchers.Main) {
        presenter.pushSessionsToView(it)
    }
}
