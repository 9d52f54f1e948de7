package com.solvolio.commonlogos.resourcedisplay

import androidx.fragment.app.FragmentActivity
import com.solvolio.commonlogos.IUserInputsModel
import com.solvolio.commonlogos.SelectionActionItem
import com.solvolio.commonlogos.search.ReferenceRange
import com.solvolio.digitallibrary.ResourceDisplayRegion
import com.solvolio.documents.contracts.notes.NoteInfo

/**
 * A fragment hosting a resource panel display; activity is null while it is not attached.
 */
interface IResourcePanelDisplayFragment {
    val activity: FragmentActivity?
    val panelDisplay: ResourcePanelDisplay?

    /**
     * This is the best reference to save or restore to a history item, or to navigate to an exact reading location.
     * @return - The best reference to use for saving this location as a reading history item.
     */
    val bestReferenceForPaneLocation: String?
    val inlineSearchQuery: String?

    /**
     * @return Returns the canonical search reference range if exists, or null
     */
    val inlineSearchReferenceRange: ReferenceRange?
    fun onShowPanelWorkIndicator(show: Boolean, delay: Boolean)
    /**
     * The returned list and its items may be null.
     */
    fun createHighlightActionItems(noteInfos: List<NoteInfo>): List<SelectionActionItem?>?
    fun createUserInputsModel(findInputBoxOffset: IFindInputBoxOffset): IUserInputsModel?
    fun showCreateHighlightDialog(region: ResourceDisplayRegion?)
    /**
     * The flag is passed straight through to the parent's requestHideShowActionBar, whose
     * parameter is named hidden.
     */
    fun requestHideShowActionBar(hide: Boolean)
    fun requestHideShowActionBarActions()
    fun setSubtitle(headerMilestoneText: String?)
    fun setTitle(resourceTitle: String?, abbreviatedTitle: String?)
    /**
     * Returns a section number for the given worksheet section id.
     */
    fun getSectionNumberForWorksheet(worksheetSectionId: String): Int
    /**
     * Returns how many sections the worksheet has for the given section id.
     */
    fun getNumberOfSectionsForWorksheet(worksheetSectionId: String): Int
}
