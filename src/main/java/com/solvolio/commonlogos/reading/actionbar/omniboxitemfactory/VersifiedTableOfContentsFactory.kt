/*
 * Builds the table-of-contents entries shown in the omnibox for a versified resource by parsing
 * the typed text as a Bible reference and offering a direct reference item plus a book item that
 * drills down into chapters. prepare starts a background job that loads the resource's parseable
 * milestone data types and its verse map. getItems awaits that job before reading either field.
 * clear swaps the job for one that yields false, so later getItems calls build no entries. All
 * navigation goes through the presenter using the resource id stored by prepare.
 */
package com.solvolio.commonlogos.reading.actionbar.omniboxitemfactory

import android.content.Context
import android.util.Log

import com.solvolio.architecture.CoroutineScopeContinuedBase
import com.solvolio.commonlogos.LogosServices
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.app.getString
import com.solvolio.commonlogos.app.prependIfNotEmpty
import com.solvolio.commonlogos.reading.actionbar.OmniboxActionListItem
import com.solvolio.commonlogos.reading.actionbar.OmniboxDrillDownActionListItem
import com.solvolio.commonlogos.reading.actionbar.OmniboxHeaderListItem
import com.solvolio.commonlogos.reading.actionbar.OmniboxListItem
import com.solvolio.commonlogos.reading.actionbar.OmniboxPresenter
import com.solvolio.datatypes.CommonDataTypes
import com.solvolio.datatypes.DataTypeUtility
import com.solvolio.datatypes.IBibleDataTypeFormatInfo
import com.solvolio.datatypes.IBibleReference
import com.solvolio.datatypes.IDataType
import com.solvolio.datatypes.IDataTypeManager
import com.solvolio.datatypes.IDataTypeReference
import com.solvolio.digitallibrary.IResourceInfo
import com.solvolio.digitallibrary.VerseMapChapterEntryData
import com.solvolio.digitallibrary.VerseMapData
import com.solvolio.utility.WorkState
import com.solvolio.utility.android.ApplicationUtility

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async

