/*
 * Navigation screen that shows FavoritesFragment inside WorkspaceModalFragment and uses
 * REMOVE_OTHERS_WITH_SAME_TAG for its history tag behavior.
 */
package com.solvolio.workspace

import android.os.Parcel
import android.os.Parcelable
import androidx.fragment.app.Fragment
import com.solvolio.commonlogos.FavoritesFragment
import com.solvolio.navigation.FragmentScreen
import com.solvolio.navigation.ScreenHistoryTagBehavior

class FavoritesScreen() : FragmentScreen() {
    override fun createFragment(): Fragment {
        return WorkspaceModalFragment.newInstance(FavoritesFragment::class)
    }

    override val name = "FavoritesScreen"
    override val historyTag = "FavoritesScreen"
    override val historyTagBehavior = ScreenHistoryTagBehavior.REMOVE_OTHERS_WITH_SAME_TAG

    override fun describeContents() = 0

    /**
     * Writes nothing, so the parcel parameter, declared nullable here, is never touched.
     */
    override fun writeToParcel(dest: Parcel?, flags: Int) {}

    companion object CREATOR : Parcelable.Creator<FavoritesScreen> {
        /**
         * Restores a stateless screen by plain construction; write and read sides would have to
         * change together if a field is added.
         */
        override fun createFromParcel(parcel: Parcel) = FavoritesScreen()
        override fun newArray(size: Int) = arrayOfNulls<FavoritesScreen?>(size)
    }
}
