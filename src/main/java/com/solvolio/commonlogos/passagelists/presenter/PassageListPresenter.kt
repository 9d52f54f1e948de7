/*
 * Presents a passage list document in a list view: it loads the stored list, resolves each saved
 * reference against one Bible resource, and hands grouped passages to an adapter. Background
 * coroutines do the data access and reading of the Bible resource, and the results return to the
 * main dispatcher for view updates. User actions such as sorting, deleting, adding, renaming and
 * switching translation write through the list DAO, and several of them then call initialize again
 * to rebuild the adapter. The presenter keeps display mode, sort order, select mode and the last
 * loaded list as state, and every later method reads that state. Resource downloads register a
 * broadcast receiver that reloads the list once the matching download finishes.
 */
package com.solvolio.commonlogos.passagelists.presenter

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

import androidx.core.content.ContextCompat

import com.lansavio.account.OurAccountManager
import com.lansavio.passagelistsapi.models.PassageListDto
import com.lansavio.passagelistsapi.models.PassageListItemDto
import com.lansavio.passagelistsapi.models.SortOrder
import com.solvolio.architecture.CoroutineScopeBase
import com.solvolio.architecture.SinaiLock
import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.commonlogos.LogosServices
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.app.getString
import com.solvolio.commonlogos.documents.IDocumentInfo
import com.solvolio.commonlogos.passagelists.model.PassageData
import com.solvolio.commonlogos.passagelists.model.PassageGroup
import com.solvolio.commonlogos.passagelists.model.PassageListDao
import com.solvolio.commonlogos.passagelists.view.PassageListAdapter
import com.solvolio.commonlogos.passagelists.viewinterface.IPassageListItemClickListener
import com.solvolio.commonlogos.passagelists.viewinterface.IPassageListView
import com.solvolio.commonlogos.resourcedownload.ResourceDownloadService
import com.solvolio.datatypes.IBibleReference
import com.solvolio.digitallibrary.DownloadState
import com.solvolio.digitallibrary.IResourceInfoUtility
import com.solvolio.digitallibrary.JavaResourceInfoUtility
import com.solvolio.digitallibrary.Resource
import com.solvolio.digitallibrary.ResourceField
import com.solvolio.digitallibrary.ResourceFieldSet
import com.solvolio.digitallibrary.ResourceInfo
import com.solvolio.digitallibrary.SyncedResourceDownloadUtility
import com.solvolio.utility.ConnectivityUtility
import com.solvolio.utility.ParametersDictionary
import com.solvolio.utility.WorkState
import com.solvolio.utility.android.ApplicationUtility
import com.solvolio.utility.android.SpannableUtility
import com.solvolio.workspace.model.WorkspaceManager

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@Suppress("TooManyFunctions")
class PassageListPresenter(
    private val view: IPassageListView,
    private var documentInfo: IDocumentInfo
) : CoroutineScopeBase(), IPassageListItemClickListener {
    /**
     * Single DAO instance used for every read and write of the list, always keyed by the current
     * documentInfo.documentId.
     */
    private val passageListDao = PassageListDao()
    /**
     * Starts in MEDIUM, and onDisplayModeClicked flips it; the adapter reads it back through
     * isCompact.
     */
    private var mode = PassageListMode.MEDIUM
    /**
     * Stored sort order that initialize passes to the DAO, so changing it only takes effect on the
     * next initialize.
     */
    private var sort = SortOrder.NONE
    private var selectMode = false

    /**
     * Last list loaded by initialize, or null before the first load finishes; getResourceId reads
     * from it.
     */
    private var passageListDto: PassageListDto? = null

    // this broadcast receiver fires when a download started by the user completes
    private val resourceDownloadedReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        // Every download-complete broadcast hides the progress bar, even one for another resource,
        // but only a broadcast for this list's resource unregisters the receiver and triggers a
        // reload.
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == ResourceDownloadService.getDownloadCompleteAction()) {
                view.showProgressBar(false)
                val resourceId = intent.getStringExtra("ResourceId")
                if (resourceId != null && resourceId == getResourceId()) {
                    ApplicationUtility.getApplicationContext().unregisterReceiver(this)
                    initialize(false)  // re-load content of passage list now that resource is downloaded.
                }
            }
        }
    }

    enum class PassageListMode {
        MEDIUM,
        COMPACT
    }

    override fun isCompact(): Boolean {
        return mode == PassageListMode.COMPACT
    }

    override fun isInSelect(): Boolean {
        return selectMode
    }

    /**
     * The adapter tracks which rows are checked and reports the total, so the presenter only
     * forwards the count.
     */
    override fun onCheckboxClicked(passageData: PassageData, numSelected: Int) {
        view.setSelectedCount(numSelected)
    }

    override fun onPassageClicked(passageData: PassageData) {
        if (!selectMode) {
            // The worksheet index lookup runs off the main thread, and the navigation is posted
            // back to Main.
            launch(defaultErrorHandler) {
                val parameters = ParametersDictionary()
                parameters.put("", "Resource")
                // Holds the first resource of the list, which is null if the list has not loaded
                // yet.
                parameters.put("Id", getResourceId())
                parameters.put("Reference", passageData.dataType.saveToString())
                // The same serialized parameters string is used for the lookup and is also passed
                // to the screen, so both see identical keys.
                val index = WorkspaceManager.getWorksheetIndex(parameters.toString())
                launch(Dispatchers.Main) {
                    view.goToScreen(index, parameters.toString())
                }
            }
        }
    }

    /**
     * A long press opens select mode with the pressed passage already selected, so the count
     * starts at 1.
     */
    override fun onPassageLongClicked(passageData: PassageData) {
        if (!selectMode) {
            onSelectModeEnter(passageData)
        }
    }

    fun close() {
        // Detaching the adapter first stops the view from calling back into this presenter while
        // jobs are being cancelled.
        view.setAdapter(null)
        cancelJobs()
        try {
            // The receiver is only registered while a download is pending, so unregistering it is
            // allowed to fail.
            ApplicationUtility.getApplicationContext().unregisterReceiver(resourceDownloadedReceiver)
        } catch (e: IllegalArgumentException) {
            // the receiver was not registered
        }
    }

    private fun getResourceId(): String? {
        return passageListDto?.resourceIds?.get(0) // only the first resource of the list is used
    }

    fun initialize(showMessagebarIfNeeded: Boolean = true) {
        view.showProgressBar(true)
        launch(defaultErrorHandler) {
            // A list without any resource gets the preferred Bible assigned.
            val dataTypeManager = LogosServices.getDataTypeManager(ApplicationUtility.getApplicationContext())
            val keyLinkManager = LogosServices.getKeyLinkManager(ApplicationUtility.getApplicationContext())
            val passageGroups = arrayListOf<PassageGroup>()

            val documentId = documentInfo.documentId
            // This reads the list with the stored sort, so onSortClicked must update sort before
            // it calls this method.
            passageListDto = passageListDao.getPassageList(documentId, sort).passageList
            // For example, a list saved with no resources is written back with the preferred
            // Bible, and the returned list replaces the one just read.
            if (passageListDto?.resourceIds?.isEmpty() == true) {
                passageListDto =
                    passageListDao.updatePassageList(
                        documentId,
                        null,
                        listOf(keyLinkManager.getPreferredBibleResourceId())
                    )
                        .passageList
            }
            // Without a list, the method only clears the spinner and leaves the current adapter
            // unchanged.
            if (passageListDto == null) {
                launch(Dispatchers.Main) { view.showProgressBar(false) }
                return@launch
            }

            // now we place resolved nodes into adapter group list
            val resourceId = getResourceId() ?: keyLinkManager.getPreferredBibleResourceId()
            // If the resource cannot be opened, both title and the group list stay empty, so the
            // adapter is built with no rows.
            val resource = LogosServices.getOpenResourceHelper().openResource(resourceId)
            val title =
                resource?.let {
                    val catalog = CommonLogosServices.getLibraryCatalog()
                    val fields = ResourceFieldSet(
                        ResourceField.TITLE,
                        ResourceField.CUSTOM_TITLE
                    )
                    // The best title is picked from the TITLE and CUSTOM_TITLE fields, and it is
                    // shown as the translation name.
                    IResourceInfoUtility.getBestTitle(catalog.getResourceInfo(resource.resourceId, fields))
                }
            // only load nodes if there is a resource
            resource?.let { openedResource ->
                passageListDto?.groups?.forEach { group ->
                    if (group.title == null) {
                        // An untitled group is split so that each passage becomes its own group
                        // with an empty title. Three items therefore give three one-row groups.
                        group.items!!.forEach { passageItem ->
                            val referenceDataType = dataTypeManager.tryLoadReference(passageItem.reference) as? IBibleReference
                            referenceDataType?.let {
                                passageGroups.add(PassageGroup("", listOf(createPassageData(it, openedResource))))
                            }
                        }
                    } else {
                        val passageDatas = mutableListOf<PassageData>()
                        group.items!!.forEach { passageItem ->
                            val referenceDataType = dataTypeManager.tryLoadReference(passageItem.reference) as? IBibleReference
                            referenceDataType?.let { passageDatas.add(createPassageData(it, openedResource)) }
                        }
                        // A titled group keeps its heading even when none of its items resolved,
                        // and in that case it holds an empty list.
                        passageGroups.add(PassageGroup(group.title, passageDatas))
                    }
                }
            }
            val documentTitle = passageListDto?.title ?: getString(R.string.passage_list)
            launch(Dispatchers.Main) {
                view.showProgressBar(false)
                val adapter = PassageListAdapter(this@PassageListPresenter, view.getContext()!!, passageGroups)
                view.setAdapter(adapter)
                view.setDocumentTitle(documentTitle)
                // The count comes from the stored list, not from the resolved rows, and it shows
                // "0" when the server sent none.
                view.setPassagesCount(passageListDto?.passageCount?.toString() ?: "0")
                // The messagebar depends on the title, so an unopenable resource shows neither the
                // translation title nor the download notice.
                if (title != null) {
                    view.setTranslationTitle(title)
                    if (showMessagebarIfNeeded && resource != null && !resource.isLocal) { // don't messagebar if file is local...
                        val spannable =
                            SpannableUtility.highlightInText(
                                getString(R.string.passage_list_resource_download_notice, title), title,
                                ContextCompat.getColor(ApplicationUtility.getApplicationContext(), R.color.blue_medium_dark)
                            )
                        view.showMessagebar(spannable)
                    }
                }
            }
        }
    }

    /**
     * Builds one row: the localized reference text, plus a plain-text preview that is only present
     * for downloaded resources.
     */
    private fun createPassageData(bibleReference: IBibleReference, resource: Resource): PassageData {
        val snippet =
            if (resource.isLocal) {
                // a local resource can provide a preview snippet of the passage text
                val text = bibleReference.bibleDataType.tryCreateReferenceForText(bibleReference)
                val lockKey = resource.resourceId
                // Reads of the milestone index are serialized per resource id, and the lock is
                // released by use even if the read throws.
                SinaiLock.lock(lockKey).use {
                    val bibleTextData = resource.localMilestoneIndex.getMilestoneTextRange(text, false)
                    // If no text range or backing resource is found, the snippet is null and the
                    // row shows only the reference title.
                    if (bibleTextData != null && bibleTextData.resource != null) {
                        val bibleSnippet = bibleTextData.resource.loadReferencePreviewPlainText(text, bibleTextData, WorkState.NONE)
                        bibleSnippet
                    } else {
                        null
                    }
                }
            } else {
                null
            }
        val referenceTitle = bibleReference.renderCurrentLocalePlainText()
        return PassageData(bibleReference, referenceTitle, snippet)
    }

    fun addPassage(reference: IBibleReference) {
        view.showProgressBar(true)
        launch(defaultErrorHandler) {
            // Passages are stored as their serialized reference string, which is the same form
            // deletePassages uses to identify them.
            val passageListItems = listOf(PassageListItemDto(reference.saveToString()))
            val documentId = documentInfo.documentId
            // Only the spinner is cleared afterwards, because this method does not rebuild the
            // adapter itself.
            passageListDao.addPassageListItems(documentId, passageListItems)
            launch(Dispatchers.Main) {
                view.showProgressBar(false)
            }
        }
    }

    fun deletePassages(passages: List<PassageData>) {
        view.showProgressBar(true)
        launch(defaultErrorHandler) {
            // Each passage is matched for removal by its serialized reference, so passages with
            // the same reference are removed together.
            val passageIdentifiers = passages.map { passageData -> passageData.dataType.saveToString() }
            val documentId = documentInfo.documentId
            passageListDao.removePassageListItems(documentId, passageIdentifiers)
            launch(Dispatchers.Main) {
                view.showProgressBar(false)
                // Leaving select mode happens only after the delete has been stored.
                onSelectModeExit()
            }
        }
    }

    fun getSelectedSort(): Int {
        // The ordinal is returned, so callers that map it to UI choices depend on the order in
        // which SortOrder declares its constants.
        return sort.ordinal
    }

    fun onDisplayModeClicked() {
        mode =
            when (mode) {
                // This toggles between the only two modes. The view re-renders with the new mode,
                // and isCompact reports it to the adapter.
                PassageListMode.COMPACT -> PassageListMode.MEDIUM
                PassageListMode.MEDIUM -> PassageListMode.COMPACT
            }
        view.setListMode(mode)
    }

    fun onMessagebarTextClicked() {
        // Nothing happens if the list has not loaded yet.
        getResourceId()?.let { resourceId ->
            downloadResource(resourceId)
        }
    }

    fun onSelectModeEnter(startingPassageData: PassageData? = null) {
        // The guard keeps a repeated call from resetting an existing selection count.
        if (!selectMode) {
            selectMode = true
            view.enterSelectMode(startingPassageData)
            view.setSelectedCount(if (startingPassageData == null) 0 else 1)
        }
    }

    fun onSelectModeExit() {
        if (selectMode) {
            selectMode = false
            view.exitSelectMode()
        }
    }

    fun onSortClicked(sort: SortOrder) {
        // The field is qualified because the parameter shadows it, and initialize relies on this
        // field being set first.
        this@PassageListPresenter.sort = sort

        launch(defaultErrorHandler) {
            val documentId = documentInfo.documentId
            // The returned list is not used here. The rebuild comes from initialize(false), which
            // fetches again with the new sort.
            passageListDao.getPassageList(documentId, sort)

            launch(Dispatchers.Main) {
                // Passing false keeps the download messagebar from reappearing on every re-sort.
                initialize(false)
            }
        }
    }

    fun onTranslationClicked() {
        getResourceId()?.let { resourceId ->
            view.showTranslationSelector(resourceId)
        }
    }

    fun setDocumentTitleCore(newTitle: String) {
        launch(defaultErrorHandler) {
            val documentId = documentInfo.documentId
            // Passing null for the resources leaves them unchanged, so only the title is updated.
            passageListDao.updatePassageList(documentId, newTitle, null)

            launch(Dispatchers.Main) {
                // The view shows the new title only after the write has finished.
                view.setDocumentTitle(newTitle)
            }
        }
    }

    fun updateDocumentInfo(docInfo: IDocumentInfo) {
        documentInfo = docInfo
        // The document is replaced before the reload so that initialize reads the new document id.
        initialize(false)
    }

    fun updateTranslation(resourceInfo: ResourceInfo) {
        launch(defaultErrorHandler) {
            val documentId = documentInfo.documentId
            val resourceIds = listOf(resourceInfo.resourceId)
            // The new translation is stored first, without waiting for any download, and the
            // resource list is replaced by this single id.
            passageListDao.updatePassageList(documentId, null, resourceIds)

            launch(Dispatchers.Main) {
                if (!resourceInfo.resourceId.isNullOrEmpty()) {
                    // A download is offered only when all of these hold: an id is present, the
                    // resource is downloadable, the user is signed in, and the resource is still
                    // remote.
                    if (JavaResourceInfoUtility.isDownloadable(resourceInfo) && OurAccountManager.getInstance().isAuthenticated && resourceInfo.downloadState == DownloadState.REMOTE) {
                        if (ConnectivityUtility.isConnectionWifi(ApplicationUtility.getApplicationContext())) {
                            // the download is only offered on a Wi-Fi connection
                            view.showDownloadDialog { dialog, which -> downloadResource(resourceInfo.resourceId) }
                        }
                    }
                }
            }
        }
    }

    // Stores the given settings in the matching resource worksheet section.
    fun updateReferencePositionInSettings(settings: String) {
        // If no similar section is found, the settings are dropped without any error.
        val section = WorkspaceManager.findSimilarResourceWorksheetSection(settings)
        if (section != null) {
            // The settings are parsed and serialized again before storing, so the saved string is
            // in the dictionary's canonical form.
            section.settings = ParametersDictionary(settings).toString()
            WorkspaceManager.worksheetSectionUpdated(section)
        }
    }

    private fun downloadResource(resourceId: String) {
        view.showProgressBar(true)
        // The receiver is registered before the download starts so that a fast completion
        // broadcast is not missed, and it unregisters itself once the matching resource arrives.
        ApplicationUtility.getApplicationContext().registerReceiver(
            resourceDownloadedReceiver,
            IntentFilter(ResourceDownloadService.getDownloadCompleteAction())
        )
        SyncedResourceDownloadUtility.startUserDownload(resourceId)
    }
}
