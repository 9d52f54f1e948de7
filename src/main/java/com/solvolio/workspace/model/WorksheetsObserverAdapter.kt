/*
 * Gives every WorksheetsObserver callback an empty body, so a subclass can override only the
 * events it needs.
 */
package com.solvolio.workspace.model

open class WorksheetsObserverAdapter : WorkspaceManager.WorksheetsObserver {

    override fun onAdded(index: Int, worksheet: Worksheet, animate: Boolean) {
    }

    override fun onRemoved(index: Int) {
    }

    override fun onSelected(index: Int) {
    }

    override fun onNavigated(index: Int) {
    }

    override fun onSplitterPositionChanged() {
    }
}
