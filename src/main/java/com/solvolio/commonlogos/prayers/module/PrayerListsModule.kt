/*
 * Returns the given Fragment cast to IPrayerListsView; a fragment that does not implement it
 * throws ClassCastException.
 */
package com.solvolio.commonlogos.prayers.module

import androidx.fragment.app.Fragment
import com.solvolio.commonlogos.prayers.viewinterface.IPrayerListsView

class PrayerListsModule {
    fun bindIPrayerListsView(prayerListsFragment: Fragment): IPrayerListsView
            = prayerListsFragment as IPrayerListsView
}
