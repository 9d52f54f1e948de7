/*
 * Navigation screen that creates HomepageFragment directly and applies REMOVE_OTHERS_WITH_SAME_TAG
 * history behavior; it holds no state.
 */
package com.solvolio.workspace

import android.os.Parcel
import android.os.Parcelable
import androidx.fragment.app.Fragment
import com.solvolio.commonlogos.homepage.HomepageFragment
import com.solvolio.navigation.FragmentScreen
import com.solvolio.navigation.ScreenHistoryTagBehavior

class HomepageScreen() : FragmentScreen() {
    override fun createFragment(): Fragment = HomepageFragment.newInstance()

    override val name = "HomepageScreen"
    override val historyTag = "HomepageScreen"
    override val historyTagBehavior = ScreenHistoryTagBehavior.REMOVE_OTHERS_WITH_SAME_TAG

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {}

    companion object CREATOR : Parcelable.Creator<HomepageScreen> {
        /**
         * Matches the empty writeToParcel by reading nothing; changing one side without the other
         * would misalign the parcel.
         */
        override fun createFromParcel(parcel: Parcel) = HomepageScreen()
        override fun newArray(size: Int) = arrayOfNulls<HomepageScreen?>(size)
    }
}
