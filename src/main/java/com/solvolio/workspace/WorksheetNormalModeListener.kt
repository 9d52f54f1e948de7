/*
 * Animator listener that returns a worksheet row to normal mode. At animation start it restores
 * the link badge, shown only when isLinked, and the section buttons. At animation end it hides the
 * toggle badges and gradient at its index, undoing what the linking-mode listeners made visible.
 */
package com.solvolio.workspace

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import com.solvolio.workspace.model.Worksheet

class WorksheetNormalModeListener(private val holder: WorkspaceEditorWorksheetAdapter.WorksheetViewHolder,
                                  private val index: Int, private val isLinked: Boolean,
                                  private val worksheet: Worksheet) : AnimatorListenerAdapter() {
    override fun onAnimationStart(animation: Animator?) {
        val badge = holder.linkBadges[index]
        badge.visibility = if (isLinked) View.VISIBLE else View.GONE
        holder.removeSectionOneButton.visibility = View.VISIBLE
        // Example: with two sections both remove buttons show and split is hidden; with one or
        // zero sections the second remove button hides and split shows.
        holder.removeSectionTwoButton.visibility = if (worksheet.sections.size > 1) View.VISIBLE else View.GONE
        holder.splitWorksheetButton.visibility = if (worksheet.sections.size > 1) View.GONE else View.VISIBLE
    }

    override fun onAnimationEnd(animation: Animator) {
        val offBadge = holder.toggleOffLinkBadges[index]
        offBadge.visibility = View.GONE
        // Alpha is restored to full opacity in case the animation faded it, so a later reveal of
        // these badges does not start transparent.
        offBadge.alpha = 1.0f
        val badge = holder.toggleLinkBadges[index]
        badge.visibility = View.GONE
        badge.alpha = 1.0f
        val gradient = holder.sectionGradients[index]
        gradient.visibility = View.GONE
    }
}
