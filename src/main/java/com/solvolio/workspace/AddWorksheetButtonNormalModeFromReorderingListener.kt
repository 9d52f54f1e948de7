/*
 * Animator listener that makes the add-worksheet button visible as soon as the animation starts,
 * so the whole animation can be seen.
 */
package com.solvolio.workspace

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

class AddWorksheetButtonNormalModeFromReorderingListener(private val holder: WorkspaceEditorWorksheetAdapter.AddViewHolder) :
    AnimatorListenerAdapter() {
    override fun onAnimationStart(animation: Animator) {
        holder.addWorksheetButton.visibility = View.VISIBLE
    }
}
