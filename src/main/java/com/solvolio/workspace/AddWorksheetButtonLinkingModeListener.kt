/*
 * Animator listener that hides the add-worksheet button only once the animation ends, leaving it
 * visible while the animation runs.
 */
package com.solvolio.workspace

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

class AddWorksheetButtonLinkingModeListener(private val holder: WorkspaceEditorWorksheetAdapter.AddViewHolder) :
    AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        holder.addWorksheetButton.visibility = View.GONE
    }
}
