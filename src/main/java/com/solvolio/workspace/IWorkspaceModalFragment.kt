/*
 * Lets an implementing fragment receive a Toolbar and initialize it.
 */
package com.solvolio.workspace

import androidx.appcompat.widget.Toolbar

interface IWorkspaceModalFragment {
    companion object

    fun initializeToolbar(toolbar: Toolbar)
}
