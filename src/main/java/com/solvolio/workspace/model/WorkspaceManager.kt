/*
 * Keeps one current workspace in memory and persists every workspace as JSON in the default shared
 * preferences under "Mobile/Workspace/<id>", with "Mobile/Workspace/LastUsed" holding the id of
 * the last one opened. A workspace holds worksheets, and each worksheet holds sections whose
 * settings are a ParametersDictionary string: the empty key "" holds the document type, "Id" the
 * resource id and "TemplateName" the guide template. Routing calls turn a request into a settings
 * string and choose a target: an existing section, a new split section or a new worksheet. Almost
 * every change follows the same order: edit the model in place, call saveWorkspace (a background
 * save plus onUpdated to workspace observers), then notify the worksheets observers or the
 * observers of the one worksheet. Reading currentWorkspace loads, creates and caches the model on
 * first use. openWorkspace and addWorkspace replace it and drop all per-worksheet observers.
 */
package com.solvolio.workspace.model

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.util.Log
import android.widget.Toast

import androidx.preference.PreferenceManager

import com.solvolio.architecture.CoroutineScopeBase
import com.solvolio.architecture.Subscription
import com.solvolio.architecture.SubscriptionOfT
import com.solvolio.architecture.UIContextHolder
import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.commonlogos.LogosServices
import com.solvolio.commonlogos.LogosUriUtility
import com.solvolio.commonlogos.OpenLocation
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.app.Logos4AppCommandUtility
import com.solvolio.commonlogos.reading.ReadingPanelKind
import com.solvolio.commonlogos.resourcedisplay.ReadingFeatureArguments
import com.solvolio.commonlogos.resourcedisplay.ResourcePanelNavigationRequest
import com.solvolio.commonlogos.resourcedisplay.ResourcePanelUtility
import com.solvolio.datatypes.IDataTypeReference
import com.solvolio.digitallibrary.LogosRefUri
import com.solvolio.digitallibrary.LogosResUri
import com.solvolio.digitallibrary.ResourceField
import com.solvolio.digitallibrary.ResourceFieldSet
import com.solvolio.navigation.ScreenNavigator
import com.solvolio.notes.view.NotesScreenType
import com.solvolio.utility.JsonUtility
import com.solvolio.utility.LogosUri
import com.solvolio.utility.ParametersDictionary
import com.solvolio.utility.android.ApplicationUtility
import com.solvolio.workspace.IWorkspaceManager
import com.solvolio.workspace.WorkspaceEditorScreen

import java.io.File
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Date
import java.util.TimeZone
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

import kotlin.jvm.JvmStatic

import kotlinx.coroutines.launch

object WorkspaceManager : CoroutineScopeBase(), IWorkspaceManager {
    /**
     * Screen position of a section within a worksheet, derived from the section's index and the
     * device orientation.
     */
    enum class SectionPosition {
        TOP, BOTTOM,
        LEFT, RIGHT,
        FILL;

        companion object {
            /**
             * Cached once, because values() builds a new array on every call.
             */
            private val positions = SectionPosition.values()
            /**
             * Adds LEFT.ordinal (2) to the index in landscape. Portrait index 0 gives TOP and 1
             * gives BOTTOM; landscape index 0 gives ordinal 2, LEFT, and 1 gives ordinal 3, RIGHT.
             * An index whose shifted value matches no ordinal gives null, e.g. landscape index 3
             * gives 5.
             */
            fun fromInt(value: Int, context: Context) = positions.find {
                it.ordinal == value + if (context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) LEFT.ordinal else 0
            }
        }
    }

    /**
     * While true, isWorksheetShown and isWorksheetSectionShown both return false, so no worksheet
     * counts as visible behind the editor.
     */
    private var workspaceEditorVisible = false
    /**
     * Reading this goes through the currentWorkspace getter, so it can load, create or save a
     * workspace if none is cached yet.
     */
    override val currentWorkspaceAsJson: String
        get() = JsonUtility.toPrettyJson(currentWorkspace)
    override fun isWorkspaceEditorVisible() = workspaceEditorVisible
    override fun setWorkspaceEditorVisible(visible: Boolean) {
        workspaceEditorVisible = visible
    }

    /**
     * Index of the worksheet being moved to before the selection settles. isWorksheetSectionShown
     * treats it as shown, and setSelectedWorksheet always resets it to null.
     */
    private var movingToWorksheetIndex: Int? = null
    /**
     * Backing cache for currentWorkspace; null until the getter first resolves a workspace.
     * saveCurrentWorkspace reads this field directly so that it never triggers a load.
     */
    private var workspaceModel: Workspace? = null
    private val workspaceObservers: MutableList<WorkspaceObserver> = arrayListOf()
    /**
     * A copy-on-write list, so observers can subscribe or unsubscribe while a dispatch is
     * iterating it.
     */
    private val worksheetsObservers: CopyOnWriteArrayList<WorksheetsObserver> = CopyOnWriteArrayList()
    /**
     * Observers per worksheet, keyed by worksheet id. The dispatch methods copy each list with
     * toList before iterating, and openWorkspace and addWorkspace clear the whole map.
     */
    private val worksheetObservers: MutableMap<String, MutableList<WorksheetObserver>> = mutableMapOf()
    private val worksheetSettingsMapper = WorksheetSettingsMapper()
    /**
     * Used to recognize resource ids and to normalize them before they are compared.
     */
    internal val libraryCatalog = CommonLogosServices.getLibraryCatalog()

    /**
     * Runs once, on first access to the object. The upgrade reads and saves synchronously, and
     * pruning is launched afterwards as a background task. The observer lists are declared above
     * this block, so the dispatches made by the upgrade find them empty.
     */
    init {
        upgradeSavedWorkspacesIfNecessary()
        pruneSavedWorkspacesIfNecessary()
    }

    /**
     * Resolves the workspace in order: the cached model, then the workspace whose id is stored
     * under LastUsed, then the legacy two-pane settings, then the product's default workspace,
     * then a newly built default. A result with no worksheets is swapped for a single
     * preferred-Bible worksheet. The whole chain runs only when the cache is empty. After it runs,
     * LastUsed is rewritten, and the workspace is saved only when it came from storage, from
     * legacy settings or from the product configuration.
     */
    val currentWorkspace: Workspace
        get() {
            workspaceModel?.let {
                return it
            }

            // Get preference for the last used workspace
            val sharedPreferenceWorkspaceId = PreferenceManager.getDefaultSharedPreferences(ApplicationUtility.getApplicationContext())
                .getString("Mobile/Workspace/LastUsed", null)

            // First check if there is a workspace model that was last used
            sharedPreferenceWorkspaceId?.let {
                // A null result here leaves workspaceModel null, so the legacy lookup below still
                // runs.
                workspaceModel = loadWorkspace(it)
            }

            // If no last-used workspace then check if there is a model from a previous version
            if (workspaceModel == null) {
                workspaceModel = loadLegacyWorkspace()
            }
            // The workspace found so far is reloaded by its id, so the result comes from the
            // stored copy under that id. A legacy workspace was never stored, so it is kept as
            // found when this reload yields null.
            val foundWorkspace = workspaceModel
            // A workspace found by either lookup is saved again at the end. One built from scratch
            // below keeps this false unless the product default applies.
            var shouldSaveWorkspace = foundWorkspace != null
            workspaceModel = foundWorkspace?.let {
                loadWorkspace(foundWorkspace.id) ?: foundWorkspace
            }

            // Otherwise, use the default workspace configured for the product
            val configuration = CommonLogosServices.getProductConfiguration()
            // Only product configurations that implement WorkspaceProductConfiguration offer a
            // default workspace. Any other configuration skips straight to createDefaultWorkspace.
            if (workspaceModel == null && configuration is WorkspaceProductConfiguration) {
                workspaceModel = configuration.defaultWorkspace
                shouldSaveWorkspace = workspaceModel != null
            }

            // Otherwise, create the default workspace
            if (workspaceModel == null) {
                // This always assigns a non-null workspace, which is what makes the !! on the
                // return line hold.
                workspaceModel = createDefaultWorkspace()
            }

            // If the workspace has no worksheets, fall back to a workspace showing the user's preferred Bible
            val hasNoWorksheets = workspaceModel?.worksheets?.isEmpty() ?: false
            if (hasNoWorksheets) {
                workspaceModel = createPreferredBibleWorkspace()
            }

            // Save a preference referencing the workspace model
            workspaceModel?.id?.let {
                // LastUsed is written in the background, so a read right after this may still see
                // the previous id.
                saveLastWorkspacePreference(it)
                if (shouldSaveWorkspace) {
                    saveCurrentWorkspace()
                }
            }

            // Runs only on this resolving path; cached reads return earlier and do not call
            // setLastAccessed.
            workspaceModel?.setLastAccessed()
            return workspaceModel!!
        }

