package com.solvolio.workspace.model

/**
 * Implemented by a product configuration that ships its own starting workspace.
 */
interface WorkspaceProductConfiguration {
    /**
     * Null when the product has none, so the built-in default is used.
     */
    val defaultWorkspace: Workspace?
}
