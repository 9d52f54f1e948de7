/*
 * Homepage card for one saved layout; its action leaves the current screen, then makes that layout
 * the current workspace.
 */
package com.solvolio.commonlogos.homepage.domain

import android.content.Context

import com.solvolio.navigation.ScreenNavigator
import com.solvolio.workspace.model.WorkspaceLayoutsManager

data class SavedLayoutHomepageCard(
    override val title: String,
    override val subtitle: String,
    override val description: String,
    val layoutId: String
) : HomepageCard {
    override val kind = HomepageCardKind.SAVED_LAYOUTS
    /**
     * Cards for the same layoutId get equal keys.
     */
    override val key = HomepageCardKey(kind, layoutId)

    override fun action(context: Context) {
        ScreenNavigator.get(context)?.goBack()
        WorkspaceLayoutsManager.setCurrentWorkspaceFromLayout(layoutId)
    }

    companion object
}
