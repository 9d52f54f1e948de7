/*
 * Navigation screen for the community notes tool, built directly from
 * CommunityNotesToolFragment.newInstance() rather than wrapped in WorkspaceModalFragment like the
 * library screens.
 */
package com.solvolio.workspace

import android.os.Parcel
import android.os.Parcelable
import androidx.fragment.app.Fragment
import com.solvolio.commonlogos.communitynotes.CommunityNotesToolFragment
import com.solvolio.navigation.FragmentScreen
import com.solvolio.navigation.ScreenHistoryTagBehavior

class CommunityNotesScreen() : FragmentScreen() {
    override fun createFragment(): Fragment = CommunityNotesToolFragment.newInstance()

    override val name = "CommunityNotesScreen"
    override val historyTag = "CommunityNotesScreen"
    override val historyTagBehavior = ScreenHistoryTagBehavior.IGNORE_TAG

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {}

    companion object CREATOR : Parcelable.Creator<CommunityNotesScreen> {
        /**
         * Stateless screen: the empty writeToParcel pairs with a fresh no-argument instance here,
         * so nothing needs reading back.
         */
        override fun createFromParcel(parcel: Parcel) = CommunityNotesScreen()
        override fun newArray(size: Int) = arrayOfNulls<CommunityNotesScreen?>(size)
    }
}
