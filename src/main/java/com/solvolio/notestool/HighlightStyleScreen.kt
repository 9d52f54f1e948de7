/*
 * Describes a navigation screen that opens HighlightStyleFragment for a span of a resource, given
 * by id, version, length and offset. It can be written to a Parcel and rebuilt from one by its
 * CREATOR. The history tag and behaviour control how the navigation stack handles repeated entries
 * with this tag.
 */
package com.solvolio.notestool

import android.os.Parcel
import android.os.Parcelable

import androidx.fragment.app.Fragment

import com.solvolio.navigation.FragmentScreen
import com.solvolio.navigation.ScreenHistoryTagBehavior
import com.solvolio.notes.view.HighlightStyleFragment

class HighlightStyleScreen(val resourceId: String?, val version: String?, val length: Int, val offset: Int) : FragmentScreen() {

    override val name = "HighlightStyleScreen"
    override val historyTag = "HighlightStyleScreen"
    override val historyTagBehavior = ScreenHistoryTagBehavior.REMOVE_OTHERS_WITH_SAME_TAG

    override fun createFragment(): Fragment {
        return HighlightStyleFragment.newInstance(resourceId, version, length, offset)
    }

    /**
     * The write order of resourceId, version, length and offset must match the read order in
     * createFromParcel, or the values come back in the wrong fields.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(resourceId)
        parcel.writeString(version)
        parcel.writeInt(length)
        parcel.writeInt(offset)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<HighlightStyleScreen> {
        override fun createFromParcel(parcel: Parcel): HighlightStyleScreen {
            // Both strings may be null, and a null written by writeString reads back as null.
            val resourceId = parcel.readString()
            val version = parcel.readString()
            val length = parcel.readInt()
            val offset = parcel.readInt()

            return HighlightStyleScreen(resourceId, version, length, offset)
        }

        override fun newArray(size: Int): Array<HighlightStyleScreen?> {
            return arrayOfNulls(size)
        }
    }
}
