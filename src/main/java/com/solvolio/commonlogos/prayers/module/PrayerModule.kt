/*
 * Returns the given Fragment cast to IPrayerView; a fragment lacking that interface throws
 * ClassCastException.
 */
package com.solvolio.commonlogos.prayers.module

import androidx.fragment.app.Fragment
import com.solvolio.commonlogos.prayers.viewinterface.IPrayerView

class PrayerModule {
    fun bindIPrayerView(prayerFragment: Fragment): IPrayerView
            = prayerFragment as IPrayerView
}
