/*
 * Shows the two optional + views when a zoom animation starts and keeps them and the fragment's
 * four toolbar buttons disabled until it ends. At the end it re-enables all of them and the
 * fragment's recycler; a null + view is skipped.
 */
package com.solvolio.workspace

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

class ZoomNormalAnimatorListener(
    private val addLeftView: View?,
    private val addRightView: View?,
    private val fragment: WorkspaceEditorFragment) :
        AnimatorListenerAdapter() {
    override fun onAnimationStart(animation: Animator) {
        addLeftView?.visibility = View.VISIBLE
        addRightView?.visibility = View.VISIBLE

        // Disable the + buttons and the toolbar buttons while the animator is running.  They are
        // re-enabled when the animation ends, along with the recycler.
        addLeftView?.isEnabled = false
        addRightView?.isEnabled = false
        fragment.linkWorksheetsButton.isEnabled = false
        fragment.addWorksheetButton.isEnabled = false
        fragment.workspaceLayoutsButton.isEnabled = false
        fragment.bibleButton.isEnabled = false
    }

    override fun onAnimationEnd(animation: Animator) {
        addLeftView?.isEnabled = true
        addRightView?.isEnabled = true
        fragment.linkWorksheetsButton.isEnabled = true
        fragment.addWorksheetButton.isEnabled = true
        fragment.workspaceLayoutsButton.isEnabled = true
        fragment.bibleButton.isEnabled = true
        // ZoomReorderingAnimatorListener disables the recycler and leaves it off, and
        // onAnimationStart here never touches it, so this line is what turns it back on.
        fragment.recycler.isEnabled = true
    }
}
