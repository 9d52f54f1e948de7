/*
 * Describes the navigation screen that opens the sermon presenter for one document. createFragment
 * wraps SermonPresenterFragment in a WorkspaceModalFragment with the id in its arguments. The
 * Parcelable methods let the screen be saved and rebuilt with the same id.
 */
package com.solvolio.commonlogos.sermons.view

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable

import androidx.fragment.app.Fragment

import com.solvolio.navigation.FragmentScreen
import com.solvolio.navigation.ScreenHistoryTagBehavior
import com.solvolio.workspace.WorkspaceModalFragment

internal class SermonPresenterScreen(
    private val documentId: String?
) : FragmentScreen() {
    override val name: String get() {
        return "SermonPresenterScreen"
    }

    /**
     * Every instance returns the same tag whatever its documentId, so history entries for
     * different sermons share it.
     */
    override val historyTag: String get() {
        return "SermonPresenterScreen"
    }

    override val historyTagBehavior: ScreenHistoryTagBehavior get() {
        return ScreenHistoryTagBehavior.REMOVE_OTHERS_WITH_SAME_TAG
    }

    override fun createFragment(): Fragment {
        val bundle = Bundle()
        // The key must match the "DocumentId" lookup in SermonPresenterFragment.onCreateView. A
        // null documentId is stored as null.
        bundle.putString("DocumentId", documentId);
        return WorkspaceModalFragment.newInstance(SermonPresenterFragment::class, bundle)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Only documentId is written, and createFromParcel reads it back in the same order, so any
        // new field must be added to both.
        parcel.writeString(documentId)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR exposes it as the static CREATOR field that Android's
     * Parcelable unmarshalling looks up.
     */
    companion object CREATOR : Parcelable.Creator<SermonPresenterScreen> {
        override fun createFromParcel(parcel: Parcel): SermonPresenterScreen {
            return SermonPresenterScreen(parcel.readString())
        }

        override fun newArray(size: Int): Array<SermonPresenterScreen?> {
            return arrayOfNulls(size)
        }
    }
}
