/*
 * Callbacks for a workspace entry: a tap gives its adapter position, an options tap gives the
 * clicked View.
 */
package com.solvolio.workspace

import android.view.View
import com.solvolio.workspace.model.WorkspaceLayoutInfo

interface IWorkspaceItemClickListener {
    fun onItemClick(adapterPosition: Int, workspaceLayoutInfo: WorkspaceLayoutInfo)
    fun onOptionsClick(view: View, workspaceLayoutInfo: WorkspaceLayoutInfo)
}
