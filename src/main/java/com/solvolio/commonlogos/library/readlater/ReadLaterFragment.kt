/*
 * Shows the library list restricted to resources tagged for read later, reusing
 * LibraryFragmentBase for listing, search and facets. The fragment hides selection, downloads and
 * the cart, and adds a per-resource button that starts a reading plan. When that plan is created,
 * the resource loses its read-later tag before the base handling runs. Each time the count
 * updates, it decides whether to swap the list controls for an empty-state panel, which needs
 * onViewCreated to have built the panel first.
 */
package com.solvolio.commonlogos.library.readlater

import android.os.Bundle
import android.view.View

import androidx.appcompat.widget.Toolbar

import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.TrackerUtility
import com.solvolio.commonlogos.app.AppFeature
import com.solvolio.commonlogos.app.EmptyStateViewManager
import com.solvolio.commonlogos.library.resources.facet.model.FacetTerm
import com.solvolio.commonlogos.library.resources.facet.model.SqlStatement
import com.solvolio.commonlogos.library.resources.facet.model.facetcategory.FacetCategoryType
import com.solvolio.commonlogos.library.resources.view.LibraryFragmentBase
import com.solvolio.digitallibrary.IResourceInfo
import com.solvolio.digitallibrary.ReadLaterHelper
import com.solvolio.digitallibrary.ReadingPlanManager
import com.solvolio.digitallibrary.ResourceInfo
import com.solvolio.navigation.ScreenNavigator
import com.solvolio.workspace.IWorkspaceModalFragment
import com.solvolio.workspace.LibraryScreen

/**
 * Also a workspace modal, so leaving the screen goes through ScreenNavigator rather than ordinary
 * fragment navigation.
 */
class ReadLaterFragment : LibraryFragmentBase(), IWorkspaceModalFragment {
    private lateinit var emptyStateViewManager: EmptyStateViewManager
    override val useTrailingTitleFormat = true
    /**
     * Controls hidden when the empty-state panel replaces the list.
     */
    private val mainControlsViewIds = listOf(
            R.id.in_your_library,
            R.id.resource_count,
            R.id.resources_count_title,
            R.id.library_list_filter,
            R.id.facet_filter,
            R.id.sort_image
    )

    /**
     * Gives the fragment a non-null arguments Bundle from construction onward.
     */
    init {
        arguments = Bundle()
    }

    override val screenName: String = "ReadLaterFragment"
    override val isShowShoppingCart: Boolean = false
    override val allowSelecting = false
    override val showDownloadButton = false
    /**
     * The `!!` throws if the product configuration has no read-later feature entry or that entry
     * has no title.
     */
    override fun getScreenTitle(isConnected: Boolean): String = CommonLogosServices.getProductConfiguration().getAppFeatureInfoMap()[AppFeature.READ_LATER]?.title!!
    override fun searchHint() = getString(R.string.read_later_search_hint)

    /**
     * Setting this will make the [LibraryFragmentBase] always filter by a Read Later tag
     */
    override val hiddenFilters get() = listOf(FacetTerm(FacetCategoryType.READ_LATER, "readLater", "Read Later", SqlStatement(where = "(UserTags LIKE '%" + ReadLaterHelper.readLaterName + "%')")))

    override fun initializeToolbar(toolbar: Toolbar) {
        setToolbar(toolbar)
    }

    /**
     * The plan button appears only for resource types ReadingPlanManager accepts.
     */
    override fun shouldShowCustomButton(resourceInfo: ResourceInfo) = ReadingPlanManager.canCreateReadingPlanFor(resourceInfo.type)

    /**
     * Logs the tap, then starts the plan; readingPlanCreated later drops the resource from read
     * later.
     */
    override fun customButtonClicked(resourceInfo: ResourceInfo) {
        TrackerUtility.sendEvent("Read Later", "Start Plan")
        startReadingPlan(resourceInfo.resourceId)
    }

    /**
     * Runs after super so the toolbar exists. It wires back navigation and menu routing, then
     * builds the empty-state panel that showEmptyStateScreen relies on.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val toolbar = getToolbar()
        toolbar.title = getScreenTitle()

        toolbar.setNavigationOnClickListener {
            val navigator = ScreenNavigator.get(toolbar.context)
            navigator?.goBack()
        }

        toolbar.setOnMenuItemClickListener { menuItem ->
            optionsItemSelected(menuItem)
        }

        // The panel's action button returns to the library tab through showLibraryBooksScreen.
        emptyStateViewManager = EmptyStateViewManager(view, R.attr.readLaterEmptyStateImage, R.string.read_later_empty_state_title,
            R.string.read_later_empty_state_description, R.string.read_later_empty_state_start) {
            showLibraryBooksScreen()
        }
    }

    override fun updateResourceCount(resourceCount: Int) {
        super.updateResourceCount(resourceCount)
        // The empty state shows only for a truly empty read-later list. A count of 0 while search
        // text or user filters are set leaves the list controls, so a search that simply matched
        // nothing is not mistaken for an empty list.
        showEmptyStateScreen(resourceCount == 0 && getFilterText().isEmpty() && !isUserFilters())
    }

    private fun showEmptyStateScreen(isEmpty: Boolean) {
        // Post to the view's UI thread before touching the controls.
        view?.post {
            // Controls are only ever hidden here; a false value leaves their visibility as it is.
            if (isEmpty) {
                mainControlsViewIds.forEach { id ->
                    getView()?.findViewById<View>(id)?.visibility = View.GONE
                }
            }
            emptyStateViewManager.show(isEmpty)
        }
    }

    private fun showLibraryBooksScreen() {
        // The `!!` throws if no navigator is reachable from this context.
        val navigator = ScreenNavigator.get(context)!!
        navigator.goBackWithResult(LibraryScreen.Tab.LIBRARY)
    }

    override fun readingPlanCreated(readingPlanId: String, readingPlanTitle: String, resourceId: String) {
        // The tag is removed before the base class reacts, so the resource leaves read later
        // first.
        ReadLaterHelper.removeFromReadLater(resourceId)
        super.readingPlanCreated(readingPlanId, readingPlanTitle, resourceId)
    }

    override fun createSearchWorksheetSection(info: IResourceInfo) {
        // The modal is closed before the base class creates the worksheet section.
        val navigator = ScreenNavigator.get(context)!!
        navigator.goBack()

        super.createSearchWorksheetSection(info)
    }
}
