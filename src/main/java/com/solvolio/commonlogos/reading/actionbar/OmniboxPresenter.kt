/*
 * Turns omnibox text into list items and turns chosen items into navigation into worksheets. Typed
 * text flows from keyboardInput through refreshOmniboxListItems to two input handlers, each of
 * which runs processInputShowMatches over its own group of factories and posts the merged results
 * to the view on the main dispatcher. prepare must run before input can yield items, since both
 * factory lists start empty, and clear empties them again. Each navigation method first closes the
 * omnibox and runs preNavigationAction through prepareForNavigation, then either executes an app
 * command or, via doNavigateTo, adds to an existing worksheet section or opens a new worksheet.
 */
package com.solvolio.commonlogos.reading.actionbar

import android.content.Context
import android.os.Bundle

import androidx.annotation.VisibleForTesting

import com.solvolio.architecture.CoroutineScopeBase
import com.solvolio.architecture.SinaiLock
import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.commonlogos.LogosServices
import com.solvolio.commonlogos.LogosUriUtility
import com.solvolio.commonlogos.app.AnimationState
import com.solvolio.commonlogos.app.IAnimationControl
import com.solvolio.commonlogos.app.Logos4AppCommandUtility
import com.solvolio.commonlogos.reading.actionbar.input.DebouncedInputHandler
import com.solvolio.commonlogos.reading.actionbar.input.IInputHandler
import com.solvolio.commonlogos.reading.actionbar.input.SimpleInputHandler
import com.solvolio.commonlogos.reading.actionbar.omniboxitemfactory.IOmniboxItemFactory
import com.solvolio.commonlogos.reading.actionbar.omniboxitemfactory.OmniboxItemFactoryManager
import com.solvolio.commonlogos.reports.ReportsPanelArguments
import com.solvolio.commonlogos.resourcedisplay.ResourcePanelNavigationRequest
import com.solvolio.datatypes.IDataTypeReference
import com.solvolio.digitallibrary.ILibraryCatalog
import com.solvolio.digitallibrary.IResourceInfo
import com.solvolio.digitallibrary.ResourceField
import com.solvolio.digitallibrary.ResourceFieldSet
import com.solvolio.navigation.FactbookAppCommand
import com.solvolio.navigation.ScreenNavigator
import com.solvolio.navigation.SearchAppCommand
import com.solvolio.utility.ParametersDictionary
import com.solvolio.utility.WorkState
import com.solvolio.workspace.WorkspaceEditorScreen
import com.solvolio.workspace.model.WorkspaceManager

import kotlin.io.use

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Handles navigation and omnibox item creation that are initiated from the omnibox view.
 */
