/*
 * Animator listener that sets the add-worksheet button to GONE only after the animation ends, so
 * it stays visible throughout it.
 */
package com.solvolio.workspace

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

class AddWorksheetButtonReorderingModeListener(private val holder: WorkspaceEditorWorksheetAdapter.AddViewHolder) :
    AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        holder.addWorksheetButton.visibility = View.GONE
    }
}
