/*
 * Navigation screen that shows CoursesFragment inside WorkspaceModalFragment, with history tag
 * behavior IGNORE_TAG and no parceled state.
 */
package com.solvolio.workspace

import android.os.Parcel
import android.os.Parcelable
import androidx.fragment.app.Fragment
import com.solvolio.commonlogos.library.resources.view.CoursesFragment
import com.solvolio.navigation.FragmentScreen
import com.solvolio.navigation.ScreenHistoryTagBehavior

class CoursesScreen() : FragmentScreen() {
    override fun createFragment(): Fragment {
        // Only the class is handed over; WorkspaceModalFragment.newInstance gets no argument
        // bundle here, unlike the documents screen.
        return WorkspaceModalFragment.newInstance(CoursesFragment::class)
    }

    override val name = "CoursesScreen"
    override val historyTag = "CoursesScreen"
    override val historyTagBehavior = ScreenHistoryTagBehavior.IGNORE_TAG

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {}

    companion object CREATOR : Parcelable.Creator<CoursesScreen> {
        /**
         * Restores by constructing anew, since writeToParcel wrote nothing.
         */
        override fun createFromParcel(parcel: Parcel) = CoursesScreen()
        override fun newArray(size: Int) = arrayOfNulls<CoursesScreen?>(size)
    }
}