    /**
     * BIBLE gives a single worksheet with the configured default Bible. Every other kind takes the
     * product's default workspace, or a built default when there is none. openWorkspace then saves
     * the outgoing workspace and switches to the new one.
     */
    fun resetWorkspace(resetWorkspaceKind: WorkspaceResetKind) {
        val workspace = when (resetWorkspaceKind) {
            WorkspaceResetKind.BIBLE -> createBibleWorkspace()
            else -> {
                val configuration = CommonLogosServices.getProductConfiguration()
                var workspace: Workspace? = null
                if (configuration is WorkspaceProductConfiguration) {
                    workspace = configuration.defaultWorkspace
                }
                workspace
            }
        }

        openWorkspace(workspace ?: createDefaultWorkspace())
    }

    /**
     * Stored in default preferences and read as true until something has been written. The setter
     * stores its argument exactly as given.
     */
    var bibleButtonFirstClick: Boolean
        get() = PreferenceManager.getDefaultSharedPreferences(ApplicationUtility.getApplicationContext())
            .getBoolean("BIBLE_BUTTON_FIRST_CLICK", true)
        set(showPopup) {
            PreferenceManager.getDefaultSharedPreferences(ApplicationUtility.getApplicationContext())
                .edit()
                .putBoolean("BIBLE_BUTTON_FIRST_CLICK", showPopup)
                .apply()
        }

    /**
     * Returns the first worksheet that owns a section with this id, or null when no section
     * matches.
     */
    fun getWorksheetForSectionId(worksheetSectionId: String?): Worksheet? =
        currentWorkspace.worksheets.firstOrNull { worksheet ->
            worksheet.sections.any { it.id == worksheetSectionId }
        }

    /**
     * A linear scan over every section of every worksheet. The non-local return exits at the first
     * id match, and the result is null when nothing matches.
     */
    fun getWorksheetSectionForId(worksheetSectionId: String?): WorksheetSection? {
        currentWorkspace.worksheets.forEach { worksheet ->
            worksheet.sections.forEach { section ->
                if (section.id == worksheetSectionId) {
                    return section
                }
            }
        }

        return null
    }

    /**
     * A worksheet with exactly one section reports FILL whatever the orientation. Otherwise the
     * section's index goes through fromInt, e.g. the second section of a split worksheet in
     * landscape gives RIGHT. The result is null for an id that is in no worksheet.
     */
    fun getWorksheetSectionPosition(worksheetSectionId: String): SectionPosition? {
        currentWorkspace.worksheets.forEach {
            it.sections.forEachIndexed { index, worksheetSection ->
                if (worksheetSection.id == worksheetSectionId) {
                    return if (it.sections.size == 1) {
                        SectionPosition.FILL
                    } else {
                        val context = ApplicationUtility.getApplicationContext()
                        SectionPosition.fromInt(index, context)
                    }
                }
            }
        }

        return null
    }

    /**
     * Gathers the sections of all worksheets and keeps those whose linkSet equals the argument.
     * Because this uses plain equality, passing null returns every unlinked section.
     */
    internal fun getWorksheetSectionsForLinkSet(linkSet: String?): List<WorksheetSection> {
        val sections = ArrayList<WorksheetSection>()
        currentWorkspace.worksheets.forEach {
            sections.addAll(it.sections)
        }
        return sections.filter { linkSet == it.linkSet }
    }

    /**
     * Routes a reading-feature request. A null panel kind means the request URI is tried as a
     * resource URI first and then as a reference URI. RESOURCE kinds are rebuilt into settings
     * from a logos4 URI. Document and guide kinds are mapped to a settings string and placed
     * according to location. The result is false only when the mapper yields nothing or the kind
     * is not handled; every other path returns true, even when nothing was opened.
     */
    override fun route(
        request: ReadingFeatureArguments,
        location: OpenLocation,
        updateHistoryAndLinkset: Boolean
    ): Boolean {
        when (request.panelKind) {
            null -> {
                // Both parses are attempted up front; the resource form wins when both succeed.
                val logosResUri = LogosResUri.tryCreate(request.requestUri)
                val logosRefUri = LogosRefUri.tryCreate(request.requestUri)
                if (logosResUri != null) {
                    with(logosResUri) {
                        if (libraryCatalog.isRecognizedResourceId(resourceId)) {
                            val resourceId = libraryCatalog.normalizeResourceId(resourceId)
                            val settings = Logos4AppCommandUtility.parametersDictionaryFromLogosResUri(logosResUri)
                            // Overwrites the URI's own Id with the normalized form, so sections
                            // store the catalog's canonical id.
                            settings["Id"] = resourceId
                            // updateHistoryAndLinkset is not passed on here, so navigateToResource
                            // uses its default of true.
                            navigateToResource(resourceId, settings, request.targetWorksheetSectionId)
                        } else {
                            // An unrecognized resource id only shows a toast, and the method still
                            // returns true.
                            Toast.makeText(UIContextHolder.context, R.string.resource_cannot_be_opened, Toast.LENGTH_LONG).show()
                        }
                    }
                } else if (null != logosRefUri) {
                    logosRefUri.reference?.let {
                        // The reference is handled in a background coroutine, so route returns
                        // before the navigation happens.
                        navigateToReference(it)
                    }
                }

            }

            ReadingPanelKind.RESOURCE -> {
                // Only a parsable URI with the logos4 scheme and an "Id" parameter is acted on.
                // Anything else falls through silently and still returns true.
                val uri = LogosUri.tryCreate(request.requestUri)
                val resourceId = uri?.parameters?.get("Id")
                if (uri != null &&
                    uri.scheme == "logos4" &&
                    resourceId != null) {
                    val normalizedResourceId = libraryCatalog.normalizeResourceId(resourceId)
                    val settings = ParametersDictionary()
                    if (uri.segment != null) {
                        // The URI segment is stored under the empty key, the same key that the
                        // find methods read as the document type. The parameters are copied
                        // afterwards, so a parameter named "" would replace it.
                        settings[""] = uri.segment
                    }
                    uri.parameters.entries.forEach { (key, value) ->
                        settings[key] = value
                    }
                    navigateToResource(normalizedResourceId, settings, request.targetWorksheetSectionId, updateHistoryAndLinkset)
                }
            }

            ReadingPanelKind.READING_PLAN_DOCUMENT,
            ReadingPanelKind.CLIPPINGS_DOCUMENT,
            ReadingPanelKind.PASSAGE_LIST_DOCUMENT,
            ReadingPanelKind.SERMON_DOCUMENT,
            ReadingPanelKind.PRAYERS,
            ReadingPanelKind.TOPIC_GUIDE,
            ReadingPanelKind.PASSAGE_GUIDE,
            ReadingPanelKind.WORD_STUDY_GUIDE,
            ReadingPanelKind.TEXT_COMPARISON_GUIDE,
            ReadingPanelKind.EXEGETICAL_GUIDE,
            ReadingPanelKind.FACTBOOK,
            ReadingPanelKind.SEARCH,
            ReadingPanelKind.NOTES_TNG,
            ReadingPanelKind.MEDIA_OVERVIEW -> {
                // A request the mapper cannot express as worksheet settings makes route return
                // false without changing anything.
                val worksheetSettings = worksheetSettingsMapper.worksheetSettingsFromReadingFeatureArguments(request) ?: return false
                when (location) {
                    OpenLocation.NEW_TAB -> addWorksheet(worksheetSettings, true)
                    // The new section is inserted at index 1, after the target's first section.
                    // splitterPositionUpdated saves and notifies even when the target worksheet is
                    // not found.
                    OpenLocation.SPLIT_WORKSHEET -> {
                        getWorksheetForSectionId(request.targetWorksheetSectionId)?.let {
                            addWorksheetSection(it, 1, worksheetSettings)
                        }
                        splitterPositionUpdated()
                    }

                    // Replaces whatever the first section shows, regardless of which section made
                    // the request.
                    OpenLocation.REPLACE_SECTION_ONE -> {
                        getWorksheetForSectionId(request.targetWorksheetSectionId)?.let {
                            navigateToReadingFeature(
                                worksheetSettings,
                                it.sections[0].id,
                                updateHistoryAndLinkset
                            )
                        }
                    }

                    // Expects a split worksheet, because sections[1] needs at least two sections.
                    OpenLocation.REPLACE_SECTION_TWO -> {
                        getWorksheetForSectionId(request.targetWorksheetSectionId)?.let {
                            navigateToReadingFeature(
                                worksheetSettings,
                                it.sections[1].id,
                                updateHistoryAndLinkset
                            )
                        }
                    }

                    // Prefers the requesting section when it still exists. Otherwise it reuses the
                    // first section of the same Logos 4 type and guide type, and when there is
                    // none it opens a new worksheet.
                    OpenLocation.SIMILAR -> {
                        val sectionId = if (request.targetWorksheetSectionId != null &&
                            getWorksheetSectionForId(request.targetWorksheetSectionId) != null
                        ) {
                            request.targetWorksheetSectionId
                        } else {
                            val (logos4Type, optionalGuideType) = Logos4AppCommandUtility.getLogos4TypeFromReadingPanelKind(request.panelKind)
                            val sectionForSameDocumentType = findSimilarWorksheetSectionOfType(
                                logos4Type,
                                optionalGuideType
                            )
                            sectionForSameDocumentType?.id
                        }
                        if (sectionId != null) {
                            navigateToReadingFeature(worksheetSettings, sectionId, updateHistoryAndLinkset)
                        } else {
                            addWorksheet(worksheetSettings, true)
                        }
                    }

                    else -> navigateToReadingFeature(worksheetSettings, request.targetWorksheetSectionId)
                }
            }

            else -> {
                // Kinds not listed above are logged and reported as not routed.
                Log.i("WorkspaceManager", "Unhandled feature: ${request.panelKind}")
                return false
            }
        }

        return true
    }

