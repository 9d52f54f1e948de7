package com.solvolio.workspace

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

/**
 * Leaves the toolbar buttons and recycler disabled after the zoom, so reordering mode keeps them
 * off until another animation re-enables them.
 */
class ZoomReorderingAnimatorListener(
    private val addLeftView: View?,
    private val addRightView: View?,
    private val fragment: WorkspaceEditorFragment) :
        AnimatorListenerAdapter() {
    override fun onAnimationStart(animation: Animator) {

        // Disable the + buttons, the toolbar buttons and the recycler when the animator starts.
        // Only the + buttons are re-enabled when the animation ends; the rest stay disabled.
        addLeftView?.isEnabled = false
        addRightView?.isEnabled = false
        fragment.linkWorksheetsButton.isEnabled = false
        fragment.addWorksheetButton.isEnabled = false
        fragment.workspaceLayoutsButton.isEnabled = false
        fragment.bibleButton.isEnabled = false
        fragment.recycler.isEnabled = false
    }

    override fun onAnimationEnd(animation: Animator) {
        addLeftView?.isEnabled = true
        addRightView?.isEnabled = true
    }
}
