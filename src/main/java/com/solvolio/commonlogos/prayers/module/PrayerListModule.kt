/*
 * Returns the given Fragment cast to IPrayerListView; a fragment that does not implement it throws
 * ClassCastException.
 */
package com.solvolio.commonlogos.prayers.module

import androidx.fragment.app.Fragment
import com.solvolio.commonlogos.prayers.viewinterface.IPrayerListView

class PrayerListModule {
    fun bindIPrayerListView(prayerListFragment: Fragment): IPrayerListView
            = prayerListFragment as IPrayerListView
}