class VersifiedTableOfContentsFactory(
        val presenter: OmniboxPresenter,
        val context: Context,
        coroutineContext: CoroutineContext) : CoroutineScopeContinuedBase(coroutineContext), IResourceOmniboxItemFactory {
    /**
     * Assigned only by prepare or clear, so one of them must run before getItems, or the lateinit
     * read throws. It yields true only after both fields below are loaded.
     */
    private lateinit var dataPrepared: Deferred<Boolean>
    private lateinit var resourceInfo: IResourceInfo
    private var verseMapData: VerseMapData? = null
    /**
     * Holds only the milestone types whose canParse() is true, in the order the catalog returned
     * them.
     */
    private var resourceMilestoneDataTypes: List<IDataType> = emptyList()

    override fun prepare(resourceInfo: IResourceInfo) {
        Log.d(TAG, "bible toc prepare")
        this.resourceInfo = resourceInfo
        // The loading runs asynchronously in this scope, so prepare returns at once and the
        // following log line does not mark the end of loading.
        dataPrepared = async {
            val milestoneDataTypeIds = LogosServices.getLibraryCatalog().getMilestoneDataTypes(resourceInfo.resourceId)
            resourceMilestoneDataTypes = milestoneDataTypeIds.map { dataType -> dataTypeManager.getDataType(dataType) }.filter { dataType -> dataType.canParse() }
            // Stays null when the resource cannot be opened or has no verse map, and getItems then
            // omits the book drill-down item.
            verseMapData = getVerseMapData(resourceInfo.resourceId)
            true
        }
        Log.d(TAG, "bible toc end")
    }

    override fun clear() {
        // The earlier loading job is not cancelled here, so it may still finish and assign the
        // fields, but getItems now sees false.
        dataPrepared = async { false }
    }

    override suspend fun getItems(inputText: String): List<OmniboxListItem> {
        Log.d(TAG, "bible getitems start")
        val actionListItems = arrayListOf<OmniboxListItem>()
        if (dataPrepared.await()) {
            val bibleReference = getBibleReferenceIfInResource(inputText)
            // Only the start point of the parsed reference drives the items below; when it is
            // null, nothing is added.
            val startPoint = DataTypeUtility.getStartPoint(bibleReference)
            if (startPoint != null) {
                val bibleBookNo = startPoint.book
                val bookFormatInfo = bibleFormatInfo.getBookFormatInfoForBookNumber(bibleBookNo)
                val bookName = bookFormatInfo?.longTitle
                // The field is a mutable var that the loading job may reassign, so a local copy is
                // needed for the null check to smart-cast.
                val verseMapData = verseMapData // Smart Cast.
                if (verseMapData != null && bookName != null) {
                    // Choosing the item opens the whole book, while drilling down lists its
                    // chapters from the verse map captured here.
                    actionListItems.add(OmniboxDrillDownActionListItem(
                            bookName,
                            { navigateToBook(bibleBookNo) },
                            { getChapterOmniboxItems(bibleBookNo, verseMapData) }))
                }
                val bibleReferenceString = startPoint.renderCurrentLocalePlainText()

                // When the rendered reference equals the book title, as with text that names only
                // a book, the duplicate is skipped. Otherwise the reference item is inserted at
                // index 0 so it comes before the book item.
                if (bookName != bibleReferenceString) {
                    actionListItems.add(0, OmniboxActionListItem(
                            bibleReferenceString,
                            action = {navigateToReference(startPoint)}))
                }
            }
        }

        Log.d(TAG, "bible getitems end")
        return actionListItems.prependIfNotEmpty(OmniboxHeaderListItem(getString(R.string.omnibox_table_of_contents)))
    }

    fun getChapterOmniboxItems(bibleBookNo: Int, verseMapData: VerseMapData): List<OmniboxListItem> {
        val book = verseMapData.getBookFromCanonicalBookNo(bibleBookNo)
        val chapters = book?.chapters
        // The return inside the branch exits the function, so a missing book or chapter list
        // produces no header.
        val chapterItems: List<OmniboxListItem> =
                if (book == null || chapters == null) {
                    return emptyList<OmniboxListItem>()
                } else {
                    chapters.map {
                        OmniboxActionListItem(
                                getString(R.string.omnibox_chapter, it.number),
                                action = { navigateToChapter(bibleBookNo, it) })
                    }
                }
        // Here book is smart-cast to non-null, because the null case already returned.
        return chapterItems.prependIfNotEmpty(OmniboxHeaderListItem(book.longTitle))
    }

    private fun navigateToReference(reference: IDataTypeReference) {
        val resourceId = resourceInfo.resourceId
        presenter.navigateToReference(resourceId, reference)
    }

    fun navigateToBook(bibleBookNo: Int) {
        val resourceId = resourceInfo.resourceId
        // A reference built from the book number alone, with no chapter.
        val reference = bibleDataType.tryCreateReference(bibleDataType, bibleBookNo)
        presenter.navigateToReference(resourceId, reference)
    }

    private fun navigateToChapter(bibleBookNo: Int, chapter: VerseMapChapterEntryData) {
        // Verse-map chapter numbers are strings, and a non-numeric one makes the item do nothing
        // when chosen.
        val chapterNumber = chapter.number.toIntOrNull()
        if (chapterNumber != null) {
            val resourceId = resourceInfo.resourceId
            val reference = bibleDataType.tryCreateReference(bibleDataType, bibleBookNo, chapterNumber)
            presenter.navigateToReference(resourceId, reference)
        }
    }

    private fun getBibleReferenceIfInResource(inputText: String): IBibleReference? {
        // The first type whose parse yields an IBibleReference wins, so the order of the milestone
        // types decides which parse is used.
        for (bibleLikeDataType in resourceMilestoneDataTypes) {
            val parseResult = bibleLikeDataType.currentLocaleFormatInfo.parseReference(inputText)
            if (parseResult != null && parseResult is IBibleReference) {
                Log.d(TAG, "Data type: $bibleLikeDataType parsed $parseResult")
                return parseResult
            }
        }
        return null
    }

    private fun getVerseMapData(resourceId: String): VerseMapData? {
        // The safe call turns a resource that cannot be opened into a null verse map instead of a
        // crash.
        return LogosServices.getOpenResourceHelper().openResource(resourceId, true)?.loadVerseMap(WorkState.NONE)
    }

    companion object {
        private val TAG = "VersifiedTOCFactory"

        /**
         * Companion values are created once and shared by every factory instance.
         */
        private val dataTypeManager: IDataTypeManager = LogosServices.getDataTypeManager(ApplicationUtility.getApplicationContext())
        private val bibleDataType = CommonDataTypes.getInstance().bibleDataType
        private val bibleFormatInfo = bibleDataType.currentLocaleFormatInfo as IBibleDataTypeFormatInfo
    }
}
