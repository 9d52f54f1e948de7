/*
 * Wraps the shared architecture popup menu: each homepage action becomes a popup action with its
 * name and action, and showing and job cancellation pass straight through to the wrapped menu.
 */
package com.solvolio.commonlogos.homepage.view

import android.content.Context
import android.view.View

import com.solvolio.architecture.popup.PopupAction
import com.solvolio.commonlogos.homepage.domain.HomepageAction

/**
 * The shared list popup, filled with homepage actions.
 */
class PopupMenu(actions: List<HomepageAction>, context: Context) {
    private val popupMenu = com.solvolio.architecture.popup.PopupMenu(
        actions.map { PopupAction(it.name, it.action) },
        context
    )

    fun showOnClicked(anchor: View) {
        popupMenu.showOnClicked(anchor)
    }

    fun cancelJobs() {
        popupMenu.cancelJobs()
    }
}
