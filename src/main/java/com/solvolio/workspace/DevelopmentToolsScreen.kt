/*
 * Navigation screen for development tools, creating DevelopmentToolsFragment directly; unlike most
 * screens here it uses REMOVE_OTHERS_WITH_SAME_TAG as its history tag behavior.
 */
package com.solvolio.workspace

import android.os.Parcel
import android.os.Parcelable
import androidx.fragment.app.Fragment
import com.solvolio.commonlogos.DevelopmentToolsFragment
import com.solvolio.navigation.FragmentScreen
import com.solvolio.navigation.ScreenHistoryTagBehavior

class DevelopmentToolsScreen() : FragmentScreen() {
    override fun createFragment(): Fragment = DevelopmentToolsFragment.newInstance()

    override val name = "DevelopmentToolsScreen"
    override val historyTag = "DevelopmentToolsScreen"
    override val historyTagBehavior = ScreenHistoryTagBehavior.REMOVE_OTHERS_WITH_SAME_TAG

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {}

    companion object CREATOR : Parcelable.Creator<DevelopmentToolsScreen> {
        /**
         * Nothing was written for this stateless screen, so restoring only constructs a new one; a
         * field added later must be written and read in matching order.
         */
        override fun createFromParcel(parcel: Parcel) = DevelopmentToolsScreen()
        override fun newArray(size: Int) = arrayOfNulls<DevelopmentToolsScreen?>(size)
    }
}