    /**
     * The save and onSelected happen only when the index actually changes. movingToWorksheetIndex
     * is cleared in every case, which ends the in-transit state set by addWorksheet and the
     * navigate methods.
     */
    fun setSelectedWorksheet(index: Int) {
        val workspace = currentWorkspace
        if (workspace.selectedIndex != index) {
            workspace.selectedIndex = index
            saveWorkspace(workspace)
            dispatchWorksheetsOnSelected(index = index)
        }
        movingToWorksheetIndex = null
    }

    /**
     * Saves and notifies onNavigated only when the index differs from the current selection, but
     * leaves selectedIndex itself unchanged.
     */
    private fun navigateToWorksheetIndex(index: Int) {
        val workspace = currentWorkspace
        if (workspace.selectedIndex != index) {
            saveWorkspace(workspace)
            dispatchWorksheetsOnNavigated(index = index)
        }
    }

    /**
     * Takes no position: the caller must already have written the splitter value on the worksheet.
     * This only saves and notifies onSplitterPositionChanged.
     */
    fun splitterPositionUpdated() {
        val workspace = currentWorkspace
        saveWorkspace(workspace)
        dispatchWorksheetsOnSplitterPositionChanged()
    }

    /**
     * Null when no worksheet has this id.
     */
    fun getWorksheetSections(worksheetId: String) =
        currentWorkspace.worksheets.find { it.id == worksheetId }?.sections

    /**
     * A placeholder worksheet with no sections and splitter 0, flagged pending. It is inserted and
     * selected like any other worksheet, and clearPendingWorksheets removes it if it is still
     * pending when another workspace is opened.
     */
    fun addPendingWorksheet(index: Int) {
        val worksheet = Worksheet(
            createId(),
            0.0f,
            arrayListOf()
        )
        worksheet.isPending = true

        addWorksheet(index, worksheet)
    }

    /**
     * Inserts an empty-settings placeholder section and splits the worksheet at 0.5. It saves but
     * dispatches nothing to that worksheet's observers, unlike addWorksheetSection.
     */
    fun addPendingWorksheetSection(worksheet: Worksheet, sectionIndex: Int) {
        val workspace = currentWorkspace
        val section = WorksheetSection(createId(), "")
        section.isPending = true

        worksheet.sections.add(sectionIndex, section)
        worksheet.splitterPosition = 0.5F

        saveWorkspace(workspace)
    }

    /**
     * The overloads without an index insert directly after the selected worksheet, e.g.
     * selectedIndex 1 inserts at 2.
     */
    override fun addWorksheet(settings: String) = addWorksheet(settings, animate = false)
    override fun addWorksheet(settings: String, animate: Boolean) {
        addWorksheet(currentWorkspace.selectedIndex + 1, settings, animate)
    }
    fun addWorksheet(index: Int, settings: String, animate: Boolean = false) =
        addWorksheet(index, createWorksheetWithSettings(settings), animate)
    fun addWorksheet(worksheet: Worksheet) =
        addWorksheet(currentWorkspace.selectedIndex + 1, worksheet)
    fun addWorksheet(index: Int, worksheet: Worksheet) = addWorksheet(index, worksheet, animate = false)
    /**
     * The insert index is clamped to the list size, e.g. index 10 in a three-worksheet list
     * appends at 3. movingToWorksheetIndex is set before the insert and dispatch, so observers
     * reacting to onAdded already see the new worksheet as shown. setSelectedWorksheet then
     * selects it and clears that index.
     */
    fun addWorksheet(index: Int, worksheet: Worksheet, animate: Boolean) {
        val workspace = currentWorkspace
        val newIndex = Math.min(workspace.worksheets.size, index)
        movingToWorksheetIndex = newIndex
        workspace.worksheets.add(newIndex, worksheet)
        saveWorkspace(workspace)
        dispatchWorksheetsOnAdded(newIndex, worksheet, animate)
        setSelectedWorksheet(newIndex)
    }

    /**
     * Finds the first worksheet containing a match, then the first matching section inside it.
     * indexOfFirst gives -1 when nothing matches, and getOrNull turns that into a null result.
     */
    private fun findWorksheetIndexAndSection(sectionTest: (WorksheetSection) -> Boolean): Pair<Int, WorksheetSection>? {
        val worksheets = currentWorkspace.worksheets
        val worksheetIndex = worksheets.indexOfFirst { worksheet -> worksheet.sections.any(sectionTest) }
        val worksheet = worksheets.getOrNull(worksheetIndex) ?: return null
        val worksheetSection = worksheet.sections.find(sectionTest) ?: return null
        return Pair(worksheetIndex, worksheetSection)
    }

    /**
     * Picks a resource that can show the reference. When the resource has no info or no reference
     * supersets, it is used as is. If one of its supersets intersects the reference, it is used.
     * If it belongs to a series, the first resource in that series whose supersets intersect the
     * reference is used instead. Otherwise the result is null.
     */
    override fun tryGetSeriesPosition(resourceId: String?, reference: IDataTypeReference): ParametersDictionary? {
        val catalog = LogosServices.getLibraryCatalog()
        val currentResourceInfo = catalog.getResourceInfo(resourceId, ResourceFieldSet(
            ResourceField.RESOURCE_ID,
            ResourceField.TYPE,
            ResourceField.TITLE,
            ResourceField.SERIES,
            ResourceField.USER_SERIES_TITLE,
            ResourceField.REFERENCE_SUPERSETS
        ))
        if (currentResourceInfo == null ||
            currentResourceInfo.referenceSupersets == null
        ) {
            Log.d("WorkspaceManager", "Resource doesn't have supersets, so just attempt to navigate to the requested reference")
            return ResourcePanelUtility.createLogos4AppCommand(resourceId, null, reference.saveToString())
        } else {
            Log.d("WorkspaceManager", "Looking to see if the current resource ${currentResourceInfo.title} supports ${reference.renderCurrentLocalePlainText()}")
            // any stops at the first superset that intersects the reference after conversion.
            val match = currentResourceInfo.referenceSupersets.any{it.intersectsWithConversion(reference)}
            if (match) {
                Log.d("WorkspaceManager", "This resource supports that reference")
                return ResourcePanelUtility.createLogos4AppCommand(resourceId, null, reference.saveToString())
            } else if (currentResourceInfo.bestSeriesTitle.isNotEmpty()) {
                val seriesName = currentResourceInfo.bestSeriesTitle
                Log.d("WorkspaceManager", "This resource doesn't support that reference, but it is in series $seriesName")
                val resourceIdsInSeries = CommonLogosServices.getLibraryCatalog().getRecordIdsBySeries(seriesName)
                val resourceInfosInSeries = CommonLogosServices.getLibraryCatalog().getResourceInfos(resourceIdsInSeries, ResourceFieldSet(
                    ResourceField.RESOURCE_ID,
                    ResourceField.TITLE,
                    ResourceField.REFERENCE_SUPERSETS
                ))
                Log.d("WorkspaceManager", "Found ${resourceInfosInSeries.size} resources in the series named $seriesName")
                // The search covers every resource in the series, the requested one included, and
                // keeps the first match in catalog order.
                val possibleResourceInfo = resourceInfosInSeries.find { it.referenceSupersets.any{reference.intersectsWithConversion(it)} }
                if (possibleResourceInfo != null) {
                    Log.d("WorkspaceManager", "Found linked resource ${possibleResourceInfo.title}")
                    return ResourcePanelUtility.createLogos4AppCommand(possibleResourceInfo.resourceId, null, reference.saveToString())
                } else {
                    Log.d("WorkspaceManager", "This resource doesn't support the reference, and neither does any other resource in the series")
                }
            } else {
                Log.d("WorkspaceManager", "Reference doesn't fall in the superset of the current resource, and there are no matching resources - ${currentResourceInfo.resourceId} ${currentResourceInfo.type} ${currentResourceInfo.series}")
            }
        }
        return null
    }

    /**
     * Builds a single-section worksheet with splitter 0 without inserting it into the workspace.
     */
    fun buildWorksheet(settings: String): Worksheet {
        return createWorksheetWithSettings(settings)
    }

    /**
     * A null reference is ignored. Otherwise the linked-section update runs in a background
     * coroutine with the default error handler.
     */
    override fun updateLinkSet(sourceWorksheetSectionId: String?, reference: IDataTypeReference?) {
        if (reference == null) {
            return
        }

        launch(getDefaultErrorHandler()) {
            updateLinkSetTask(sourceWorksheetSectionId, reference)
        }
    }

