/*
 * Navigation screen that opens the audio library inside WorkspaceModalFragment; it has no state of
 * its own, so parceling writes nothing and restoring builds a new instance.
 */
package com.solvolio.workspace

import android.os.Parcel
import android.os.Parcelable
import androidx.fragment.app.Fragment
import com.solvolio.commonlogos.library.resources.view.AudioLibraryFragment
import com.solvolio.navigation.FragmentScreen
import com.solvolio.navigation.ScreenHistoryTagBehavior

class AudioLibraryScreen() : FragmentScreen() {
    override fun createFragment(): Fragment {
        // Hands over the fragment class rather than an instance of it.
        return WorkspaceModalFragment.newInstance(AudioLibraryFragment::class)
    }

    override val name = "AudioLibraryScreen"
    override val historyTag = "AudioLibraryScreen"
    override val historyTagBehavior = ScreenHistoryTagBehavior.IGNORE_TAG

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {}

    companion object CREATOR : Parcelable.Creator<AudioLibraryScreen> {
        /**
         * Reads nothing, matching the empty writeToParcel; a field added later must be written and
         * read in the same order.
         */
        override fun createFromParcel(parcel: Parcel) = AudioLibraryScreen()
        override fun newArray(size: Int) = arrayOfNulls<AudioLibraryScreen?>(size)
    }
}
