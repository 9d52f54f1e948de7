package com.solvolio.commonlogos.library.resources.viewinterface

import com.solvolio.commonlogos.library.resources.facet.model.FacetTerm
import com.solvolio.commonlogos.library.resources.presenter.LibrarySelectionPresenter
import com.solvolio.commonlogos.library.resources.presenter.ResourceDownloadPresenter
import com.solvolio.commonlogos.library.resources.presenter.ResourcePresenter
import com.solvolio.digitallibrary.CommonResourceType
import com.solvolio.digitallibrary.IResourceInfo
import com.solvolio.digitallibrary.ResourceInfo

import java.util.EnumSet

interface ILibraryParentFragment {
    /**
     * Facet terms that filter the resources the library view lists.
     */
    fun getFilters(): List<FacetTerm>

    /**
     * If audio view is selected. Otherwise, this function returns false.
     */
    val isAudio: Boolean

    fun getDownloadPresenter(): ResourceDownloadPresenter

    fun getResourcePresenter(): ResourcePresenter

    fun getSelectionPresenter(): LibrarySelectionPresenter

    /**
     * Contents of the "filter by name, topic..." field.
     */
    fun getFilterText(): String

    /**
     * Contents of the "filter by bible passage, bookmark..." field.
     */
    val traitText: String

    /**
     * Position of the chosen sort column.
     */
    val selectedSortColumnIndex: Int

    val showDownloadButton: Boolean

    /**
     * Set this to only request allow certain resource types form the view. If this returns an empty list, it
     * requests all resource types.
     */
    val requestedResourceTypes: EnumSet<CommonResourceType>

    fun handleResourceSelected(resourceId: String, playAudio: Boolean)

    /**
     * Updates the toolbar menu (number of selected resources, etc) when the underlying contents changes.
     */
    fun updateToolbarMenu()

    /**
     * Updates UI with number of resources selected outside of standard click handling
     */
    fun updateResourceCount(resourceCount: Int)

    fun requestKebabMenu(resourceIds: List<String>)

    fun showNewReadingPlanDialog(info: IResourceInfo)

    /**
     * Filters applied alongside getFilters that are not shown to the user.
     */
    val hiddenFilters: List<FacetTerm>

    fun showAddedToReadLaterMessage(text: CharSequence)

    /**
     * Decides per resource whether the custom button appears; customButtonClicked handles its
     * clicks.
     */
    fun shouldShowCustomButton(resourceInfo: ResourceInfo): Boolean

    fun customButtonClicked(resourceInfo: ResourceInfo)

    /**
     * Starts a search worksheet for the given resource.
     */
    fun createSearchWorksheetSection(info: IResourceInfo)
}
