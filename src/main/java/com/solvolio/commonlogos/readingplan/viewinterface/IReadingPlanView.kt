/*
 * Contract for one reading plan screen: it renders plan info, opens readings or completed
 * sessions, and reports unowned resources or an invalid plan.
 */
package com.solvolio.commonlogos.readingplan.viewinterface

import com.solvolio.commonlogos.readingplan.model.ReadingPlanInfo

interface IReadingPlanView : ICommonView {
    fun showUnownedResourceAlert()
    fun invalidReadingPlan()
    fun showReadingsUsingResourceFragment(readingPlanId: String, readingPlanTitle:String?, sessionIndex: Int)
    fun showCompletedSessions()
    fun updateView(readingPlanInfo: ReadingPlanInfo)
    fun openLansavioApp()
}