    /**
     * Compares the selected index with the worksheet's index. An unknown id gives -1, which
     * matches only a selectedIndex of -1.
     */
    override fun isWorksheetShown(worksheetId: String): Boolean {
        if (isWorkspaceEditorVisible()) {
            return false
        }

        val worksheetIndex = currentWorkspace.worksheets.indexOfFirst { it.id == worksheetId }
        return currentWorkspace.selectedIndex == worksheetIndex
    }

    /**
     * Creates the observer list for a worksheet on its first subscription. The map is cleared on
     * openWorkspace and addWorkspace, so a subscription made before a workspace switch no longer
     * receives dispatches.
     */
    fun observeWorksheet(worksheetId: String, observer: WorksheetObserver): Subscription {
        var observers = worksheetObservers[worksheetId]
        if (observers == null) {
            observers = mutableListOf()
            worksheetObservers[worksheetId] = observers
        }
        observers.add(observer)
        return SubscriptionOfT(observers, observer)
    }

    override fun route(
        worksheetSectionId: String,
        request: ResourcePanelNavigationRequest,
        location: OpenLocation
    ): Boolean {
        // Defaults updateHistoryAndLinkset to true.
        return route(worksheetSectionId, request, location, true)
    }

    /**
     * Routes a resource-panel request coming from a section. The source section must exist, or
     * nothing happens. If it already shows the same normalized resource and location is
     * PREFER_CURRENT, navigation is left to the caller and false is returned. A request without a
     * primary resource goes to the reference in the background and also returns false. routed
     * becomes true only when a location branch runs.
     */
    override fun route(
        worksheetSectionId: String,
        request: ResourcePanelNavigationRequest,
        location: OpenLocation,
        updateHistoryAndLinkset: Boolean): Boolean {
        var routed = false
        val primaryResource = request.primaryResource
        val resourceId = primaryResource?.resourceId
        Log.i("WorkspaceManager", "route request from $worksheetSectionId for resourceId $resourceId targeting worksheet section ${request.targetWorksheetSectionId}")
        if (primaryResource != null) {
            val requestResourceId = libraryCatalog.normalizeResourceId(primaryResource.resourceId)
            val worksheetSection = getWorksheetSectionForId(worksheetSectionId)
            if (worksheetSection != null) {
                val settings = ParametersDictionary(worksheetSection.settings)
                // The section's stored id is normalized too, so differently written forms of one
                // resource compare equal.
                val sectionResourceId = libraryCatalog.normalizeResourceId(settings["Id"])
                Log.i("WorkspaceManager", "found current worksheet section ${worksheetSection.id} with has resourceId $sectionResourceId")
                // For example, a section showing resource X asked for X with PREFER_CURRENT
                // defers. The same request with NEW_TAB, or any request for another resource,
                // navigates.
                if (sectionResourceId != requestResourceId || location != OpenLocation.PREFER_CURRENT) {

                    Log.i("WorkspaceManager", "looking for a current workspace section with resource $requestResourceId")
                    // The settings are rebuilt from the request URI, so the new section receives
                    // the request's parameters rather than the source section's.
                    val uri = LogosUriUtility.createLogosResUriFromResourcePanelNavigationRequest(request)
                    val parameters = Logos4AppCommandUtility.parametersDictionaryFromLogosResUri(uri)
                    when (location) {
                        // Inserts a new worksheet after the selected one, without animation.
                        OpenLocation.NEW_TAB -> addWorksheet(parameters.toString())
                        OpenLocation.SPLIT_WORKSHEET -> {
                            val worksheet = getWorksheetForSectionId(worksheetSection.id)
                            worksheet?.let {
                                addWorksheetSection(worksheet, 1, parameters.toString())
                            }
                            // Runs after the section insert so that the saved split state and the
                            // splitter notification include the new section.
                            splitterPositionUpdated()
                        }
                        OpenLocation.REPLACE_SECTION_ONE -> {
                            val worksheet = getWorksheetForSectionId(worksheetSection.id)
                            if (worksheet != null) {
                                val section = worksheet.sections[0]
                                // Replaces the first section of the requesting worksheet with the
                                // resource.
                                navigateToResource(requestResourceId, parameters, section.id, updateHistoryAndLinkset)
                            }
                        }

                        OpenLocation.REPLACE_SECTION_TWO -> {
                            val worksheet = getWorksheetForSectionId(worksheetSection.id)
                            if (worksheet != null) {
                                // Expects a split worksheet, because sections[1] needs at least
                                // two sections.
                                val section = worksheet.sections[1]
                                navigateToResource(requestResourceId, parameters, section.id, updateHistoryAndLinkset)
                            }
                        }
                        else -> navigateToResource(requestResourceId, parameters, request.targetWorksheetSectionId, updateHistoryAndLinkset)
                    }
                    // Set once any location branch has run, even if that branch found no worksheet
                    // to act on.
                    routed = true
                } else {
                    Log.i("WorkspaceManager", "current worksheet section has the requested resourceId, defer navigation to it")
                }
            }
        } else {
            request.reference?.let { navigateToReference(it) }
        }
        return routed
    }

    override fun route(request: ReadingFeatureArguments): Boolean {
        // Defaults to opening the feature in a new worksheet.
        return route(request, OpenLocation.NEW_TAB)
    }

    override fun route(request: ReadingFeatureArguments, location: OpenLocation): Boolean {
        // Defaults updateHistoryAndLinkset to true.
        return route(request, location, true)
    }

    /**
     * Lists every stored workspace by scanning all default-preference keys with the workspace
     * prefix, skipping LastUsed, stripping the prefix to get ids and loading each one. Entries
     * that load as null are dropped. The order follows the preference map's iteration.
     */
    fun savedWorkspaces(): List<Workspace> {
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(
            ApplicationUtility.getApplicationContext()
        ).all
        val savedWorkspacePrefixKey = "Mobile/Workspace/"
        val workspaceIds = sharedPreferences.filterKeys {
            it.startsWith(savedWorkspacePrefixKey) && it != "Mobile/Workspace/LastUsed"
        }.mapKeys {
            it.key.replace(savedWorkspacePrefixKey, "")
        }
        return workspaceIds.mapNotNull {
            loadWorkspace(it.key)
        }
    }

    /**
     * Builds a new workspace from the given settings and opens the workspace editor on it. Two
     * settings with splitWorksheet become one split worksheet; any other count gives one worksheet
     * per settings string, even when splitWorksheet is true. With link, every section joins
     * "link-set-A". The workspace becomes current through addWorkspace before the editor screen is
     * pushed, and that screen is kept out of history.
     */
    @SuppressLint("SimpleDateFormat")
    override fun showInWorkspaceEditor(
        settingsList: List<ParametersDictionary>,
        link: Boolean,
        splitWorksheet: Boolean,
        screenNavigator: ScreenNavigator
    ) {
        val worksheets = ArrayList<Worksheet>()
        if (splitWorksheet && settingsList.size == 2) {
            worksheets.add(createSplitWorksheetWithSettings(settingsList[0].toString(), settingsList[1].toString()))
        } else {
            settingsList.forEach {
                worksheets.add(createWorksheetWithSettings(it.toString()))
            }
        }
        if (link) {
            worksheets.forEach {
                it.sections.forEach { section ->
                    section.linkSet = "link-set-A"
                }
            }
        }
        // The pattern writes a literal Z, so the formatter is set to UTC to make that suffix true.
        val iso8601format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'")
        iso8601format.timeZone = TimeZone.getTimeZone("UTC")
        val lastDate = iso8601format.format(Date())

        // The new workspace has an empty name and selects its first worksheet.
        addWorkspace (Workspace(
            createId(),
            "",
            0,
            worksheets,
            lastDate
        ))

        screenNavigator.buildNavigation(WorkspaceEditorScreen()).excludeFromHistory().go()
    }

    /**
     * The order matters. Per-worksheet observers are dropped first, so the section removals made
     * by clearPendingWorksheets reach no per-worksheet observer. The outgoing workspace is saved
     * without its pending placeholders. Only then is the model swapped, onChanged sent, LastUsed
     * updated and the incoming workspace saved.
     */
    fun openWorkspace(workspace: Workspace) {
        worksheetObservers.clear()
        clearPendingWorksheets()
        saveWorkspace(currentWorkspace)
        workspaceModel = workspace
        dispatchWorkspaceChange(workspace)
        saveLastWorkspacePreference(workspace.id)
        workspaceModel?.setLastAccessed()
        saveWorkspace(workspace)
    }

    /**
     * An existing section with the same raw "Id" and type only has its worksheet navigated to; its
     * settings are left unchanged. When there is no match, takeIf yields null and the elvis adds
     * an animated worksheet after the selected one. run returns Unit, which is non-null, so the
     * elvis is skipped when a match is found.
     */
    override fun openWorksheetSection(settings: String) {
        getWorksheetIndex(settings)
            .takeIf { it != -1 }
            ?.run { navigateToWorksheetIndex(this) }
        ?: addWorksheet(settings, animate = true)
    }

