/*
 * Builds passage lists in two ways: from a search, through the search service, or from Bible
 * milestones fetched through the mobile API. It shows the items in a bottom sheet, and saves them
 * either into an existing document or as a new passage list that is then opened in the workspace.
 * Each public action launches a coroutine in the scope this presenter inherits. Data work runs
 * there, and every view call is posted to Dispatchers.Main. The progress bar is switched on before
 * the longer actions and switched off on the main thread once their results reach the view.
 */
package com.solvolio.commonlogos.passagelists.presenter

import android.util.Log
import com.lansavio.mobileapi.client.MobileApiClient
import com.lansavio.mobileapi.models.GetMilestonesInRangeRequestDto
import com.lansavio.passagelistsapi.models.PassageListItemDto
import com.lansavio.passagelistsapi.models.PassageListItemsGroupDto
import com.solvolio.architecture.CoroutineScopeBase
import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.commonlogos.LogosServices
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.app.getString
import com.solvolio.commonlogos.documents.IDocumentInfo
import com.solvolio.commonlogos.passagelists.model.PassageListDao
import com.solvolio.commonlogos.passagelists.viewinterface.ISaveAsPassageListView
import com.solvolio.commonlogos.reading.ReadingPaneUtility
import com.solvolio.digitallibrary.search.ISearchService
import com.solvolio.digitallibrary.search.SaveAsPassageListResultsData
import com.solvolio.digitallibrary.search.SearchManager
import com.solvolio.digitallibrary.search.SearchResultsProvider
import com.solvolio.digitallibrary.search.SearchSettings
import com.solvolio.utility.WorkState
import com.solvolio.utility.android.ApplicationUtility
import com.solvolio.utility.android.SpannableUtility
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * The view is held for the presenter's lifetime. Every call on it goes through a Dispatchers.Main
 * launch, because the surrounding coroutines do not run on the main thread.
 */
class SaveAsPassageListPresenter(val view: ISaveAsPassageListView) : CoroutineScopeBase() {
    private val passageListDao: PassageListDao =
        PassageListDao()
    private var mobileApiClient = MobileApiClient()

    fun createPassageList(settings: SearchSettings) {
        showProgressBar(true)
        launch(getDefaultErrorHandler()) {
            val searchService = SearchManager(ApplicationUtility.getApplicationContext())
                .getSearchService(settings, SearchResultsProvider.SearchResultType.NORMAL)

            if (!isActive) { // Be sure that the coroutine wasn't canceled
                return@launch
            }

            // The work state is fixed at NONE and handed to the search service unchanged.
            val workState: WorkState = WorkState.NONE
            val searchPassageListResults = searchResultsToPassageList(
                searchService,
                settings,
                workState
            )
            // When the service cannot produce a passage list the result is null and only the
            // progress bar shown above is hidden.
            if (searchPassageListResults != null) {
                // A null or empty reference list logs a message and hides the progress bar without
                // opening the bottom sheet.
                if (searchPassageListResults.references != null && searchPassageListResults.references.isNotEmpty()) {
                    val verseRefList = searchPassageListResults.references?.map { verseRef ->
                        PassageListItemDto(verseRef)
                    }
                    verseRefList?.let {
                        // The dialog is shown before the progress bar is hidden, so both changes
                        // land together on the main thread.
                        launch(Dispatchers.Main) {
                            view.showBottomSheetDialog(it)
                            showProgressBar(false)
                        }
                    }
                } else {
                    Log.i(TAG, "No verses are returned.")
                    showProgressBar(false)
                }
            } else {
                showProgressBar(false)
            }
        }
    }

    /**
     * Returns null when the service cannot build passage lists. createPassageList treats that null
     * as "nothing to show".
     */
    internal suspend fun searchResultsToPassageList(
        searchService: ISearchService,
        settings: SearchSettings,
        workState: WorkState
    ): SaveAsPassageListResultsData? {
        if (searchService.supportsSearchPassageList()) {
            return searchService.saveAsPassageList(settings, workState)
        }
        return null
    }

