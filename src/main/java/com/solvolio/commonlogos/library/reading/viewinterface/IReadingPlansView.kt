/*
 * Declares what a reading-plans screen must support, on top of ICommonView: showing plans split
 * into in-progress and completed lists, reflecting deletion and loading, moving to plan, session,
 * group and read-later screens, and sharing a plan with a group, including a callback for when
 * that sharing fails.
 */
package com.solvolio.commonlogos.library.reading.viewinterface

import com.solvolio.commonlogos.library.reading.model.ReadingPlansListItemInfo
import com.solvolio.commonlogos.readingplan.viewinterface.ICommonView
import com.solvolio.digitallibrary.IResourceInfo
import com.solvolio.documents.contracts.readingplan.ReadingPlanTemplate

interface IReadingPlansView : ICommonView {
    fun showReadingPlans(plansInProgress: List<ReadingPlansListItemInfo>, completedPlans: List<ReadingPlansListItemInfo>)
    fun deletedReadingPlan(readingPlanId: String)
    fun setLoadingReadingPlans(loadingDocumentId: String)
    fun navigatePlanOverview(readingPlanId: String, readingPlanTitle: String)
    fun navigateToReading(readingPlanId: String, readingPlanTitle: String, sessionIndex: Int)
    fun navigateToGroupReadings()
    fun navigateToReadLater()
    /**
     * Both arguments default to null, so a caller may open the dialog with a resource, a template,
     * both or neither.
     */
    fun showNewReadingPlanDialog(resource: IResourceInfo? = null, template: ReadingPlanTemplate? = null)
    fun navigateToReadingPlanOverview(readingPlanId: String, readingPlanTitle: String)
    fun sharePlan(readingPlanId: String)
    fun updateToShowGroup(readingPlanId: String)
    fun sharingWithGroupFailed()
}