    /**
     * Same flow as openWorksheetSection, except that the matching section is given the new
     * settings and its observers are notified before the navigation.
     */
    override fun updateOpenWorksheetSection(settings: String) {
        getWorksheetIndexUpdateSettings(settings)
            .takeIf { it != -1 }
            ?.run { navigateToWorksheetIndex(this) }
        ?: addWorksheet(settings, animate = true)
    }

    /**
     * Inserts at sectionIndex, resets the splitter to 0.5, saves, then tells this worksheet's
     * observers about the new section.
     */
    fun addWorksheetSection(worksheet: Worksheet, sectionIndex: Int, settings: String) {
        val workspace = currentWorkspace
        val section = WorksheetSection(createId(), settings)
        worksheet.sections.add(sectionIndex, section)
        worksheet.splitterPosition = 0.5F
        saveWorkspace(workspace)
        dispatchWorksheetSectionOnAdded(worksheet.id, sectionIndex, worksheet)
    }

    /**
     * Gives the new settings to every section whose raw "Id" equals the new one; a missing Id
     * matches sections that have none. Matches are collected first and assigned afterwards.
     * Nothing is saved or dispatched here, and the return value is the number of sections changed.
     */
    override fun updateAllWorksheetSectionSettings(settings: String): Int {
        var count = 0
        val newSettings = ParametersDictionary(settings)
        val newResourceId = newSettings["Id"]
        currentWorkspace.worksheets.forEach { worksheet ->
            val sections = ArrayList<WorksheetSection>()
            worksheet.sections.forEach { section ->
                val sectionSettings = ParametersDictionary(section.settings)
                val sectionResourceId = sectionSettings["Id"]
                if (sectionResourceId == newResourceId) {
                    sections.add(section)
                }
            }

            sections.forEach { section ->
                section.settings = settings
                count++
            }
        }

        return count
    }

    /**
     * Saves only when the settings actually change. Unknown ids and unchanged settings do nothing,
     * and no observer is notified.
     */
    override fun updateWorksheetSectionSettings(worksheetSectionId: String, settings: String) {
        val section = getWorksheetSectionForId(worksheetSectionId)
        if (section != null && section.settings != settings) {
            section.settings = settings
            saveCurrentWorkspace()
        }
    }

    /**
     * When the mapper cannot express the arguments as settings, the error is logged and nothing
     * changes.
     */
    fun updateAndGoToSection(
        worksheetSection: WorksheetSection,
        readingFeatureArguments: ReadingFeatureArguments,
        updateHistoryAndLinkset: Boolean
    ) {
        val worksheetSettings = worksheetSettingsMapper.worksheetSettingsFromReadingFeatureArguments(readingFeatureArguments)
        if (worksheetSettings == null) {
            Log.e("WorkspaceManager", "Could not go to $readingFeatureArguments")
        } else {
            updateAndGoToSection(worksheetSection, worksheetSettings, updateHistoryAndLinkset)
        }
    }

    /**
     * Stores the settings (saving only if they changed), tells the worksheet's observers, then
     * navigates to that worksheet. A null flag reaches observers as true.
     */
    override fun updateAndGoToSection(
        worksheetSection: WorksheetSection,
        settings: String,
        updateHistoryAndLinkset: Boolean?) {
        updateWorksheetSectionSettings(worksheetSection.id, settings)
        getWorksheetForSectionId(worksheetSection.id)?.run {
            dispatchWorksheetSectionOnChanged(this.id, worksheetSection, updateHistoryAndLinkset)
            navigateToWorksheetIndex(currentWorkspace.worksheets.indexOf(this))
        }
    }

    /**
     * Removes, saves and notifies onRemoved. selectedIndex is not adjusted here.
     */
    fun removeWorksheet(index: Int) {
        val workspace = currentWorkspace

        workspace.worksheets.removeAt(index)
        saveWorkspace(workspace)
        dispatchWorksheetsOnRemoved(index)
    }

    /**
     * The splitter is reset to 0 for the remaining single section. Section observers hear about
     * the removal, and worksheets observers hear about the splitter change.
     */
    fun removeWorksheetSection(index: Int, sectionIndex: Int) {
        val workspace = currentWorkspace
        val worksheet = workspace.worksheets[index]

        worksheet.sections.removeAt(sectionIndex)
        worksheet.splitterPosition = 0.0F
        saveWorkspace(workspace)

        dispatchWorksheetSectionOnRemoved(worksheet.id, sectionIndex)
        dispatchWorksheetsOnSplitterPositionChanged()
    }

    /**
     * Also deletes any captured photo file that the section refers to. Removing the last section
     * removes the whole worksheet. The return after the first match stops the iteration over the
     * list that was just modified.
     */
    override fun removeWorksheetSection(section: WorksheetSection) {
        currentWorkspace.worksheets.forEachIndexed { worksheetIndex, worksheet ->
            worksheet.sections.forEachIndexed { sectionIndex, worksheetSection ->
                if (worksheetSection == section) {
                    val sectionSettings = section.settings
                    deletePhoto(sectionSettings)
                    if (worksheet.sections.size > 1) {
                        removeWorksheetSection(worksheetIndex, sectionIndex)
                    }
                    else {
                        removeWorksheet(worksheetIndex)
                    }
                    return
                }
            }
        }
    }

    /**
     * Builds a Resource-type template for the document id and removes matching sections one at a
     * time, searching again after each removal, until none is left. The return value is the number
     * removed, e.g. 2 for a document open in two sections.
     */
    override fun removeWorksheetSectionsWithDocumentId(documentId: String): Int {
        var worksheetSection: WorksheetSection?
        var numberRemoved = 0

        val paramsDictionary = ParametersDictionary()
        paramsDictionary["Id"] = documentId
        paramsDictionary[""] = "Resource"
        val templateString = paramsDictionary.toString()

        worksheetSection = findSimilarResourceWorksheetSection(templateString)
        // The "Resource" type key makes findSimilarResourceWorksheetSection match any section by
        // its "Id", so this loop removes each section showing the document.
        while(worksheetSection != null) {
            removeWorksheetSection(worksheetSection)
            worksheetSection = findSimilarResourceWorksheetSection(templateString)
            numberRemoved += 1
        }

        return numberRemoved
    }

    /**
     * Swaps in the model and saves without notifying worksheets observers. updateWorksheetPosition
     * sends the matching notifications.
     */
    fun swapWorksheetPositions(fromPosition: Int, toPosition: Int) {
        val workspace = currentWorkspace
        Collections.swap(workspace.worksheets, fromPosition, toPosition)
        saveWorkspace(workspace)
    }

    /**
     * A null linkSet takes the section out of any link set. Unknown section ids are ignored.
     */
    fun updateWorksheetSectionLinkSet(worksheetSectionId: String, linkSet: String?) {
        getWorksheetSectionForId(worksheetSectionId)?.run {
            this.linkSet = linkSet
            saveWorkspace(currentWorkspace)
        }
    }

    /**
     * Does not move anything in the list. It reads the worksheet already at toPosition, so the
     * model must have been reordered first, e.g. through swapWorksheetPositions. It then reports
     * the move as a removal at fromPosition and an insertion at toPosition.
     */
    fun updateWorksheetPosition(fromPosition: Int, toPosition: Int) {
        val workspace = currentWorkspace
        dispatchWorksheetsOnRemoved(fromPosition)
        dispatchWorksheetsOnAdded(toPosition, workspace.worksheets[toPosition], false)
        saveWorkspace(workspace)
    }

    fun worksheetSectionUpdated(section: WorksheetSection) {
        // Only notifies the section's worksheet observers, with updateHistoryAndLinkset true. It
        // does not save.
        getWorksheetForSectionId(section.id)?.run { dispatchWorksheetSectionOnChanged(this.id, section) }
    }

    /**
     * A settings string without a type under "" gives null. A Resource type matches the first
     * section with the same raw "Id". Any other type is matched by type and TemplateName through
     * findSimilarWorksheetSectionOfType.
     */
    override fun findSimilarResourceWorksheetSection(settings: String): WorksheetSection? {
        val newSettingsDictionary = ParametersDictionary(settings)
        val newType = newSettingsDictionary[""] ?: return null
        if (newType == "Resource") {
            // Find the first section with the resource id of the new section
            val newResourceId = newSettingsDictionary["Id"]
            currentWorkspace.worksheets.forEach { worksheet ->
                worksheet.sections.forEach { section ->
                    val sectionSettings = ParametersDictionary(section.settings)
                    if (sectionSettings["Id"] == newResourceId) {
                        return section
                    }
                }
            }
            return null
        } else {
            // Look for an existing worksheet section of the same document type as the new one.
            return findSimilarWorksheetSectionOfType(
                newType,
                newSettingsDictionary["TemplateName"]
            )
        }
    }

