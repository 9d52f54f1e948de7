package com.solvolio.workspace

import com.solvolio.commonlogos.OpenLocation
import com.solvolio.commonlogos.resourcedisplay.ReadingFeatureArguments
import com.solvolio.commonlogos.resourcedisplay.ResourcePanelNavigationRequest
import com.solvolio.datatypes.IDataTypeReference
import com.solvolio.navigation.ScreenNavigator
import com.solvolio.utility.ParametersDictionary
import com.solvolio.workspace.model.WorksheetSection

/**
 * Contract between workspace callers and its implementation; settings travel as serialized
 * strings, not as ParametersDictionary objects.
 */
interface IWorkspaceManager {
    /**
     * The whole workspace is exposed as one JSON string.
     */
    val currentWorkspaceAsJson: String

    /**
     * Returns null when no section of the type is shown.
     */
    fun findSimilarWorksheetSectionOfType(type: String, optionalGuideType: String? = null): WorksheetSection?

    fun findSimilarResourceWorksheetSection(settings: String): WorksheetSection?

    fun getWorksheetIndex(settings: String): Int

    fun isWorksheetShown(worksheetId: String): Boolean

    fun removeWorksheetSection(section: WorksheetSection)

    fun isWorksheetSectionShown(sectionId: String): Boolean

    /**
     * Defaults to true; pass false to change and show a section without touching history or the
     * linkset.
     */
    fun updateAndGoToSection(worksheetSection: WorksheetSection, settings: String, updateHistoryAndLinkset: Boolean? = true)

    /**
     * Both lookups take a section id, so position and count are resolved from the worksheet
     * holding that section.
     */
    fun getSectionNumberInWorksheet(sectionId: String): Int

    fun getNumberOfWorksheetSections(sectionId: String): Int

    /**
     * Displays the given pages in the workspace editor.
     *
     * @param settingsList  Settings for the given pages
     * @param link          If true, link the new page to the currently shown Reading Panel Screen
     * @param splitWorksheet If true, show the resource in a new worksheet, if false, show in existing worksheet
     * @param screenNavigator The screen navigator to use to show the resources.
     */
    fun showInWorkspaceEditor(settingsList: List<ParametersDictionary>, link: Boolean, splitWorksheet: Boolean, screenNavigator: ScreenNavigator)

    fun isWorkspaceEditorVisible(): Boolean

    fun setWorkspaceEditorVisible(visible: Boolean)

    /**
     * Opens a reference in the Workspace Editor if it isn't already open
     */
    fun route(request: ReadingFeatureArguments, location: OpenLocation, updateHistoryAndLinkset: Boolean): Boolean

    /**
     * Shorter overloads of route; the defaults they apply are left to the implementation.
     */
    fun route(request: ReadingFeatureArguments, location: OpenLocation): Boolean

    fun route(request: ReadingFeatureArguments): Boolean

    /**
     * Routes a resource panel navigation request to the given worksheet section.
     */
    fun route(worksheetSectionId: String, request: ResourcePanelNavigationRequest, location: OpenLocation): Boolean

    fun route(worksheetSectionId: String, request: ResourcePanelNavigationRequest, location: OpenLocation, updateHistoryAndLinkset: Boolean): Boolean

    /**
     * Gets the resource id shown in the given section.
     */
    fun getResourceInSection(sectionId: String?): String?

    fun getOpenResourceIds(): List<String>

    /**
     * Update the source and destination [WorksheetSection] LinkSet by finding the panel section and
     * creating the source update.
     */
    fun updateLinkSet(sourceWorksheetSectionId: String?, reference: IDataTypeReference?)

    /**
     * Returns null when neither the resource nor its series covers the reference.
     */
    fun tryGetSeriesPosition(resourceId: String?, reference: IDataTypeReference): ParametersDictionary?

    /**
     * Returns an Int, read as how many sections were removed; zero means the document id matched
     * nothing.
     */
    fun removeWorksheetSectionsWithDocumentId(documentId: String): Int


    /**
     * Opens a worksheet section with the given settings.
     * @param settings The worksheet section settings.
     */
    fun openWorksheetSection(settings: String)

    /**
     * Updates the currently open worksheet section with the new settings.
     * @param settings    New parameters dictionary
     */
    fun updateOpenWorksheetSection(settings: String)


    /**
     * Updates the notes settings of the given section.
     * @param sectionId    The section to update
     * @param screenHistory      The screen history to store
     */
    fun updateNotesSettings(sectionId: String, screenHistory: String, id: String?)

    /**
     * Updates the settings of all open worksheet sections with the provided settings
     * @param settings    New parameters dictionary
     */
    fun updateAllWorksheetSectionSettings(settings: String): Int

    /**
     * Add a tab to the worksheet based on the given [ParametersDictionary] settings,
     * then navigate to the new tab (with animation).
     */
    fun addWorksheet(settings: String)

    /**
     * Add a tab to the worksheet based on the given [ParametersDictionary] settings,
     * then navigate to the new tab (with animation, if requested).
     */
    fun addWorksheet(settings: String, animate: Boolean)

    /**
     * Set the first worksheet to the notes panel
     * @param settings The [ParametersDictionary] settings.
     */
    fun goToNotesWorksheet(settings: String)

    /**
     * Updates the settings of the given worksheet section.
     * @param worksheetSectionId: The section id to save the settings
     * @param settings The [ParametersDictionary] settings.
     */
    fun updateWorksheetSectionSettings(worksheetSectionId: String, settings: String)

}
