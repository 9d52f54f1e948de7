/*
 * Shows a loaded session list on the view and then hides the sessions progress bar; it is called
 * on Main by launchSessionsViewUpdate.
 */
package com.solvolio.commonlogos.readingplan.presenter

import com.solvolio.documents.contracts.readingplan.SessionInfo

internal fun NewReadingPlanPresenter.pushSessionsToView(
    sessions: List<SessionInfo>
) {
    // The list is shown before the progress bar is hidden, so the bar never disappears over stale
    // content.
    view.updateSessionsView(sessions)
    view.sessionsProgressBarVisible(false)
}
