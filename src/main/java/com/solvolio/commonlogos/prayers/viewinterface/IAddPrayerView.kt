/*
 * View contract that offers a choice among prayer lists, with error display.
 */
package com.solvolio.commonlogos.prayers.viewinterface

import com.solvolio.commonlogos.prayers.model.PrayerList

interface IAddPrayerView : IErrorDisplayer {
    fun showSelectPrayerListDialog(prayerLists : List<PrayerList>, selected : Int)
}
