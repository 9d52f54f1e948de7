/*
 * Navigation screen for the worksheet picker. It carries the tab to open first and whether only
 * the library tab is shown, both parceled with it, and it creates a WorksheetPickerFragment with
 * no arguments of its own.
 */
package com.solvolio.workspace

import androidx.fragment.app.Fragment
import com.solvolio.navigation.FragmentScreen
import com.solvolio.navigation.ScreenHistoryTagBehavior
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize

/**
 * Picks what a new worksheet or worksheet section shows. The picker returns its choice as the
 * navigation result.
 */
@Parcelize
class WorksheetPickerScreen(
    val currentTab: Tab = Tab.LIBRARY,
    val displayOnlyLibraryTab: Boolean = false
) : FragmentScreen() {

    /**
     * The pager pages, in their order.
     */
    enum class Tab {
        /**
         * Also the default currentTab.
         */
        LIBRARY,
        TOOLS,
        DOCUMENTS,
        FAVORITES,
    }

    @IgnoredOnParcel
    override val name = "WorksheetPickerScreen"

    @IgnoredOnParcel
    override val historyTag = name

    @IgnoredOnParcel
    override val historyTagBehavior = ScreenHistoryTagBehavior.IGNORE_TAG

    /**
     * The dispatcher hands this screen to the fragment in its arguments.
     */
    override fun createFragment(): Fragment = WorksheetPickerFragment()

    companion object {
        const val ARG_RESOURCE_ID = "ResourceId"
    }
}
