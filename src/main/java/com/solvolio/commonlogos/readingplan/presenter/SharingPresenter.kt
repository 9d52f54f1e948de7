/*
 * Fetches joined groups off the main thread, keeps those that allow sharing a reading plan, sorts
 * them pinned first, and passes them to the view on the main dispatcher. The progress bar shown at
 * the start is hidden on success and, through the exception handler, on failure.
 */
package com.solvolio.commonlogos.readingplan.presenter

import com.solvolio.architecture.CoroutineScopeBase
import com.solvolio.commonlogos.readingplan.viewinterface.ISharingView
import com.solvolio.digitallibrary.web.AccountService
import com.solvolio.digitallibrary.web.SearchableRelationship
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SharingPresenter(val view: ISharingView) : CoroutineScopeBase() {

    /**
     * Any exception thrown in the fetch coroutine ends up here, and the view calls are posted to
     * the main dispatcher.
     */
    private val handler = CoroutineExceptionHandler { _, _ ->
        launch(Dispatchers.Main) {
            view.progressBarVisible(false)
            view.unableToLoadGroups()
        }
    }

    fun getGroups() {
        view.progressBarVisible(true)
        launch(handler) {
            val service = AccountService()
            val allMyGroups = service.getGroups(null, null, null, SearchableRelationship.joinedRelationships(),
                null, 100, null, null, null)
            service.close()
            // Keep only the groups that allow sharing a reading plan
            val groups = allMyGroups.groups.filter { it.availableActions.shareReadingPlan }.toMutableList()
            //Sort them first by pin.
            groups.sortWith { groupA, groupB ->
                if (groupA.isPinned == groupB.isPinned) {
                    // When both groups are pinned or both are unpinned, they are ordered by token;
                    // otherwise the pinned group comes first.
                    return@sortWith (groupA.token).compareTo(groupB.token)
                } else if (groupA.isPinned)
                    return@sortWith -1
                return@sortWith 1
            }
            launch(Dispatchers.Main) {
                view.progressBarVisible(false)
                view.addGroups(groups)
            }
        }
    }
}
