/*
 * View contract that shows group, private and today's prayer lists, with a progress indicator,
 * errors and a worksheet section id.
 */
package com.solvolio.commonlogos.prayers.viewinterface

import com.solvolio.commonlogos.prayers.model.PrayerList

interface IPrayerListsView : IErrorDisplayer{
    fun loadGroupPrayerLists(prayerLists: List<PrayerList>)
    fun loadPrivatePrayerLists(prayerLists: List<PrayerList>)
    fun loadTodaysPrayersList(prayerList: PrayerList)
    fun progressBarVisible(visible : Boolean)
    val worksheetSectionId : String
}