    /**
     * Returns the first section in worksheet order whose type equals the argument. A null
     * optionalGuideType accepts any template, e.g. type "TopicGuide" with null returns the first
     * topic guide of any template.
     */
    override fun findSimilarWorksheetSectionOfType(type: String, optionalGuideType: String?): WorksheetSection? {
        currentWorkspace.worksheets.forEach { worksheet ->
            worksheet.sections.forEach { section ->
                val sectionSettings = ParametersDictionary(section.settings)
                val sectionType = sectionSettings[""]
                if (sectionType == type) {
                    // same document type, e.g. "TopicGuide"
                    if (optionalGuideType == null || optionalGuideType == sectionSettings["TemplateName"]) {
                        return section
                    }
                }
            }
        }

         return null
    }

    /**
     * Finds the worksheet containing a section with the same resource id and document type as the settings provided.
     *
     * @param settings The settings string for the worksheet section
     * @return The index of the worksheet, or -1 if not found
     */
    override fun getWorksheetIndex(settings: String): Int {
        // Ids are compared as stored, without normalization, and both "Id" and type must match; a
        // missing key matches only a missing key.
        val newSettingsDictionary = ParametersDictionary(settings)
        val newResourceId = newSettingsDictionary["Id"]
        val newType = newSettingsDictionary[""]
        currentWorkspace.worksheets.forEachIndexed { worksheetIndex, worksheet ->
            worksheet.sections.forEach { section ->
                val sectionSettings = ParametersDictionary(section.settings)
                val sectionResourceId = sectionSettings["Id"]
                val sectionType = sectionSettings[""]
                if (sectionResourceId == newResourceId && sectionType == newType) {
                    return worksheetIndex
                }
            }
        }
        return -1
    }

    /**
     * Matches on the normalized new id against the section's stored id, plus the type and
     * TemplateName. Only the first match is rewritten with the new settings, saved and dispatched
     * before its worksheet index is returned.
     */
    fun getWorksheetIndexUpdateSettings(settings: String): Int {
        val newSettingsDictionary = ParametersDictionary(settings)
        val newResourceId = newSettingsDictionary["Id"]
        val normalizedResourceId = libraryCatalog.normalizeResourceId(newResourceId)
        val newType = newSettingsDictionary[""]
        val newGuide = newSettingsDictionary["TemplateName"]
        currentWorkspace.worksheets.forEachIndexed { worksheetIndex, worksheet ->
            worksheet.sections.forEach { section ->
                val sectionSettings = ParametersDictionary(section.settings)
                val sectionResourceId = sectionSettings["Id"]
                val sectionType = sectionSettings[""]
                val sectionGuide = sectionSettings["TemplateName"]
                if (sectionResourceId == normalizedResourceId && sectionType == newType && sectionGuide == newGuide) {
                    section.settings = settings
                    saveCurrentWorkspace()
                    getWorksheetForSectionId(section.id)?.run {
                        dispatchWorksheetSectionOnChanged(this.id, section)
                    }
                    return worksheetIndex
                }
            }
        }
        return -1
    }

    /**
     * Finds the worksheet section with same settings used in Reference Scanner. Matches the CaptureFileLocation to see if it is an existing section or not.
     *
     * @param settings The settings string for the worksheet section
     * @return The index of the worksheet containing the section, or -1 if not found
     */
    fun getReferenceScannerWorksheetIndex(settings: String): Int {
        val newSettingsDictionary = ParametersDictionary(settings)
        val newType = newSettingsDictionary[""]
        val newPhotoLocation = newSettingsDictionary["CaptureFileLocation"]
        // When neither side has a CaptureFileLocation, any section of the same type matches.
        currentWorkspace.worksheets.forEachIndexed { worksheetIndex, worksheet ->
            worksheet.sections.forEach { section ->
                val sectionSettings = ParametersDictionary(section.settings)
                val sectionType = sectionSettings[""]
                val phothoLocation = sectionSettings["CaptureFileLocation"]
                if (sectionType == newType && phothoLocation == newPhotoLocation) {
                    return worksheetIndex
                }
            }
        }
        return -1
    }

    /**
     * Walks worksheets from the last index down, so removals never shift an index that has not
     * been visited yet. A worksheet that is pending or whose sections are all pending goes
     * entirely. Otherwise only its pending sections are removed, highest index first, for the same
     * reason. Each removal saves and dispatches on its own.
     */
    fun clearPendingWorksheets() {
        val workspace = currentWorkspace
        for (i in workspace.worksheets.size-1 downTo 0) {
            val worksheet = workspace.worksheets[i]
            if (worksheet.isPending || worksheet.isEverySectionPending) {
                removeWorksheet(i)
            } else {
                worksheet.sections.indices.reversed()
                    .asSequence()
                    .filter { worksheet.sections[it].isPending }
                    .forEach { removeWorksheetSection(i, it) }
            }
        }
    }

    /**
     * Workspace observers receive onUpdated after each save and onChanged when the current
     * workspace is replaced.
     */
    fun observeWorkspace(observer: WorkspaceObserver): Subscription {
        workspaceObservers.add(observer)
        return SubscriptionOfT(workspaceObservers, observer)
    }

    /**
     * The list is copy-on-write, so the returned subscription can be disposed during a dispatch.
     */
    fun observeWorksheets(observer: WorksheetsObserver): Subscription {
        worksheetsObservers.add(observer)
        return SubscriptionOfT(worksheetsObservers, observer)
    }

    /**
     * Returns the resource id in the settings of the given worksheet section, or null if there is none.
     */
    override fun getResourceInSection(sectionId: String?): String? {
        // A null section id returns null before any lookup.
        if (sectionId == null)
            return null
        val worksheetSection = WorkspaceManager.getWorksheetSectionForId(sectionId)
        val settings = ParametersDictionary(worksheetSection?.settings)

        return settings["Id"]
    }

    override fun getNumberOfWorksheetSections(sectionId: String): Int {
        // -1 when the section belongs to no worksheet.
        val worksheet = getWorksheetForSectionId(sectionId)
        return worksheet?.sections?.size ?: -1
    }

    override fun getSectionNumberInWorksheet(sectionId: String): Int {
        val worksheet = getWorksheetForSectionId(sectionId)
        // Compares each section with the result of looking the id up again, and gives -1 when the
        // section is in no worksheet.
        return worksheet?.sections?.indexOfFirst { section -> (section == getWorksheetSectionForId(sectionId)) } ?: -1
    }

    /**
     * A section counts as shown when its worksheet is selected or is the one being moved to. An
     * unknown section gives index -1, which matches only a selectedIndex of -1.
     */
    override fun isWorksheetSectionShown(sectionId: String): Boolean {
        if (isWorkspaceEditorVisible()) {
            return false
        }

        val worksheet = getWorksheetForSectionId(sectionId)
        val worksheetIndex = currentWorkspace.worksheets.indexOfFirst { it == worksheet }
        return (
            currentWorkspace.selectedIndex == worksheetIndex ||
            movingToWorksheetIndex == worksheetIndex
        )
    }

    /**
     * Reuses an existing notes section only when the settings carry a NotesId and the last entry
     * of the comma-separated NotesScreenHistory is NOTE. The selected worksheet is searched first,
     * then every worksheet in order, and the first NotesTNG section found takes the settings. In
     * every other case a new animated worksheet is added.
     */
    override fun goToNotesWorksheet(settings: String) {
        val newSettingsDictionary = ParametersDictionary(settings)
        val notesScreenHistory = newSettingsDictionary["NotesScreenHistory"]?.split(",")
        val lastEntry = notesScreenHistory?.last()
        val notesIdPathParam = newSettingsDictionary["NotesId"]

        if (lastEntry != null && notesIdPathParam != null) {
            if (lastEntry == NotesScreenType.NOTE.name) {
                val workspace = currentWorkspace
                val currentWorkspaceSheet = workspace.worksheets.getOrNull(workspace.selectedIndex)
                val workspaceSections = currentWorkspaceSheet?.sections
                workspaceSections?.forEach { worksheetSection ->
                    if (checkSectionForNotesTool(worksheetSection, settings, workspace.selectedIndex)) {
                        return
                    }
                }

                // This pass scans the selected worksheet again; its sections were already rejected
                // above, so the result is unchanged.
                currentWorkspace.worksheets.forEachIndexed { index, worksheet ->
                    worksheet.sections.forEach { section ->
                        if (checkSectionForNotesTool(section, settings, index)) {
                            return
                        }
                    }
                }
            }
        }

        addWorksheet(settings, animate = true)
    }

    /**
     * Rewrites NotesScreenHistory every time. NotesId is replaced only by a non-empty id, so null
     * or "" keeps the old one. The workspace is saved even when the section id is not found.
     */
    override fun updateNotesSettings(sectionId: String, screenHistory: String, id: String?) {
        val section = getWorksheetSectionForId(sectionId)
        val sectionSettings = ParametersDictionary(section?.settings)
        sectionSettings["NotesScreenHistory"] = screenHistory
        if (!id.isNullOrEmpty()) {
            sectionSettings["NotesId"] = id
        }
        section?.settings = sectionSettings.toString()
        saveCurrentWorkspace()
    }

