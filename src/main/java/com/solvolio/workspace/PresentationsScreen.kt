/*
 * Navigation screen with no state that gets its fragment from
 * PresentationSettingsFragment.newInstance() directly, rather than wrapping it in a
 * WorkspaceModalFragment.
 */
package com.solvolio.workspace

import android.os.Parcel
import android.os.Parcelable
import androidx.fragment.app.Fragment
import com.solvolio.commonlogos.proclaim.PresentationSettingsFragment
import com.solvolio.navigation.FragmentScreen
import com.solvolio.navigation.ScreenHistoryTagBehavior

class PresentationsScreen : FragmentScreen() {

    override val historyTagBehavior = ScreenHistoryTagBehavior.IGNORE_TAG

    override val name = "PresentationsScreen"
    override val historyTag = name

    override fun createFragment(): Fragment {
        return PresentationSettingsFragment.newInstance()
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * This is left empty because the screen carries no state, so createFromParcel must read
     * nothing.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
    }

    companion object CREATOR : Parcelable.Creator<PresentationsScreen> {
        override fun createFromParcel(parcel: Parcel): PresentationsScreen {
            // Each restore gives a fresh, equivalent screen, because no data was parceled.
            return PresentationsScreen()
        }

        override fun newArray(size: Int): Array<PresentationsScreen?> {
            return arrayOfNulls(size)
        }
    }
}