    fun createPassageListFromMilestones(request: GetMilestonesInRangeRequestDto) {
        showProgressBar(true)
        launch(getDefaultErrorHandler()) {

            // Flattens the milestones of every range, counting a null milestone list as empty, and
            // keeps only raw references that start with "bible". For example, ranges holding
            // [bible.1.1, x] and a null list give [bible.1.1].
            val refList = mobileApiClient.getMilestonesInRange(request)?.milestoneRanges?.run {
                flatMap {
                    it.milestones ?: listOf()
                }
            }
                ?.filter {
                    it.rawReference?.startsWith("bible") == true
                }
                ?.map {
                    // The filter above passes only non-null references, because a null
                    // rawReference makes the comparison null rather than true.
                    it.rawReference!!
                }

            val passageListItemList = refList?.map { verseRef ->
                PassageListItemDto(verseRef)
            }

            // A null API result skips the dialog but still hides the progress bar. An empty list
            // still opens the dialog, with no items.
            launch(Dispatchers.Main) {
                passageListItemList?.let { view.showBottomSheetDialog(it) }
                showProgressBar(false)
            }
        }
    }

    fun onAddToPassageList(
        documentInfo: IDocumentInfo,
        references: List<PassageListItemDto>
    ) {
        // Appends the items to the existing document by its id, then reports success with the
        // document title shown in bold. No progress bar is shown for this action.
        launch(getDefaultErrorHandler()) {
            passageListDao.addPassageListItems(documentInfo.documentId, references)

            launch(Dispatchers.Main) {
                view.showMessageBar(
                    SpannableUtility.boldInText(
                        getString(
                            R.string.reference_scanner_passages_added,
                            documentInfo.title
                        ),
                        documentInfo.title
                    )
                )
            }
        }
    }

    fun saveResults(title: String, results: List<PassageListItemDto>) {
        showProgressBar(true)
        launch(getDefaultErrorHandler()) {
            // Saves every result as one group with a null first argument, tied only to the user's
            // preferred Bible resource id.
            val bibleId = getPreferredBibleId()
            saveGroupedPassageList(
                title,
                listOf(bibleId),
                listOf(PassageListItemsGroupDto(null, results))
            )
        }
    }

    fun saveGroupedPassageList(
        title: String,
        resourceIds: List<String>,
        items: List<PassageListItemsGroupDto>
    ) {
        showProgressBar(true)
        launch {
            // Creates the list through the DAO. Only a result that carries a passage list leads to
            // the new document being opened.
            val result = passageListDao.createPassageList(title, resourceIds, items)
            if (result.passageList != null) {
                // Open document in workspace
                launch(Dispatchers.Main) {
                    // The URL comes from the document info of the newly created list. A missing
                    // document manager passes null into generateDocumentParameters.
                    val url =
                        ReadingPaneUtility.generateDocumentParameters(
                            CommonLogosServices.getDocumentManager()
                                ?.getDocumentInfo(result.passageList.id)
                        ).toString()

                    launch(Dispatchers.Main) {
                        CommonLogosServices.getWorkspaceManager()
                            .openWorksheetSection(url)
                        showProgressBar(false)
                    }
                }
            }
        }
    }

    /**
     * Posting to Main lets callers on any thread toggle the progress bar.
     */
    internal fun showProgressBar(show: Boolean) {
        launch(Dispatchers.Main) {
            view.progressBarVisible(show)
        }
    }

    private suspend fun getPreferredBibleId(): String {
        return LogosServices.getKeyLinkManager(ApplicationUtility.getApplicationContext()).preferredBibleResourceId
    }

    companion object {
        /**
         * Tag used for the log message in createPassageList.
         */
        private val TAG = SaveAsPassageListPresenter::class.java.name
    }
}
