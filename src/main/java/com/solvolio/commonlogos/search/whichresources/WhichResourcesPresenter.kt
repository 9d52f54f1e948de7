/*
 * Builds which-resources groups in the presenter's coroutine scope and hands them to the view.
 * Filter selections are forwarded to an optional receiver and silently dropped while it is unset.
 */
package com.solvolio.commonlogos.search.whichresources

import com.solvolio.architecture.CoroutineScopeBase
import com.solvolio.digitallibrary.search.SearchFilterItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class WhichResourcesPresenter(private val whichResourcesView: IWhichResources): CoroutineScopeBase() {
    var whichResourcesReceiver: IWhichResourcesReceiver? = null

    fun loadWhichResourcesGroups(currentFilter: SearchFilterItem) {
        launch(getDefaultErrorHandler()) {
            val groups = WhichResourcesGroupFactory.createWhichResourcesGroups(currentFilter, whichResourcesView)
            // The view update is relaunched on the main dispatcher, since the groups are built off
            // it.
            launch(Dispatchers.Main) {
                whichResourcesView.loadWhichResourceGroups(groups)
            }
        }
    }

    fun setSearchFilterItem(searchFilterItem: SearchFilterItem) {
        whichResourcesReceiver?.setSearchFilterItem(searchFilterItem)
    }
}
