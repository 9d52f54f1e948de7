/*
 * Describes a navigation screen that opens MainNotesModalFragment for a list of note ids. The
 * screen is written to a Parcel as a string list and rebuilt from one through its CREATOR.
 */
package com.solvolio.notestool

import android.os.Parcel
import android.os.Parcelable

import androidx.fragment.app.Fragment

import com.solvolio.navigation.FragmentScreen
import com.solvolio.navigation.ScreenHistoryTagBehavior
import com.solvolio.notes.view.MainNotesModalFragment

class NotesScreen(val noteIds: List<String>): FragmentScreen() {

    override val name = "NotesScreen"
    override val historyTag = "NotesScreen"
    override val historyTagBehavior: ScreenHistoryTagBehavior = ScreenHistoryTagBehavior.REMOVE_OTHERS_WITH_SAME_TAG

    override fun createFragment(): Fragment =
        MainNotesModalFragment.newInstance(noteIds)

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeStringList(noteIds)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<NotesScreen> {
        override fun createFromParcel(parcel: Parcel): NotesScreen {
            // readStringList fills a list it is given, so an empty ArrayList is created first. The
            // ids come back in the order they were written.
            val notes = arrayListOf<String>()

            parcel.readStringList(notes)

            return NotesScreen(notes)
        }

        override fun newArray(size: Int): Array<NotesScreen?> {
            return arrayOfNulls(size)
        }
    }
}
