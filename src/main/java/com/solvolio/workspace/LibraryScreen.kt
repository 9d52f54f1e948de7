/*
 * Navigation screen that builds a LibraryMainFragment and passes it the requested tab and the
 * last-viewed flag as fragment arguments. Parcelize stores only those two constructor values,
 * while the name and history settings come back from their initializers after restore.
 */
package com.solvolio.workspace

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.solvolio.commonlogos.library.view.LibraryMainFragment
import com.solvolio.navigation.FragmentScreen
import com.solvolio.navigation.ScreenHistoryTagBehavior
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize

@Parcelize
class LibraryScreen(val currentTab: Tab = Tab.LIBRARY, private val useLastViewed: Boolean = false) : FragmentScreen() {

    enum class Tab {
        READING,
        LIBRARY,
    }

    @IgnoredOnParcel
    override val name = "LibraryScreen"

    @IgnoredOnParcel
    override val historyTag = name
    @IgnoredOnParcel
    override val historyTagBehavior = ScreenHistoryTagBehavior.REMOVE_OTHERS_WITH_SAME_TAG

    override fun createFragment(): Fragment {
        return LibraryMainFragment().apply {
            arguments = Bundle().apply {
                // The tab is stored as its enum name, so Tab.READING becomes "READING".
                putString("RequestedTab", currentTab.name)
                putBoolean("UseLastViewed", useLastViewed)
            }
        }
    }
}
