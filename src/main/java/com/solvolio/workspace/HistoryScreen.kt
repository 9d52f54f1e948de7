/*
 * Navigation screen for history that passes its resourceId to HistoryFragment.newInstance and
 * keeps that one string across parceling.
 */
package com.solvolio.workspace

import android.os.Parcel
import android.os.Parcelable
import androidx.fragment.app.Fragment
import com.solvolio.commonlogos.HistoryFragment
import com.solvolio.navigation.FragmentScreen
import com.solvolio.navigation.ScreenHistoryTagBehavior

class HistoryScreen @JvmOverloads constructor(val resourceId: String = "") : FragmentScreen() {
    override fun createFragment(): Fragment = HistoryFragment.newInstance(resourceId)

    override val name = "HistoryScreen"
    override val historyTag = "HistoryScreen"
    override val historyTagBehavior = ScreenHistoryTagBehavior.IGNORE_TAG

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(resourceId)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<HistoryScreen> {
        /**
         * A null from readString falls back to the same default as the constructor, so resourceId
         * stays non-null.
         */
        override fun createFromParcel(parcel: Parcel) = HistoryScreen(parcel.readString() ?: "")
        override fun newArray(size: Int) = arrayOfNulls<HistoryScreen?>(size)
    }
}
