/*
 * Callbacks a screen implements so group-reading logic can show loading, errors, plans, an empty
 * state and the join flow.
 */
package com.solvolio.commonlogos.library.groupreadings.viewinterface

import com.solvolio.commonlogos.library.groupreadings.model.GroupReadingInfo

interface IGroupReadingsView
{
  fun progressBarVisible(visible: Boolean)
  fun showErrorMessage(message: String)
  // totalPlans is passed apart from the list, so it need not equal that list's size.
  fun showGroupReadings(totalPlans: Int, groupReadingPlans: List<GroupReadingInfo>, appendToExistingReadings: Boolean)
  fun showEmptyState(isEmpty: Boolean)
  fun confirmConnectToPlan(documentId: String, title: String)
  fun joinedSuccessfully(readingPlanId: String, readingPlanTitle: String, ownsReadingPlanResource: Boolean)
}
