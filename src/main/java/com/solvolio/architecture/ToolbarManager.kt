/*
 * Wires an activity's toolbar: its title, an up or close navigation icon with its click handler, a
 * static options menu whose clicks run each item's action, and an optional back-button hook that
 * reuses the same navigation callback. showHomeAsUp stores the callback and the up-navigation
 * flag, and configureBackButton reads both, so it registers nothing unless showHomeAsUp ran first
 * with homeAsUp true. configureBackButton and unconfigureBackButton share one stored subscription.
 */
package com.solvolio.architecture

import android.app.Activity
import androidx.appcompat.widget.Toolbar
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.app.IBackButtonHandler
import com.solvolio.commonlogos.app.IBackButtonListener
import com.solvolio.commonlogos.app.getString
import com.solvolio.utility.android.ContextUtility
import com.solvolio.utility.android.LengthUtility

class ToolbarManager(val toolbar: Toolbar, val activity: Activity) {

    private var navigateUp: (() -> Unit)? = null
    private var canNavigateUp: Boolean = false
    private var backButtonSubscription: Subscription? = null

    fun setTitle(titleId: Int) {
        toolbar.title = getString(titleId)
    }

    fun showHomeAsUp(homeAsUp: Boolean, isDialog: Boolean, hasKebab: Boolean, navigateUp: () -> Unit) {
        canNavigateUp = homeAsUp
        this.navigateUp = navigateUp

        if (homeAsUp) {
            // Dialogs get a close icon and other screens a back arrow; either is tinted with the
            // theme's toolbarIconColor using SRC_ATOP.
            val res = if (isDialog) R.drawable.ic_menu_x_24_blue else R.drawable.ic_arrow_back_white_24dp
            toolbar.navigationIcon = activity.resources.getDrawable(res, null).apply {
                colorFilter = BlendModeColorFilterCompat
                        .createBlendModeColorFilterCompat(
                                ContextUtility.obtainStyledColorAttribute(activity, R.attr.toolbarIconColor),
                                BlendModeCompat.SRC_ATOP
                        )
            }
            toolbar.setNavigationOnClickListener { navigateUp() }
        } else {
            toolbar.navigationIcon = null
        }

        // Without an overflow kebab, the right padding becomes 17dp converted to pixels, and the
        // other three paddings are kept.
        if (!hasKebab) {
            toolbar.setPadding(toolbar.paddingLeft, toolbar.paddingTop, LengthUtility.scaleDipToPx(17), toolbar.paddingBottom)
        }
    }

    /**
     * Ensure we only call this function on a "static" menu (one that is only set up once
     * on activity creation). Dynamic menu items are managed through other functions.
     */
    fun setupMenu(menuItems: List<ToolbarMenuItem>) {
        val menu = toolbar.menu
        menu.clear()

        for (menuItem in menuItems) {
            // Each item's id is also passed as its order, so items sort by id within group 0; for
            // example, ids 3 and 1 show as 1 then 3.
            menu.add(0, menuItem.id, menuItem.id, menuItem.text)?.also {
                it.setShowAsAction(menuItem.showWhen)
                menuItem.icon?.also { icon -> it.icon = icon }
            }
        }

        // A click is matched back to the first item with the same id; an id with no match returns
        // false, reporting the click as not handled.
        toolbar.setOnMenuItemClickListener { item ->
            val menuItem = menuItems.firstOrNull { it.id == item.itemId }
            return@setOnMenuItemClickListener if (menuItem != null) {
                menuItem.action()
                true
            } else {
                false
            }
        }
    }

    fun enableMenuItem(menuId: Int, enable: Boolean) {
        toolbar.menu.findItem(menuId).isEnabled = enable
    }

    fun configureBackButton() {
        // The guard keeps at most one listener registered; the activity must implement
        // IBackButtonHandler, or the cast throws.
        if (backButtonSubscription == null && canNavigateUp) {
            backButtonSubscription = (activity as IBackButtonHandler).addBackButtonListener(object : IBackButtonListener {

                override fun onBackPressed(): Boolean {
                    // Back presses are always reported as consumed, whether or not a navigation
                    // callback is stored.
                    navigateUp?.invoke()
                    return true
                }

                override fun onBackLongPressed() = false
            })
        }
    }

    fun unconfigureBackButton() {
        backButtonSubscription?.unsubscribe()
        // Clearing the field lets a later configureBackButton call register a listener again.
        backButtonSubscription = null
    }
}
