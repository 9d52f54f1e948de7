/*
 * Navigation screen for the document list, carrying three options (kind, chooser flag, optional
 * toolbar title) from its constructor into the fragment's argument bundle and through parceling;
 * the bundle keys and the parcel order must stay in step with their readers.
 */
package com.solvolio.workspace

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import androidx.fragment.app.Fragment
import com.solvolio.commonlogos.DocumentListFragment
import com.solvolio.commonlogos.DocumentListFragment.KindMode
import com.solvolio.navigation.FragmentScreen
import com.solvolio.navigation.ScreenHistoryTagBehavior

class DocumentsScreen(
        private val documentKind: KindMode = KindMode.DEFAULT,
        private val isChooser: Boolean = false,
        private val overrideToolbarTitle: String? = null
): FragmentScreen() {
    override fun createFragment(): Fragment {
        // These key strings are the only link to the values DocumentListFragment receives, so a
        // renamed key on either side loses the option.
        return WorkspaceModalFragment.newInstance(DocumentListFragment::class, Bundle().apply {
            putSerializable("DocumentListKindKey", documentKind)
            putBoolean("DocumentListIsChooser", isChooser)
            // A null title leaves the key out of the bundle rather than storing null.
            if (overrideToolbarTitle != null) {
                putString("DocumentListTitleOverride", overrideToolbarTitle)
            }
        })
    }

    override val name = "DocumentsScreen"
    override val historyTag = "DocumentsScreen"
    override val historyTagBehavior = ScreenHistoryTagBehavior.IGNORE_TAG

    override fun describeContents() = 0

    /**
     * Writes the kind, chooser flag and title override, so they survive a parcel round trip.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeSerializable(documentKind)
        parcel.writeInt(if (isChooser) 1 else 0)
        parcel.writeString(overrideToolbarTitle)
    }

    companion object CREATOR : Parcelable.Creator<DocumentsScreen> {
        /**
         * Reads in the order written: kind, then the chooser flag as 1 or 0, then a title that may
         * come back null; a value that is not a KindMode fails the cast with an exception.
         */
        override fun createFromParcel(parcel: Parcel) = DocumentsScreen(
                parcel.readSerializable() as KindMode,
                parcel.readInt() != 0,
                parcel.readString()
        )
        override fun newArray(size: Int) = arrayOfNulls<DocumentsScreen?>(size)
    }
}
