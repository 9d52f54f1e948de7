/*
 * Navigation screen that shows ReadLaterFragment in a WorkspaceModalFragment and passes on whether
 * to animate it up and down; parcelize stores only that constructor flag.
 */
package com.solvolio.workspace

import androidx.fragment.app.Fragment
import com.solvolio.commonlogos.library.readlater.ReadLaterFragment
import com.solvolio.navigation.FragmentScreen
import com.solvolio.navigation.ScreenHistoryTagBehavior
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize

@Parcelize
class ReadLaterScreen(val animateUpDown: Boolean = false) : FragmentScreen() {

    @IgnoredOnParcel
    override val historyTagBehavior = ScreenHistoryTagBehavior.IGNORE_TAG

    @IgnoredOnParcel
    override val name = "ReadLaterScreen"
    @IgnoredOnParcel
    override val historyTag = name

    override fun createFragment(): Fragment {
        // animateUpDown defaults to false, so a screen built without arguments passes false here.
        return WorkspaceModalFragment.newInstance(ReadLaterFragment::class, animateUpDown = animateUpDown)
    }
}