    /**
     * Any section of type NotesTNG qualifies, whatever note it shows, and its settings are
     * replaced wholesale. The caller must pass the index of the worksheet that holds this section,
     * because that index is what gets navigated to.
     */
    private fun checkSectionForNotesTool(worksheetSection: WorksheetSection, settings: String, index: Int): Boolean {
        val newSectionSettings = ParametersDictionary(worksheetSection.settings)
        val sectionType = newSectionSettings[""]
        if (sectionType == "NotesTNG") {
            worksheetSection.settings = settings
            saveCurrentWorkspace()
            getWorksheetForSectionId(worksheetSection.id)?.run {
                dispatchWorksheetSectionOnChanged(this.id, worksheetSection)
            }
            navigateToWorksheetIndex(index)
            return true
        }
        return false
    }

    /**
     * Null or empty ids never match, not even each other. Identical strings match without
     * consulting the catalog. Otherwise the normalized forms are compared, so two different
     * spellings of one resource count as equal.
     */
    internal fun resourceIdsAreEqual(one: String?, two: String?): Boolean {
        if (one.isNullOrEmpty() || two.isNullOrEmpty()) {
            return false
        }
        else if (one == two) {
            return true
        }
        else {
            return libraryCatalog.normalizeResourceId(one) == libraryCatalog.normalizeResourceId(two)
        }
    }

    /**
     * An id that is null or not found opens the settings in a new animated worksheet instead.
     * Otherwise the section takes the settings, its worksheet is marked as the one being moved to,
     * observers are told, and the worksheet is selected, which clears that mark.
     */
    private fun navigateToReadingFeature(settings: String, targetWorksheetSectionId: String?, updateHistoryAndLinkset: Boolean? = true) {
        val (worksheetIndex, worksheetSection) = findWorksheetIndexAndSection {
            it.id == targetWorksheetSectionId
            } ?: return addWorksheet(settings, animate = true)

        movingToWorksheetIndex = worksheetIndex
        worksheetSection.settings = settings
        saveCurrentWorkspace()

        getWorksheetForSectionId(worksheetSection.id)?.run {
            dispatchWorksheetSectionOnChanged(this.id, worksheetSection, updateHistoryAndLinkset)
        }

        setSelectedWorksheet(worksheetIndex)
    }

    /**
     * Looks up the target in three stages. First the explicit section id; if it is given but not
     * found, the search falls through. Next the first section whose "Id" resolves equal to
     * resourceId. Last, a new animated worksheet. A found section has its settings replaced, is
     * saved and dispatched, and its worksheet is selected.
     */
    internal fun navigateToResource(resourceId: String, settings: ParametersDictionary, targetWorksheetSectionId: String? = null, updateHistoryAndLinkset: Boolean? = true) {
        val (worksheetIndex, worksheetSection) =
            targetWorksheetSectionId?.let {
                Log.i("WorkspaceManager","looking for worksheet section $it to process navigation request")
                findWorksheetIndexAndSection { section ->
                    section.id == it
                }
            }
            ?: run {
                Log.i("WorkspaceManager","looking for a current workspace section with resourceId $resourceId to replace with $settings")
                findWorksheetIndexAndSection { section ->
                    resourceIdsAreEqual(ParametersDictionary(section.settings)["Id"], resourceId)
                }
            }
            ?: run {
                Log.i("WorkspaceManager","no existing worksheet found for resource $resourceId, create a new worksheet with settings: $settings")
                return addWorksheet(settings.toString(), animate = true)
            }

        movingToWorksheetIndex = worksheetIndex
        Log.i("WorkspaceManager","worksheet section ${worksheetSection.id} at index $worksheetIndex selected to process the resource request")
        Log.i("WorkspaceManager","updated worksheet section ${worksheetSection.id} with settings: $settings")
        worksheetSection.settings = settings.toString()
        saveCurrentWorkspace()

        getWorksheetForSectionId(worksheetSection.id)?.run {
            dispatchWorksheetSectionOnChanged(this.id, worksheetSection, updateHistoryAndLinkset)
        }

        setSelectedWorksheet(worksheetIndex)
    }

    /**
     * Runs the reference navigation as a background coroutine, so callers return before it
     * finishes.
     */
    private fun navigateToReference(reference: IDataTypeReference) {
        Log.i("WorkspaceManager","request to navigate to reference: ${reference.saveToString()}")
        launch(getDefaultErrorHandler()) {
            navigateToReferenceTask(reference)
        }
    }

    /**
     * Deletes the file named by CaptureFileLocation if it exists. A missing or empty location does
     * nothing, and the result of delete is ignored.
     */
    private fun deletePhoto(settings: String) {
        val settingsDictionary = ParametersDictionary(settings)
        val photoLocation = settingsDictionary["CaptureFileLocation"]
        if (!photoLocation.isNullOrEmpty()) {
            with(File(photoLocation)) { if (exists()) delete() }
        }
    }

    /**
     * Uses the cache field rather than the getter, so when no workspace is loaded this does
     * nothing instead of loading one.
     */
    internal fun saveCurrentWorkspace() {
        val workspace = workspaceModel
        if (workspace != null) {
            saveWorkspace(workspace = workspace)
        }
    }

    /**
     * Unlike openWorkspace, this neither clears pending worksheets nor saves the outgoing
     * workspace. The new workspace is saved before it becomes current, so observers get onUpdated
     * with it ahead of onChanged.
     */
    private fun addWorkspace(workspace: Workspace) {
        worksheetObservers.clear()
        saveWorkspace(workspace)
        workspaceModel = workspace
        dispatchWorkspaceChange(workspace)
        saveLastWorkspacePreference(workspace.id)
    }

    /**
     * Reads the JSON stored under the workspace's preference key and parses it into a Workspace.
     */
    private fun loadWorkspace(workspaceId: String): Workspace? {
        val prefKey = createPreferenceKey(workspaceId)
        return JsonUtility.fromJson(PreferenceManager.getDefaultSharedPreferences(ApplicationUtility.getApplicationContext())
            .getString(prefKey, null), Workspace::class.java)
    }

    /**
     * The save is launched in the background and onUpdated is sent immediately, so observers can
     * be notified before the save has finished.
     */
    private fun saveWorkspace(workspace: Workspace) {
        launch(getDefaultErrorHandler()) { saveWorkspaceTask(workspace) }
        dispatchWorkspaceUpdate(workspace)
    }

    /**
     * Builds the preference key for a workspace id
     */
    internal fun createPreferenceKey(workspaceId: String): String {
        // savedWorkspaces and deleteWorkspace use this same prefix, which ties these keys
        // together.
        return "Mobile/Workspace/${workspaceId}"
    }

    private fun dispatchWorkspaceUpdate(workspace: Workspace) {
        // Iterates the list directly, without taking a copy first.
        workspaceObservers.forEach { observer -> observer.onUpdated(workspace) }
    }

    private fun dispatchWorkspaceChange(workspace: Workspace) {
        workspaceObservers.forEach { observer -> observer.onChanged(workspace) }
    }

    private fun dispatchWorksheetsOnAdded(index: Int, worksheet: Worksheet, animate: Boolean) {
        worksheetsObservers.forEach { observer -> observer.onAdded(index, worksheet, animate) }
    }

    private fun dispatchWorksheetsOnRemoved(index: Int) {
        worksheetsObservers.forEach { observer -> observer.onRemoved(index) }
    }

    private fun dispatchWorksheetsOnSelected(index: Int) {
        worksheetsObservers.forEach { observer -> observer.onSelected(index) }
    }

    private fun dispatchWorksheetsOnSplitterPositionChanged() {
        worksheetsObservers.forEach { observer -> observer.onSplitterPositionChanged() }
    }

    private fun dispatchWorksheetsOnNavigated(index: Int) {
        worksheetsObservers.forEach { observer -> observer.onNavigated(index) }
    }

    private fun dispatchWorksheetSectionOnAdded(worksheetId: String, index: Int, worksheet: Worksheet) {
        // Each per-worksheet dispatch iterates a toList copy, so observers may unsubscribe from
        // inside a callback.
        worksheetObservers[worksheetId]?.
                toList()?.
                forEach { observer -> observer.onSectionAdded(index, worksheet) }
    }

    private fun dispatchWorksheetSectionOnRemoved(worksheetId: String, sectionIndex: Int) {
        worksheetObservers[worksheetId]?.
                toList()?.
                forEach { observer -> observer.onSectionRemoved(sectionIndex) }
    }

    /**
     * A null flag reaches observers as true.
     */
    internal fun dispatchWorksheetSectionOnChanged(worksheetId: String, worksheetSection: WorksheetSection, updateHistoryAndLinkset: Boolean? = true) {
        worksheetObservers[worksheetId]?.
            toList()?.
            forEach { observer -> observer.onSectionChanged(worksheetSection, updateHistoryAndLinkset ?: true) }
    }

