/*
 * Navigation screen that opens a TranslationFragment inside a WorkspaceModalFragment and carries
 * one optional resource id. It parcels itself by hand and writes only that id, so the name and
 * history settings come back from their initializers after restore.
 */
package com.solvolio.workspace

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import androidx.fragment.app.Fragment
import com.solvolio.commonlogos.passagelists.view.TranslationFragment
import com.solvolio.navigation.FragmentScreen
import com.solvolio.navigation.ScreenHistoryTagBehavior

class PassageListTranslationScreen(private val resourceId: String?) : FragmentScreen() {

    override val historyTagBehavior = ScreenHistoryTagBehavior.IGNORE_TAG

    override val name = "PassageListTranslationScreen"
    override val historyTag = name

    override fun createFragment(): Fragment {
        return WorkspaceModalFragment.newInstance(TranslationFragment::class, Bundle().apply {
            putString("TranslationResourceId", resourceId)
        })
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // This must stay in step with createFromParcel, which reads this one string back; a null
        // id is written and read back as null.
        parcel.writeString(resourceId)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<PassageListTranslationScreen> {
        override fun createFromParcel(parcel: Parcel) = PassageListTranslationScreen(parcel.readString())
        override fun newArray(size: Int) = arrayOfNulls<PassageListTranslationScreen>(size)
    }
}
