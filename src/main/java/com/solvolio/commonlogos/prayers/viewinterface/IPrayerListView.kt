/*
 * View contract for one prayer list: display it, toggle progress, report errors, request deletions
 * and open a new-prayer dialog.
 */
package com.solvolio.commonlogos.prayers.viewinterface

import com.solvolio.commonlogos.prayers.model.PrayerList

interface IPrayerListView : IErrorDisplayer{
    val worksheetSectionId : String
    fun loadPrayerList(prayerList: PrayerList)
    fun progressBarVisible(visible : Boolean)
    fun deletePrayerRequested(prayerId : String, prayerListId: String)
    fun showNewPrayerDialog(defaultPrayerListId : String, defaultPrayerListTitle : String)
}