class OmniboxPresenter(
    val view: IOmniboxView,
    val context: Context,
    // If there is a worksheet section specified that we're adding content to instead of creating a
    // new worksheet from running a factbook command or opening a position in the Bible.
    val worksheetSectionId: String,
    val preNavigationAction: () -> Unit,
    savedInstanceState: Bundle?,
) : CoroutineScopeBase() {
    /**
     * Built with this presenter as its scope and this scope's coroutine context.
     */
    private val omniboxItemFactoryManager =
        OmniboxItemFactoryManager(view, this, context, coroutineContext)

    /**
     * Both lists stay empty until prepare fills them; while empty, any input produces an empty
     * result list.
     */
    private var fastOmniboxItemFactories: List<IOmniboxItemFactory> = emptyList()
    private var slowOmniboxItemFactories: List<IOmniboxItemFactory> = emptyList()

    // Some omnibox item factories are synchronous and can react immediately to
    // user input. To keep results coming in as fast as possible, the following
    // input handler is used to chain the input handling tasks of these factories.
    // In order to always show the results of the current user input, no input
    // must get lost on the way.
    private var fastInputHandler: IInputHandler =
        SimpleInputHandler()

    // Other omnibox item factories do some expensive processing for each user
    // input and there is no point in processing just about any intermediate
    // input the user may have typed before as it can easily be outdated by the
    // time the user sees the final result. This input handler makes sure to only
    // process each final user input and never any intermediate ones.
    private var slowInputHandler: IInputHandler =
        DebouncedInputHandler()

    /**
     * Restored from the saved state so text typed before the presenter was recreated survives;
     * saveState writes it back under the same key.
     */
    private var lastUserInput = savedInstanceState?.getString(KEY_LAST_USER_INPUT) ?: ""


    /**
     * Fast factories depend on the panel kind and the current resource's info, while slow
     * factories depend only on the panel kind. Saved input is pushed back into the view only for
     * panels that restore it, and only if it is not empty.
     */
    fun prepare(actionBarPanelKind: ActionBarPanelKind, resourceId: String?) {
        fastOmniboxItemFactories =
            omniboxItemFactoryManager.getFastFactories(actionBarPanelKind, getResourceInfo(resourceId))

        slowOmniboxItemFactories =
            omniboxItemFactoryManager.getSlowFactories(actionBarPanelKind)

        if (mustRestoreUserInput(actionBarPanelKind) && lastUserInput.isNotEmpty()) {
            view.setOmniBoxText(lastUserInput)
        }
    }

    /**
     * Each factory is cleared before its list is dropped, so later input finds no factories and
     * yields no items.
     */
    fun clear() {
        fastOmniboxItemFactories.forEach { it.clear() }
        fastOmniboxItemFactories = emptyList()

        slowOmniboxItemFactories.forEach { it.clear() }
        slowOmniboxItemFactories = emptyList()
    }

    /**
     * The raw text is remembered for saveState, but trailing colons are stripped before querying,
     * for example "John 3:" becomes "John 3" and "a::" becomes "a".
     */
    fun keyboardInput(newText: String) {
        lastUserInput = newText

        refreshOmniboxListItems(newText.trimEnd { it == ':' })
    }

    /**
     * Both handlers receive the same text; the fast one replaces the list and the slow one either
     * replaces it or appends below.
     */
    fun refreshOmniboxListItems(inputText: String) {
        fastInputHandler.handleUserInput(inputText) { input, workState ->
            processInputShowMatches(input, fastOmniboxItemFactories, false, workState)
        }

        // Slow results are appended below the fast ones when there are fast factories.
        val appendItems = fastOmniboxItemFactories.isNotEmpty()

        // The flag is read once here, so it reflects the fast factories present when this input
        // arrived.
        slowInputHandler.handleUserInput(inputText) { input, workState ->
            processInputShowMatches(input, slowOmniboxItemFactories, appendItems, workState)
        }
    }

    /**
     * Replaces the whole list with the parent's descendants; the descendants are fetched first and
     * only the view update is moved to the main dispatcher.
     */
    fun refreshOmniboxListItems(parent: OmniboxDrillDownActionListItem) {
        launch(getDefaultErrorHandler()) {
            val newList = parent.getDescendants()

            launch(Dispatchers.Main) {
                view.updateOmniboxItems(newList)
            }
        }
    }

    fun drillDown(item: OmniboxDrillDownActionListItem) {
        view.drillDown(item)
    }

    /**
     * An article id takes precedence over the indexed offset. If the resource cannot be opened,
     * both the resource and the position in the request are null.
     */
    fun navigateTo(
        resourceId: String, articleId: String?, indexedOffset: Int) {
        launch(getDefaultErrorHandler()) {
            val resource = CommonLogosServices.getOpenResourceHelper().openResource(resourceId)

            val quickPosition = if (articleId != null) {
                resource?.findDisplayArticlePosition(articleId, WorkState.NONE)
            } else {
                // The offset-based position is created while holding the lock for this resource
                // id, and use releases the lock even if creation throws.
                SinaiLock.lock(resourceId).use {
                    resource?.createPositionFromIndexedOffset(indexedOffset, WorkState.NONE)
                }
            }

            doNavigateTo(ResourcePanelNavigationRequest().apply {
                position = quickPosition
                this.resource = resource
            })
        }
    }

    /**
     * The reference is passed on unchanged; doNavigateTo later resolves it into a position through
     * WorkspaceManager.
     */
    fun navigateToReference(
        resourceId: String,
        bibleReference: IDataTypeReference,
    ) {
        launch(getDefaultErrorHandler()) {
            doNavigateTo(ResourcePanelNavigationRequest().apply {
                this.reference = bibleReference
                this.resource = CommonLogosServices.getOpenResourceHelper().openResource(resourceId)
            })
        }
    }

    /**
     * The command targets this presenter's worksheet section only when one was given and the
     * report is meant for the current tab; otherwise it runs without a section id.
     */
    fun navigateToReport(panelArguments: ReportsPanelArguments, currentTab: Boolean) {
        launch(getDefaultErrorHandler() + Dispatchers.Main) {
            prepareForNavigation()

            val factbookAppCommand = FactbookAppCommand.fromFeatureArguments(panelArguments)
            if(worksheetSectionId.isNotEmpty() && currentTab) {
                factbookAppCommand.worksheetSectionId = worksheetSectionId
            }
            factbookAppCommand.execute()
        }
    }

    /**
     * The omnibox is always closed and the pre-navigation action always runs, but the open
     * worksheet section is updated only when the favorite has at least one parameter.
     */
    fun navigateToFavorite(favoriteAppCommandParametersDictionary: ParametersDictionary) {
        launch(getDefaultErrorHandler() + Dispatchers.Main) {
            prepareForNavigation()
            if(favoriteAppCommandParametersDictionary.size > 0) {
                CommonLogosServices.getWorkspaceManager().updateOpenWorksheetSection(favoriteAppCommandParametersDictionary.toString())
            }
        }
    }

    /**
     * Requires the context to implement IAnimationControl and to have a ScreenNavigator. Counting
     * prepareForNavigation, the worksheet is added about 4 × 485 = 1940 ms after the call, and the
     * animation state is switched to FROM_EDITOR only after that.
     */
    fun showSearch(searchAppCommand: SearchAppCommand) {
        launch(getDefaultErrorHandler() + Dispatchers.Main) {
            prepareForNavigation()
            val animationControl = context as IAnimationControl
            val screenNavigator = ScreenNavigator.get(context)!!
            // Wait one more omnibox animation length before showing the editor screen.
            delay(485L)
            animationControl.animationState = AnimationState.FROM_WORKSPACE_ADD
            screenNavigator.buildNavigation(WorkspaceEditorScreen())
                .excludeFromHistory()
                .go()
            // Give some time for worksheet to be displayed before adding existing results.
            delay(485L)
            WorkspaceManager.addWorksheet(searchAppCommand.save().toString())
            animationControl.animationState = AnimationState.FROM_EDITOR
        }
    }

    /**
     * Does nothing unless a section id was given, the text is not blank and that section still
     * exists in the workspace.
     */
    fun showSearchInline(searchText: String, resourceInfo: IResourceInfo) {
        launch(getDefaultErrorHandler()) {
            if (!worksheetSectionId.isNullOrEmpty() && searchText.isNotBlank() &&
                WorkspaceManager.getWorksheetSectionForId(worksheetSectionId) != null) {
               doNavigateTo(ResourcePanelNavigationRequest().apply {
                   this.resource = CommonLogosServices.getOpenResourceHelper().openResource(resourceInfo.resourceId)
                   this.inlineSearchQuery = searchText
               })
            }
        }
    }

    /**
     * Clears the list on the main dispatcher without touching the progress bar or the factories.
     */
    fun resetOmniboxList() {
        launch(Dispatchers.Main) {
            view.updateOmniboxItems(emptyList())
        }
    }

    fun saveState(outState: Bundle) {
        outState.putString(KEY_LAST_USER_INPUT, lastUserInput)
    }

    /**
     * The progress bar is switched on before the lookup and switched off after the results are
     * posted, even when the results are discarded.
     */
    private fun processInputShowMatches(
        input: String,
        omniboxItemFactories: List<IOmniboxItemFactory>,
        appendItems: Boolean,
        workState: WorkState,
    ) {
        launch(Dispatchers.Main) {
            view.showProgressBar(true)
        }

        launch(getDefaultErrorHandler()) {
            // Length is checked on whitespace-trimmed text while the untrimmed text goes to the
            // factories, for example " a " has length 1 and gives an empty list while "ab" is
            // queried.
            val newList = if (input.trim().length < MIN_INPUT_LENGTH) {
                emptyList()
            } else {
                getMatchingOmniboxItemsFromFactories(input, omniboxItemFactories)
            }

            launch(Dispatchers.Main) {
                // A cancelled work state means newer input superseded this one, so its results are
                // dropped instead of overwriting newer ones.
                if (!workState.isCancelled) {
                    if (appendItems) {
                        view.appendOmniboxItems(newList)
                    } else {
                        view.updateOmniboxItems(newList)
                    }
                }
                view.showProgressBar(false)
            }
        }
    }

    @VisibleForTesting
    internal suspend fun getMatchingOmniboxItemsFromFactories(
        inputText: String,
        omniboxItemFactories: List<IOmniboxItemFactory>
    ): List<OmniboxListItem> {
        // All factories are queried concurrently and awaited in list order, so items keep the
        // factories' order. If any factory throws, coroutineScope cancels the other queries and
        // rethrows to the caller.
        return coroutineScope {
            omniboxItemFactories
                .map { async { it.getItems(inputText) } }
                .map { it.await() }
                .flatten()
        }
    }

    /**
     * Asks the catalog only for the fields in resourceFieldSet; a null id is passed through to the
     * catalog unchanged.
     */
    private fun getResourceInfo(resourceId: String?): IResourceInfo? {
        return libraryCatalog.getResourceInfo(
            resourceId, resourceFieldSet
        )
    }

    private fun mustRestoreUserInput(actionBarPanelKind: ActionBarPanelKind): Boolean {
        // Only the factbook panel restores the last user input.
        return actionBarPanelKind == ActionBarPanelKind.FACTBOOK
    }

    /**
     * Hides the progress bar after the base error handling so a failed lookup does not leave it
     * spinning.
     */
    override fun onError(e: Throwable) {
        super.onError(e)
        view.showProgressBar(false)
    }

    /**
     * Because coroutineScope waits for its children, this suspends until the launched navigation
     * job finishes. The result is null when a section id is known but no section exists for it, in
     * which case nothing is navigated.
     */
    @VisibleForTesting
    internal suspend fun doNavigateTo(navigationRequest: ResourcePanelNavigationRequest): Job? {
        return coroutineScope {
            var job: Job? = null

            // With no section id from the constructor, a section already showing the same resource
            // id is looked up so the content goes there instead of opening a new worksheet.
            var sectionId: String? = worksheetSectionId
            val resource = navigationRequest.resource
            if (sectionId.isNullOrEmpty() && resource != null){
                val resourceWorksheetSectionSettings = ParametersDictionary()
                resourceWorksheetSectionSettings.put("","Resource")
                resourceWorksheetSectionSettings.put("Id", resource.resourceId)
                sectionId = WorkspaceManager.findSimilarResourceWorksheetSection(resourceWorksheetSectionSettings.toString())?.id
            }

            // Without a section id a new worksheet is opened; otherwise the content is added to
            // the existing worksheet section.
            if (!sectionId.isNullOrEmpty()) {
                // The request is marked with the target section id before it is turned into a URI,
                // so the URI built next carries that target.
                WorkspaceManager.getWorksheetSectionForId(sectionId)?.let { worksheetSection ->
                    navigationRequest.targetWorksheetSectionId = sectionId

                    val worksheetItemUr =
                        LogosUriUtility.createLogosResUriFromResourcePanelNavigationRequest(
                            navigationRequest
                        )

                    // A series position resolved from a reference is preferred; otherwise the
                    // parameters are parsed from the URI.
                    var positionOrReferenceMap: ParametersDictionary? = null
                    if (navigationRequest.reference != null) {
                        positionOrReferenceMap = WorkspaceManager.tryGetSeriesPosition(
                            navigationRequest.resource.resourceId, navigationRequest.reference
                        )
                    }

                    // Still null when there is no reference or tryGetSeriesPosition found no
                    // series position.
                    if (positionOrReferenceMap == null) {
                        positionOrReferenceMap =
                            Logos4AppCommandUtility.parametersDictionaryFromLogosResUri(
                                worksheetItemUr
                            )
                    }

                    // Add the inline search query and carry over the section's position or reference.
                    navigationRequest.inlineSearchQuery?.let { inlineSearchQuery ->
                        positionOrReferenceMap?.put("InlineSearchQuery", inlineSearchQuery)
                        //copy over the parameter dictionary from the section, used to check for position and reference
                        ParametersDictionary(worksheetSection.settings).let { sectionParamDic ->
                            if (sectionParamDic.containsKey("Position")) {
                                // Only with an inline query is the section's own location copied
                                // over the navigated one, with Position taking precedence over
                                // Reference, so the search runs where the section already is.
                                positionOrReferenceMap?.put("Position", sectionParamDic["Position"])
                            }  else if (sectionParamDic.containsKey("Reference")) {
                                positionOrReferenceMap?.put("Reference", sectionParamDic["Reference"])
                            }
                        }
                    }

                    // Navigation itself runs on the main dispatcher after the omnibox has closed.
                    job = launch(Dispatchers.Main) {
                        prepareForNavigation()
                        CommonLogosServices.getWorkspaceManager().updateAndGoToSection(worksheetSection, positionOrReferenceMap.toString())
                    }
                }
            } else {
                // No usable section id, so a new worksheet is built from the request's URI
                // parameters.
                val worksheetItemUr =
                    LogosUriUtility.createLogosResUriFromResourcePanelNavigationRequest(navigationRequest)
                val worksheetItemParameters = Logos4AppCommandUtility.parametersDictionaryFromLogosResUri(worksheetItemUr)

                job = launch(Dispatchers.Main) {
                    prepareForNavigation()
                    CommonLogosServices.getWorkspaceManager().addWorksheet(worksheetItemParameters.toString(), true)
                }
            }

            job
        }
    }

    /**
     * Both waits are 485 ms, so every caller spends about 970 ms here before it navigates.
     */
    private suspend fun prepareForNavigation() {
        view.closeOmniBox()
        // Need to wait for omnibox to close before attempting to present worksheet since
        // the omnibox is dismissed with an animation.
        delay(485L)
        preNavigationAction()
        // Give the new worksheet time to appear.
        delay(485L)
    }

    companion object {
        private val libraryCatalog: ILibraryCatalog = LogosServices.getLibraryCatalog()
        private const val KEY_LAST_USER_INPUT = "OmniboxLastUserInput"
        /**
         * Inputs shorter than this after trimming whitespace are not sent to the factories.
         */
        private const val MIN_INPUT_LENGTH = 2

        /**
         * The only fields read for the resource passed to the fast factories.
         */
        private val resourceFieldSet = ResourceFieldSet(
            ResourceField.RESOURCE_ID,
            ResourceField.TYPE,
            ResourceField.DOWNLOAD_STATE,
            ResourceField.TRAITS,
        )
    }
}
