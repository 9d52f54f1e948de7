/*
 * Display side of layout loading: receives layouts to show and toggles progress.
 */
package com.solvolio.workspace

import com.solvolio.workspace.model.WorkspaceLayoutInfo

interface IWorkspaceLayoutsView {
    fun loadLayouts(workspaceLayoutInfos: List<WorkspaceLayoutInfo>)
    fun progressBarVisible(visible: Boolean)
}
