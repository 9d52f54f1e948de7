/*
 * Animator listener that, as soon as the animation starts, makes both the off and on toggle link
 * badges at one index of a worksheet view holder visible.
 */
package com.solvolio.workspace

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

class WorksheetLinkingModeShowListener(private val holder: WorkspaceEditorWorksheetAdapter.WorksheetViewHolder,
                                       private val index: Int) : AnimatorListenerAdapter() {
    override fun onAnimationStart(animation: Animator) {
        val offBadge = holder.toggleOffLinkBadges[index]
        offBadge.visibility = View.VISIBLE
        val badge = holder.toggleLinkBadges[index]
        badge.visibility = View.VISIBLE
    }
}
