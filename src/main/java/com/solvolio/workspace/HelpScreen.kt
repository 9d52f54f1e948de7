/*
 * Navigation screen that creates HelpFragment directly, with IGNORE_TAG history behavior and no
 * state to save.
 */
package com.solvolio.workspace

import android.os.Parcel
import android.os.Parcelable
import androidx.fragment.app.Fragment
import com.solvolio.commonlogos.HelpFragment
import com.solvolio.navigation.FragmentScreen
import com.solvolio.navigation.ScreenHistoryTagBehavior

class HelpScreen() : FragmentScreen() {
    override fun createFragment(): Fragment = HelpFragment.newInstance()

    override val name = "HelpScreen"
    override val historyTag = "HelpScreen"
    override val historyTagBehavior = ScreenHistoryTagBehavior.IGNORE_TAG

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {}

    companion object CREATOR : Parcelable.Creator<HelpScreen> {
        /**
         * Parceling is a no-op round trip: nothing written, nothing read, a new instance returned.
         */
        override fun createFromParcel(parcel: Parcel) = HelpScreen()
        override fun newArray(size: Int) = arrayOfNulls<HelpScreen?>(size)
    }
}
