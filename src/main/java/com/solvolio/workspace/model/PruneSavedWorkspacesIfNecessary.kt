package com.solvolio.workspace.model

import com.solvolio.utility.DateUtility

internal fun pruneSavedWorkspacesTask
    (
) {
    // Prune older workspaces so we keep at most 6
    WorkspaceManager.savedWorkspaces()
        .sortedByDescending { workspace ->
            DateUtility.parseIso8601(workspace.lastAccessed)
        }.drop(6).forEach {
            WorkspaceManager.deleteWorkspace(it)
        }
}
