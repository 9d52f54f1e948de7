/*
 * Describes a navigation screen that shows the workspace debug fragment. The screen carries no
 * state: writeToParcel writes nothing, so a parcel round trip always yields an equivalent screen.
 */
package com.solvolio.workspace

import android.os.Parcel
import android.os.Parcelable

import androidx.fragment.app.Fragment

import com.solvolio.commonlogos.WorkspaceDebugFragment
import com.solvolio.navigation.FragmentScreen
import com.solvolio.navigation.ScreenHistoryTagBehavior

class WorkspaceDebugScreen : FragmentScreen() {

    /**
     * createFromParcel reads nothing and returns a new screen, matching the empty writeToParcel.
     */
    companion object CREATOR : Parcelable.Creator<WorkspaceDebugScreen> {
        override fun createFromParcel(parcel: Parcel): WorkspaceDebugScreen {
            return WorkspaceDebugScreen()
        }

        override fun newArray(size: Int): Array<WorkspaceDebugScreen?> {
            return arrayOfNulls(size)
        }
    }

    override val name = "WorkspaceDebugScreen"
    override val historyTag = "WorkspaceDebugScreen"
    override val historyTagBehavior = ScreenHistoryTagBehavior.IGNORE_TAG

    override fun createFragment(): Fragment {
        return WorkspaceDebugFragment.newInstance()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
    }

}
