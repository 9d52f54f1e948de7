/*
 * Returns the single WorkspaceManager object, typed as its IWorkspaceManager interface.
 */
package com.solvolio.commonlogos

import com.solvolio.workspace.IWorkspaceManager
import com.solvolio.workspace.model.WorkspaceManager

object CommonLogosServicesModule {
    fun provideWorkspaceManager(): IWorkspaceManager {
        return WorkspaceManager
    }
}
