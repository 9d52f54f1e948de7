/*
 * Navigation screen with no state that creates a ReferenceScannerFragment directly, without a
 * modal wrapper, and uses the IGNORE_TAG history behavior with its name as the tag.
 */
package com.solvolio.workspace

import android.os.Parcel
import android.os.Parcelable
import androidx.fragment.app.Fragment
import com.solvolio.navigation.FragmentScreen
import com.solvolio.navigation.ScreenHistoryTagBehavior
import com.solvolio.referencescanner.view.ReferenceScannerFragment

class ReferenceScannerScreen : FragmentScreen() {

    override val historyTagBehavior = ScreenHistoryTagBehavior.IGNORE_TAG

    override val name = "ReferenceScannerScreen"
    override val historyTag = name

    override fun createFragment(): Fragment {
        return ReferenceScannerFragment()
    }

    override fun describeContents() = 0

    /**
     * There are no fields to write; createFromParcel below reads nothing and returns a new
     * instance, so writing and reading stay symmetric.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {}

    companion object CREATOR : Parcelable.Creator<ReferenceScannerScreen> {
        override fun createFromParcel(parcel: Parcel) = ReferenceScannerScreen()
        override fun newArray(size: Int) = arrayOfNulls<ReferenceScannerScreen>(size)
    }
}
