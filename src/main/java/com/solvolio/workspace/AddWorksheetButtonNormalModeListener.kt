/*
 * Animator listener that shows the add-worksheet button when the animation starts; the expression
 * body just returns Unit from run.
 */
package com.solvolio.workspace

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

class AddWorksheetButtonNormalModeListener(private val holder: WorkspaceEditorWorksheetAdapter.AddViewHolder) :
    AnimatorListenerAdapter() {
    override fun onAnimationStart(animation: Animator) =
            run { holder.addWorksheetButton.visibility = View.VISIBLE }
}