    /**
     * Rebuilds a workspace from the older two-pane settings. A first-pane resource id is required,
     * and the second pane is optional. Panes are linked when LINK_PANELS is set, which defaults to
     * the product's linking setting. Two panes split at 0.5. The workspace is not stored here; the
     * currentWorkspace getter saves it.
     */
    private fun loadLegacyWorkspace(): Workspace? {
        val sharedPrefs = ApplicationUtility.getApplicationContext().getSharedPreferences("com.solvolio.commonlogos.ReadActivity", Context.MODE_PRIVATE)
        val linkPanelsSetting = PreferenceManager.getDefaultSharedPreferences(ApplicationUtility.getApplicationContext())
            .getBoolean("LINK_PANELS", CommonLogosServices.getProductConfiguration().isPanelLinkingOnByDefault)
        var workspace: Workspace? = null
        val firstResourceSetting = sharedPrefs.getString("FirstPaneResourceId", null)
        val firstReferenceSetting = sharedPrefs.getString("FirstPaneReference", null)
        val secondResourceSetting = sharedPrefs.getString("SecondPaneResourceId", null)
        val secondReferenceSetting = sharedPrefs.getString("SecondPaneReference", null)
        firstResourceSetting?.let {
            val sections = ArrayList<WorksheetSection>().apply {
                add(createSection(firstResourceSetting, firstReferenceSetting))
                secondResourceSetting?.let {
                    add(createSection(secondResourceSetting, secondReferenceSetting))
                }

                if (linkPanelsSetting) {
                    forEach {
                        it.linkSet = "link-set-A"
                    }
                }
            }

            val splitterPosition = if (sections.size > 1) 0.5F else 0.0F
            val worksheet = Worksheet(createId(), splitterPosition, sections)
            workspace = Workspace(
                createId(),
                CommonLogosServices.getProductConfiguration().productName,
                0,
                arrayListOf(worksheet),
                null
            )
        }
        return workspace
    }

    /**
     * Three worksheets: the default Bible, the study Bible, and both of them side by side in a
     * split at 0.5.
     */
    private fun createDefaultWorkspace(): Workspace {
        val defaultWorkspaceName = ApplicationUtility.getApplicationContext().resources.getString(R.string.workspace_default_name)

        // Note this is decoupled from the preferred resource as it is purely a default
        val configuration = CommonLogosServices.getProductConfiguration()
        val firstResourceId = configuration.defaultBibleResourceId
        val secondResourceId = configuration.studyBibleResourceId
        return Workspace(
            createId(),
            defaultWorkspaceName,
            0,
            arrayListOf(
                createWorksheet(firstResourceId),
                createWorksheet(secondResourceId),
                createSplitWorksheet(firstResourceId, secondResourceId)),
            null
        )
    }

    /**
     * One worksheet showing the key link manager's preferred Bible. The currentWorkspace getter
     * uses it when a workspace has no worksheets.
     */
    private fun createPreferredBibleWorkspace(): Workspace {
        val defaultWorkspaceName = ApplicationUtility.getApplicationContext().resources.getString(R.string.workspace_default_name)

        val keyLinkManager = LogosServices.getKeyLinkManager(ApplicationUtility.getApplicationContext())
        val preferredBibleResourceId = keyLinkManager.preferredBibleResourceId
        return Workspace(
            createId(),
            defaultWorkspaceName,
            0,
            arrayListOf(createWorksheet(preferredBibleResourceId)),
            null
        )
    }

    /**
     * Ids are returned as stored, without normalization. Sections without an Id are skipped, and
     * distinct keeps the first occurrence of each id in worksheet order.
     */
    override fun getOpenResourceIds(): List<String> {
        val sections = ArrayList<WorksheetSection>()
        currentWorkspace.worksheets.forEach {
            sections.addAll(it.sections)
        }
        return sections.mapNotNull {
            val settings = ParametersDictionary(it.settings)
            settings["Id"]
        }.distinct()
    }

    /**
     * The single-worksheet workspace that resetWorkspace uses for BIBLE.
     */
    private fun createBibleWorkspace(): Workspace {
        val defaultWorkspaceName = ApplicationUtility.getApplicationContext().resources.getString(R.string.workspace_default_name)

        // Note this is decoupled from the preferred resource as it is purely a default
        val configuration = CommonLogosServices.getProductConfiguration()
        val firstResourceId = configuration.defaultBibleResourceId
        return Workspace(
            createId(),
            defaultWorkspaceName,
            0,
            arrayListOf(createWorksheet(firstResourceId)),
            null
        )
    }

    @JvmStatic
    fun createId() = UUID.randomUUID().toString()

    /**
     * The section's settings are the app command that createLogos4AppCommand builds for the
     * resource and the optional reference.
     */
    @JvmStatic
    fun createSection(resourceId: String, reference: String? = null): WorksheetSection {
        val parametersDictionary = ResourcePanelUtility.createLogos4AppCommand(resourceId, null, reference)
        return WorksheetSection(createId(), parametersDictionary.toString())
    }

    /**
     * Single section, splitter 0.
     */
    private fun createWorksheet(resourceId: String, reference: String? = null): Worksheet {
        val section = createSection(resourceId, reference)
        return Worksheet(createId(), 0.0F, arrayListOf(section))
    }

    /**
     * Uses the settings string as given, without parsing it.
     */
    private fun createWorksheetWithSettings(settings: String): Worksheet {
        val section = WorksheetSection(createId(), settings)
        return Worksheet(createId(), 0.0F, arrayListOf(section))
    }

    private fun createSplitWorksheetWithSettings(settings1: String, settings2: String): Worksheet {
        val section1 = WorksheetSection(createId(), settings1)
        val section2 = WorksheetSection(createId(), settings2)
        return Worksheet(createId(), 0.5F, arrayListOf(section1, section2))
    }

    private fun createSplitWorksheet(resourceIdOne: String, resourceIdTwo: String): Worksheet {
        val section1 = createSection(resourceIdOne)
        val section2 = createSection(resourceIdTwo)
        return Worksheet(createId(), 0.5F, arrayListOf(section1, section2))
    }

    /**
     * Builds a workspace with one worksheet whose sections share "link-set-A" and open at the same
     * reference. It is returned without being stored or made current.
     */
    @JvmStatic
    fun createWorkspaceWithLinkedResources(title: String, resourceIdOne: String, resourceIdTwo: String?, reference: String?): Workspace {
        val sections = mutableListOf(createSection(resourceIdOne, reference))
        resourceIdTwo?.let {
            sections.add(createSection(it, reference))
        }

        sections.forEach {
            it.linkSet = "link-set-A"
        }

        val splitterPosition = 0.5F
        val worksheet = Worksheet(createId(), splitterPosition, sections)
        return Workspace(
            createId(),
            title,
            0,
            arrayListOf(worksheet),
            null
        )
    }

    /**
     * Runs in the background, so LastUsed may lag behind the model for a short time.
     */
    private fun saveLastWorkspacePreference(workspaceId: String) {
        launch(getDefaultErrorHandler()) { saveLastWorkspacePreferenceTask(workspaceId) }
    }

    /**
     * Upgrades all saved workspaces, saving the ones that were upgraded.
     */
    private fun upgradeSavedWorkspacesIfNecessary() {
        // Only workspaces whose upgradeIfNecessary reports a change are saved again.
        savedWorkspaces().forEach { workspace ->
            val isUpgraded = workspace.upgradeIfNecessary()
            if (isUpgraded) {
                Log.i("WorkspaceManager", "Save model ${workspace.id} after upgrading")
                saveWorkspace(workspace)
            }
        }
    }

    /**
     * Prunes saved workspaces in the background
     */
    private fun pruneSavedWorkspacesIfNecessary() {
        launch(getDefaultErrorHandler()) { pruneSavedWorkspacesTask() }
    }

    /**
     * Removes the stored entry in the background. workspaceModel is left untouched even when the
     * deleted workspace is the current one.
     */
    internal fun deleteWorkspace(workspace: Workspace) {
        val prefKey ="Mobile/Workspace/${workspace.id}"
        val preferences = PreferenceManager.getDefaultSharedPreferences(ApplicationUtility.getApplicationContext())
        launch(getDefaultErrorHandler()) {
            deleteWorkspaceTask(preferences, prefKey)
        }
    }

    /**
     * onUpdated follows every saveWorkspace; onChanged fires when openWorkspace or addWorkspace
     * replaces the current workspace.
     */
    interface WorkspaceObserver {
        fun onUpdated(workspace: Workspace)
        fun onChanged(workspace: Workspace)
    }

    /**
     * Receives changes to the list of worksheets, indexed by position in the current workspace.
     */
    interface WorksheetsObserver {
        fun onAdded(index: Int, worksheet: Worksheet, animate: Boolean)
        fun onRemoved(index: Int)
        fun onSelected(index: Int)
        fun onSplitterPositionChanged()
        fun onNavigated(index: Int)
    }

    /**
     * Receives changes to the sections of one worksheet, registered through observeWorksheet.
     */
    interface WorksheetObserver {
        fun onSectionAdded(index: Int, worksheet: Worksheet)
        fun onSectionRemoved(sectionIndex: Int)
        fun onSectionChanged(worksheetSection: WorksheetSection, updateHistoryAndLinkset: Boolean)
    }
}
