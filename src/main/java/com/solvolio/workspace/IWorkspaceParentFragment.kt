/*
 * Exposes one closeModal call for callers to invoke on implementers.
 */
package com.solvolio.workspace

interface IWorkspaceParentFragment {
    fun closeModal()
}
