/*
 * Contract for a host that supplies the worksheet section id and navigates between prayer screens.
 */
package com.solvolio.commonlogos.prayers.viewinterface

import com.solvolio.commonlogos.prayers.view.PrayersScreenType

interface IPrayersControllerFragment{
    fun getWorksheetSectionId(): String
    fun goToScreen(prayersScreen : PrayersScreenType, id: String?, parentId: String?, navigatedFromId: String?, updateSettings : Boolean)
}
