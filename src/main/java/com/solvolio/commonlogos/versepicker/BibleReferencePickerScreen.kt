/*
 * Describes a navigation screen that opens BibleReferencePickerFragment inside a
 * WorkspaceModalFragment and passes the title under the "FragmentTitle" key. The title is the only
 * state, so it is all that gets written to a Parcel and read back from it.
 */
package com.solvolio.commonlogos.versepicker

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable

import androidx.fragment.app.Fragment

import com.solvolio.commonlogos.versepicker.view.BibleReferencePickerFragment
import com.solvolio.navigation.FragmentScreen
import com.solvolio.navigation.ScreenHistoryTagBehavior
import com.solvolio.workspace.WorkspaceModalFragment

class BibleReferencePickerScreen(
    private val title: String
) : FragmentScreen() {
    override val name: String = "BibleReferencePickerScreen"
    /**
     * Every instance uses the same constant name as its tag, so the tag behavior applies across
     * all reference picker screens.
     */
    override val historyTag: String = name
    override val historyTagBehavior = ScreenHistoryTagBehavior.REMOVE_OTHERS_WITH_SAME_TAG

    public override fun createFragment(): Fragment {
        return WorkspaceModalFragment.newInstance(
            BibleReferencePickerFragment::class,
            Bundle().apply {
                putString("FragmentTitle", title)
            }
        )
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<BibleReferencePickerScreen> {
        override fun createFromParcel(parcel: Parcel): BibleReferencePickerScreen {
            // A null string read back becomes an empty title.
            return BibleReferencePickerScreen(parcel.readString() ?: "")
        }

        override fun newArray(size: Int): Array<BibleReferencePickerScreen?> {
            return arrayOfNulls(size)
        }
    }
}
