/*
 * Navigation screen with no state that shows PreferredBibleFragment inside a
 * WorkspaceModalFragment and passes it no arguments.
 */
package com.solvolio.workspace

import android.os.Parcel
import android.os.Parcelable
import androidx.fragment.app.Fragment
import com.solvolio.commonlogos.preferredbible.PreferredBibleFragment
import com.solvolio.navigation.FragmentScreen
import com.solvolio.navigation.ScreenHistoryTagBehavior

class PreferredBibleScreen : FragmentScreen() {

    override val historyTagBehavior = ScreenHistoryTagBehavior.IGNORE_TAG

    override val name = "PreferredBibleScreen"
    override val historyTag = name

    override fun createFragment(): Fragment {
        return WorkspaceModalFragment.newInstance(PreferredBibleFragment::class)
    }

    override fun describeContents() = 0

    /**
     * There is nothing to write, because the screen has no fields beyond constant overrides.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {}

    companion object CREATOR : Parcelable.Creator<PreferredBibleScreen> {
        /**
         * Restoring just builds a new instance, since nothing was written; naming the companion
         * CREATOR makes it the creator that Parcel looks up.
         */
        override fun createFromParcel(parcel: Parcel) = PreferredBibleScreen()
        override fun newArray(size: Int) = arrayOfNulls<PreferredBibleScreen>(size)
    }
}
