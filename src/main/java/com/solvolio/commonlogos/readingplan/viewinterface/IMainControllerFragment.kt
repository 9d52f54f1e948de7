/*
 * Contract for the host fragment that switches between reading plan screens, opens the plan
 * resource view and toggles progress. It also supplies the worksheet section id.
 */
package com.solvolio.commonlogos.readingplan.viewinterface

import com.solvolio.commonlogos.readingplan.view.ReadingPlanScreenType

interface IMainControllerFragment {
    fun getWorksheetSectionId(): String
    fun progressBarVisible(visible: Boolean)
    fun showReadingPlanResourceFragment(readingPlanId: String, sessionIndex: Int, readingIndex: Int, disableNavigationAnimation: Boolean)
    /**
     * When omitted, animation stays enabled, sessionIndex defaults to 0 and readingIndex defaults
     * to -1.
     */
    fun goToScreen(screenType:ReadingPlanScreenType, readingPlanId:String?, readingPlanTitle:String?, updateWorksheetSettings: Boolean, disableNavigationAnimation: Boolean = false, sessionIndex: Int = 0, readingIndex: Int = -1)
}
