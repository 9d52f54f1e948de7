/*
 * Returns the given Fragment cast to IAddPrayerView; a fragment that does not implement it throws
 * ClassCastException.
 */
package com.solvolio.commonlogos.prayers.module

import androidx.fragment.app.Fragment
import com.solvolio.commonlogos.prayers.viewinterface.IAddPrayerView

class NewPrayerModule {
    fun bindIPrayerListView(newPrayerDialogFragment: Fragment): IAddPrayerView
            = newPrayerDialogFragment as IAddPrayerView
}
