/*
 * Fetches either saved layouts or recently used workspaces in a coroutine, maps each one to a
 * WorkspaceLayoutInfo holding its id, title and worksheet count, and posts the list to the view on
 * the main thread. Each load shows the view's progress bar before launching, and hides it only
 * after loadLayouts has been called with the results.
 */
package com.solvolio.workspace

import com.solvolio.architecture.CoroutineScopeBase
import com.solvolio.utility.DateUtility
import com.solvolio.workspace.model.Workspace
import com.solvolio.workspace.model.WorkspaceLayoutInfo
import com.solvolio.workspace.model.WorkspaceLayoutsManager
import com.solvolio.workspace.model.WorkspaceManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class WorkspaceLayoutsPresenter(val view: IWorkspaceLayoutsView) : CoroutineScopeBase() {
    fun loadSaved() {
        view.progressBarVisible(true)

        launch(defaultErrorHandler) {
            val workspaceLayouts = WorkspaceLayoutsManager.savedLayouts()

            val workspaceLayoutInfo = convertToWorkspaceLayoutInfo(workspaceLayouts)

            // Deliver the results to the view on the main thread
            launch(Dispatchers.Main) {
                view.loadLayouts(workspaceLayoutInfo)
                view.progressBarVisible(false)
            }
        }
    }

    fun loadRecent() {
        view.progressBarVisible(true)

        launch(defaultErrorHandler) {
            // Newest first: workspaces are ordered by their parsed lastAccessed timestamp, then
            // the one that is currently open is dropped so the list holds only the others.
            val workspaces = WorkspaceManager.savedWorkspaces().sortedByDescending { workspace ->
                DateUtility.parseIso8601(workspace.lastAccessed)
            }.filter {
                it.id != WorkspaceManager.currentWorkspace.id
            }

            val workspaceLayoutInfo = convertToWorkspaceLayoutInfo(workspaces)

            // Deliver the results to the view on the main thread
            launch(Dispatchers.Main) {
                view.loadLayouts(workspaceLayoutInfo)
                view.progressBarVisible(false)
            }
        }
    }

    /**
     * The tab count given to each row is the number of worksheets in that workspace.
     */
    private fun convertToWorkspaceLayoutInfo(workspaces: List<Workspace>) : List<WorkspaceLayoutInfo>{
        return workspaces.map{
            WorkspaceLayoutInfo(it.id, it.title, it.worksheets.count())
        }
    }
}
