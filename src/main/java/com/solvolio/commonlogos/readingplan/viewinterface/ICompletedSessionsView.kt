/*
 * Screen contract for completed reading sessions: it adds alerts, a list refresh and a hand-off to
 * one session's readings on top of the shared callbacks.
 */
package com.solvolio.commonlogos.readingplan.viewinterface

import com.solvolio.commonlogos.readingplan.model.ReadingSessionItem

interface ICompletedSessionsView : ICommonView {
    fun showUnownedResourceAlert()
    fun invalidReadingPlan()
    fun updateView(completedSessionItems:List<ReadingSessionItem>)
    fun showReadings(readingPlanId: String, readingPlanTitle:String?, sessionIndex:Int)
}
