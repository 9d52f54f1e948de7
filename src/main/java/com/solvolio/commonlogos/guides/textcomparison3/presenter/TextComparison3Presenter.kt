/*
 * Loads verse-by-verse comparisons of the Bibles in a collection from a remote comparison service
 * and pages through them up and down from a starting reference. reloadComparisons reads the
 * resource IDs and sort setting from the view, parses the guide reference and passes it to
 * doLoadComparisons. doLoadComparisons orders the resources, sends one request and, on the main
 * dispatcher, hands the blocks to the view, records the shown verse range and releases the
 * direction lock. The loadingUp and loadingDown flags stop a second load in the same direction
 * from starting while one is pending. atTop and atBottom page from startVerse and endVerse, so
 * they do nothing until a load has succeeded.
 */
package com.solvolio.commonlogos.guides.textcomparison3.presenter

import android.util.Log
import com.lansavio.biblecomparisonapi.v1.client.HttpClientBibleComparison
import com.lansavio.biblecomparisonapi.v1.models.GetComparisonRequestDto
import com.lansavio.biblecomparisonapi.v1.models.GetComparisonResponseDto
import com.solvolio.architecture.CoroutineScopeBase
import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.commonlogos.LogosServices
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.app.getString
import com.solvolio.commonlogos.guides.ReferenceGuideKey
import com.solvolio.commonlogos.guides.textcomparison3.model.TextComparison3Item
import com.solvolio.commonlogos.guides.textcomparison3.viewinterface.ITextComparison3View
import com.solvolio.datatypes.IBibleReference
import com.solvolio.datatypes.IDataTypeManager
import com.solvolio.digitallibrary.IResourceInfo
import com.solvolio.digitallibrary.IResourceInfoUtility
import com.solvolio.digitallibrary.LibraryCatalog
import com.solvolio.digitallibrary.ResourceField
import com.solvolio.digitallibrary.ResourceFieldSet
import com.solvolio.utility.android.ApplicationUtility
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class TextComparison3Presenter(val view: ITextComparison3View): CoroutineScopeBase() {
    /**
     * Set on every reload; when not sorting by title, its order decides the column order.
     */
    lateinit var resourceIds: List<String>
    private var sortResourceIdsByTitle: Boolean = true

    private val converter = DataItemConverter()
    private val libraryCatalog: LibraryCatalog = CommonLogosServices.getLibraryCatalog()
    private val dataTypeManager: IDataTypeManager = LogosServices.getDataTypeManager(ApplicationUtility.getApplicationContext())
    /**
     * Direction locks taken by checkDirectionAndLock and released by clearDirectionLock; a FIRST
     * load holds both.
     */
    private var loadingUp: Boolean = false
    private var loadingDown: Boolean = false
    /**
     * Set by updateVerseRange from the first and last shown items, and used as the starting points
     * for paging.
     */
    private var startVerse: IBibleReference? = null
    private var endVerse: IBibleReference? = null


    fun reloadComparisons(guideKey: ReferenceGuideKey, loadDirection: LoadDirection) {
        launch(getDefaultErrorHandler()) {
            /// Refresh the resource IDs and sort preference from the view on every reload
            resourceIds = view.getCollectionResourceIds()
            sortResourceIdsByTitle = view.sortResourceIdsByTitle()

            // The saved reference is parsed again through the data type manager, and only an
            // IBibleReference result leads to a load.
            val dataItem = dataTypeManager.tryLoadReference(guideKey.reference.saveToString())

            if (dataItem is IBibleReference) {
                doLoadComparisons(dataItem, loadDirection)
            } else {
                Log.w("TextComp3Presenter", "Not a bible reference")
            }
        }
    }

    /**
     * A FIRST load asks for 10 verses, and paging passes fewer near the edges of the Bible. These
     * early checks run before the lock is taken, so returning here leaves no lock held.
     */
    private fun doLoadComparisons(bibleReference: IBibleReference, loadDirection: LoadDirection, verseCount: Int = 10) {
        if (resourceIds.isEmpty()) {
            error(getString(R.string.text_comparison_no_bibles_in_collection),true )
            return
        }

        // atTop passes 0 when startVerse is already the first verse, so no request is sent.
        if(verseCount == 0){
            return
        }

        if(!checkDirectionAndLock(loadDirection)){
            Log.i("TextComp3Presenter","Duplicate request to load ignored")
            return
        }

        Log.d("TextComp3Presenter", "loadComparisons ref: ${bibleReference.saveToString()} Dir: $loadDirection")
        launch(getDefaultErrorHandler()) {
            val orderedResourceInfos = getOrderedResourceInfos()
            if (orderedResourceInfos.isEmpty()) {
                error(getString(R.string.text_comparison_no_bibles_in_collection),true)
                clearDirectionLock(loadDirection)
                return@launch
            }
            // The first ordered resource becomes the request's base resource and the view's
            // resourceId.
            val primaryBibleResourceId = orderedResourceInfos.first().resourceId
            view.resourceId = primaryBibleResourceId

            // For example, ids A, B and C become "A,B,C", in display order.
            val bibleResourceIdsString = orderedResourceInfos.map { it.resourceId }.joinToString(separator = ",")
            val client = HttpClientBibleComparison()

            val compareVersesParams = GetComparisonRequestDto(
                baseResource = primaryBibleResourceId,
                resources = bibleResourceIdsString,
                reference = bibleReference.saveToString(),
                limit = verseCount
            )

            // A null response is reported as an error and releases the lock, so the same direction
            // can be retried.
            val compareBiblesResponse: GetComparisonResponseDto? = client.compareBibles(compareVersesParams)
            if (compareBiblesResponse != null) {
                val compareBlocks = converter.convertResponseToCompareBlocks(compareBiblesResponse, orderedResourceInfos)
                // The lock is cleared only after the verse range is updated, so the next atTop or
                // atBottom call pages from the new range.
                launch(Dispatchers.Main) {
                    view.updateList(compareBlocks, loadDirection)
                    updateVerseRange(comparisons = compareBlocks,loadDirection = loadDirection)
                    clearDirectionLock(loadDirection)
                }
            } else {
                error(getString(R.string.text_comparison_no_comparisons_returned_by_service),true)
                clearDirectionLock(loadDirection)
            }
        }
    }

    private fun getOrderedResourceInfos(): List<IResourceInfo> {
        val keyLinkManager = LogosServices.getKeyLinkManager(ApplicationUtility.getApplicationContext())
        val primaryBibleResourceId = keyLinkManager.getPreferredBibleResourceId()

        val resourceFieldSet = ResourceFieldSet(
            ResourceField.RESOURCE_ID,
            ResourceField.REFERENCE_SUPERSETS,
            ResourceField.TITLE,
            ResourceField.ABBREVIATED_TITLE,
            ResourceField.CUSTOM_ABBREVIATED_TITLE,
            ResourceField.TYPE,
            ResourceField.LANGUAGES
        )
        val unorderedInfos = libraryCatalog.getResourceInfosForResourceIds(
            resourceIds,
            resourceFieldSet
        )
        // When sorting by title, the preferred Bible is keyed by a fixed string instead of its
        // title, which places it ahead of any title that sorts after that string.
        return if(sortResourceIdsByTitle) {
            unorderedInfos.sortedBy { resourceInfo ->
                if (resourceInfo.resourceId == primaryBibleResourceId)
                    "AAAA"
                else IResourceInfoUtility.getBestAbbreviatedTitle(resourceInfo)
            }
        }else{
            // For example, resourceIds [B, A, C] gives the order B, A, C, whatever the titles are.
            unorderedInfos.sortedBy { resourceInfo ->
                /// Order by the index of their resourceId in resourceIds
                resourceIds.indexOf(resourceInfo.resourceId)
            }
        }
    }

    //region Up and Down
    internal fun clearDirectionLock(loadDirection: LoadDirection){
        // Mirrors the locks taken in checkDirectionAndLock: FIRST releases both directions.
        when(loadDirection){
            LoadDirection.FIRST-> {
                loadingUp = false
                loadingDown = false
            }
            LoadDirection.UP -> loadingUp = false
            LoadDirection.DOWN -> loadingDown = false
            else -> Unit
        }
    }

    /// True if we can continue loading this item
    private fun checkDirectionAndLock(loadDirection: LoadDirection): Boolean {
        // For example, while a DOWN load is pending, an UP load may start but a FIRST load is
        // refused.
        val returnValue = when(loadDirection){
            LoadDirection.FIRST->!loadingUp && !loadingDown
            LoadDirection.UP -> !loadingUp
            LoadDirection.DOWN -> !loadingDown
        }
        if(returnValue){
            // Existing locks are kept and the requested direction is added; FIRST sets both.
            loadingUp = loadingUp || loadDirection == LoadDirection.UP || loadDirection == LoadDirection.FIRST
            loadingDown = loadingDown || loadDirection == LoadDirection.DOWN || loadDirection == LoadDirection.FIRST
        }
        return returnValue
    }

    //endregion

    //region Paging
    fun atBottom(){
        endVerse?.apply {
            val nextVerse = bibleReferenceAtNextVerse
            nextVerse?.apply {
                /// Count up to ten verses starting at the next verse
                var verseCount = 1
                var verseRef:IBibleReference = this
                repeat(10 -1) {
                    verseRef.bibleReferenceAtNextVerse?.apply {
                        verseCount++
                        verseRef = this
                    }
                }
                doLoadComparisons(nextVerse,LoadDirection.DOWN,verseCount)
            }
        }
    }

    /**
     * Walks back up to 10 verses from startVerse. The request starts at the earliest verse reached
     * and asks for as many verses as steps were taken, which covers exactly the verses just before
     * startVerse.
     */
    fun atTop(){
        startVerse?.apply {
            var priorVerse = this
            var count = 0
            repeat(10) {
                priorVerse.bibleReferenceAtPreviousVerse?.apply {
                    priorVerse = this
                    count++
                }
            }
            doLoadComparisons(priorVerse,LoadDirection.UP,count)
        }
    }
    /**
     * UP only moves the start and DOWN only moves the end, so the range always spans everything
     * shown. The start and end become null if an item's reference is not an IBibleReference, or
     * if the list is empty, which stops paging in that direction.
     */
    internal fun updateVerseRange(comparisons: List<TextComparison3Item>, loadDirection: LoadDirection){
        val top = comparisons.firstOrNull()?.reference as? IBibleReference
        val bottom = comparisons.lastOrNull()?.reference as? IBibleReference

        when(loadDirection){
            LoadDirection.FIRST->{
                startVerse = top
                endVerse = bottom
            }
            LoadDirection.UP -> startVerse = top
            LoadDirection.DOWN -> endVerse = bottom
            else -> Unit
        }
    }
    //endregion

    /// Reloads the view once a collection has been selected
    fun collectionSelected() {
        launch(Dispatchers.Main) {
            view.reload()
        }
    }

    /**
     * Can be called from background coroutines: it logs at once and reaches the view only on the
     * main dispatcher, and showUser is passed through unchanged.
     */
    fun error(reason: String, showUser: Boolean){
        Log.w("TextComp3Presenter", reason)
        launch(Dispatchers.Main) {
            view.errorLoadingComparisons(reason, showUser)
        }
    }

    companion object
}
