/*
 * Describes a navigation screen that opens HighlightStyleFragment to edit the style of an existing
 * note, given by its id and a title for the fragment. The screen is written to a Parcel and
 * rebuilt from one through its CREATOR, with the two strings kept in the same order.
 */
package com.solvolio.notestool

import android.os.Parcel
import android.os.Parcelable

import androidx.fragment.app.Fragment

import com.solvolio.navigation.FragmentScreen
import com.solvolio.navigation.ScreenHistoryTagBehavior
import com.solvolio.notes.view.HighlightStyleFragment

class HighlightStyleUpdateScreen(val noteId: String, val fragmentTitle: String) : FragmentScreen() {

    override val name = "HighlightStyleUpdateScreen"
    override val historyTag = "HighlightStyleUpdateScreen"
    override val historyTagBehavior = ScreenHistoryTagBehavior.REMOVE_OTHERS_WITH_SAME_TAG

    override fun createFragment(): Fragment {
        return HighlightStyleFragment.newInstance(noteId, fragmentTitle)
    }

    /**
     * Writes noteId, then fragmentTitle. createFromParcel must read them in this order.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(noteId)
        parcel.writeString(fragmentTitle)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<HighlightStyleUpdateScreen> {
        override fun createFromParcel(parcel: Parcel): HighlightStyleUpdateScreen {
            // The non-null assertion throws if the parcel holds a null string. Values written by
            // writeToParcel are non-null, so a normal round trip succeeds.
            val noteId = parcel.readString()!!
            val fragmentTitle = parcel.readString()!!

            return HighlightStyleUpdateScreen(noteId, fragmentTitle)
        }

        override fun newArray(size: Int): Array<HighlightStyleUpdateScreen?> {
            return arrayOfNulls(size)
        }
    }
}
