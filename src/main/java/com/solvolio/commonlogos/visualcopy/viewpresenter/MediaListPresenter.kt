/*
 * Presents a paged list of media items and picks preview images for them. Each load reads the
 * shared VisualCopyData, chooses one MediaItemDao query from it and the search text, and runs it
 * in a coroutine. The result is handed to the view on the main dispatcher. initialize must run
 * before any load or selection. lastTotal stops paging past the end, and loadGeneration makes
 * stale loads get dropped.
 */
package com.solvolio.commonlogos.visualcopy.viewpresenter

import android.util.Log
import com.lansavio.visualcopyapi.v1.models.GetMediaItemsResponseDto
import com.lansavio.visualcopyapi.v1.models.MediaItemDto
import com.solvolio.architecture.CoroutineScopeBase
import com.solvolio.commonlogos.visualcopy.model.MediaItemDao
import com.solvolio.commonlogos.visualcopy.model.VisualCopyData
import com.solvolio.commonlogos.visualcopy.viewinterface.IMediaListView
import com.solvolio.datatypes.CommonDataTypes
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MediaListPresenter(val view: IMediaListView) : CoroutineScopeBase() {

    /**
     * Set by initialize; reading it before that throws UninitializedPropertyAccessException.
     */
    private lateinit var visualCopyData: VisualCopyData

    private val mediaItemDao = MediaItemDao()
    /**
     * Total from the latest accepted response; a nonzero offset at or past it is not requested.
     */
    private var  lastTotal = 0;
    /**
     * Bumped on every fresh load (offset 0); responses tagged with an older value are ignored.
     */
    private var loadGeneration = 0

    fun initialize(data: VisualCopyData) {
        this.visualCopyData = data
    }


    /**
     * Returns the URI of the largest-area preview format whose width fits; if none fit, it uses
     * the full formats list instead, and returns null if still none fit. For example, with
     * previews 200x100 and 400x300 and width 300, only 200x100 qualifies. A format with a null
     * width or height throws through !!.
     */
    fun getPreviewImageUri(mediaItem: MediaItemDto, width: Int): String? {
        var formats = mediaItem.previewFormats?.filter {
            it.width!! <= width
        }?.toMutableList()
        // Order the list by the largest size
        formats?.let {
            if (it.size > 1) {
                it.sortByDescending { it.width!! * it.height!! }
            }
        }
        // Return the first value found or if there are no images in the list, return the bigger one from the 'formats' list
        if (!formats.isNullOrEmpty()) {
            return formats.first().file?.uri
        } else {
            formats = mediaItem.formats?.filter {
                it.width!! <= width
            }?.toMutableList()
            // Order the list by the largest size
            formats?.let {
                if (it.size > 1) {
                    it.sortByDescending { it.width!! * it.height!! }
                }
            }
            return  formats?.let {
                if (it.isNotEmpty()) {
                    it.first().file?.uri
                } else {
                    null
                }
            }
        }
    }

    fun setSelectedMediaItem(mediaItem: MediaItemDto) {
        visualCopyData.mediaItem = mediaItem
    }

    fun startListLoad(offset: Int, searchText: String?) {
        // With lastTotal 40, offset 40 returns without loading; offset 0 always loads.
        if (offset > 0 && offset >= lastTotal)
            return
        if (offset == 0)
            loadGeneration++
        val generation = loadGeneration
        view.showProgressBar(true)
        launch(getDefaultErrorHandler()) {

            // Cleared on each load so an older parsed reference is not reused; if parsing fails it
            // stays null and the text is searched as a topic.
            visualCopyData.serialRefFromSearch = null
            if (searchText != null) {
                try {
                    val bibleDataType = CommonDataTypes.getInstance().bibleDataType
                    val reference = bibleDataType.currentLocaleFormatInfo.parseReference(searchText)
                    visualCopyData.serialRefFromSearch = reference.saveToString()
                } catch (e: Exception) {
                    Log.e("MediaListPresenter", "Error parsing reference from search text.", e)
                }
            }

            val refFromSearch = visualCopyData.serialRefFromSearch
            val bibleResourceId = visualCopyData.resourceId
            val serializedRef = visualCopyData.serialRef
            val selectedText = visualCopyData.selectedText

            // Branch order sets priority: a reference parsed from the search text wins over a
            // topic search, which wins over the selection-based queries. Blank search text with no
            // reference or resource falls through to a null response.
            val response : GetMediaItemsResponseDto?
            if( refFromSearch != null ) {
                // There is an associated reference, return the images attached to it
                response = mediaItemDao.getMediaItemsForBibleReference(offset, bibleResourceId, refFromSearch)
            }
            else if( searchText != null && searchText.isNotEmpty() ) {
                // Return the images for the search text
                response = mediaItemDao.getMediaItemsForTopic(offset, searchText)
            }
            else if (serializedRef != null && selectedText == null ) {
                // In this case, there is a reference selected, but no part in it
                response = mediaItemDao.getMediaItemsForBibleReference(offset, bibleResourceId, serializedRef)
            }
            else if( serializedRef != null && bibleResourceId != null && selectedText != null ) {
                // Return images related with the selected text
                response = mediaItemDao.getMediaItemsForSelectedTextFromBible(offset, bibleResourceId, serializedRef)
            }
            else if( serializedRef == null && bibleResourceId != null ) {
                // There is not a selected reference so return images for the user selection
                response = mediaItemDao.getMediaItemsForSelectedTextFromOther(offset, bibleResourceId)
            }
            else if( serializedRef == null && bibleResourceId == null && searchText == null ) {
                // If there are no filters, return all available images
                response = mediaItemDao.getMediaItems(offset)
            }
            else {
                response = null
            }

            launch(Dispatchers.Main) {
                if (generation == loadGeneration) {
                    // A null response resets the total to 0, so later nonzero-offset loads stop.
                    lastTotal = response?.total ?: 0

                    response?.items?.let {
                        // The second argument is the count loaded so far; offset 20 with 10 items
                        // gives 30.
                        view.load(it, it.count() + offset)
                    }
                }
                // Runs even when a stale result was discarded, so the bar is always hidden.
                view.showProgressBar(false)
            }
        }
    }

    companion object
}
