/*
 * Animator listener for a worksheet row moving into linking mode. When the animation starts, it
 * reveals the off toggle badge and the section gradient at its index so they can animate in. When
 * it ends, it hides that index's link badge and the row's two remove-section buttons and split
 * button.
 */
package com.solvolio.workspace

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

class WorksheetLinkingModeTransitionListener(private val holder: WorkspaceEditorWorksheetAdapter.WorksheetViewHolder,
                                             private val index: Int) : AnimatorListenerAdapter() {
    override fun onAnimationStart(animation: Animator?) {
        val offBadge = holder.toggleOffLinkBadges[index]
        offBadge.visibility = View.VISIBLE
        val gradient = holder.sectionGradients[index]
        gradient.visibility = View.VISIBLE
    }

    override fun onAnimationEnd(animation: Animator) {
        val badge = holder.linkBadges[index]
        badge.visibility = View.GONE
        holder.removeSectionOneButton.visibility = View.GONE
        holder.removeSectionTwoButton.visibility = View.GONE
        holder.splitWorksheetButton.visibility = View.GONE
    }
}
