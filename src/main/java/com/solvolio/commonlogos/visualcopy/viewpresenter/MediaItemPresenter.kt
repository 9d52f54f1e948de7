/*
 * Loads the data a visual-copy media item needs, lets the user pick one of its layouts, and
 * renders or shares the resulting image through the view. initialize opens a resource in the
 * background and loads either the reference text or the resource's authors. It then marks the
 * presenter initialized and runs loadMediaSet on the main dispatcher. loadMediaSet fills
 * mediaItemSet by layout, selects mediaItem, and picks its preview file with updateMediaFile.
 * Field values are rebuilt only by setAspectRatio, so renderImage reports onImageNotRendered until
 * it has been called; renderImage and shareImage send those values as getFields.
 */
package com.solvolio.commonlogos.visualcopy.viewpresenter

import android.graphics.Bitmap
import android.util.Log

import com.lansavio.visualcopyapi.v1.models.Layout
import com.lansavio.visualcopyapi.v1.models.MediaFileDto
import com.lansavio.visualcopyapi.v1.models.MediaItemDto
import com.lansavio.visualcopyapi.v1.models.SmartMediaFieldValueDto
import com.solvolio.architecture.CoroutineScopeBase
import com.solvolio.architecture.SinaiLock
import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.commonlogos.LogosServices
import com.solvolio.commonlogos.visualcopy.model.MediaItemDao
import com.solvolio.commonlogos.visualcopy.model.VisualCopyData
import com.solvolio.commonlogos.visualcopy.viewinterface.IMediaItemView
import com.solvolio.datatypes.IDataTypeReference
import com.solvolio.digitallibrary.KeyLinkRequest
import com.solvolio.digitallibrary.Resource
import com.solvolio.digitallibrary.ResourceField
import com.solvolio.digitallibrary.ResourceFieldSet
import com.solvolio.digitallibrary.utility.LibraryCatalogUtility
import com.solvolio.digitallibrary.utility.ResourceTextRangeUtility
import com.solvolio.utility.WorkState
import com.solvolio.utility.android.ApplicationUtility

import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

/**
 * Runs its work in coroutines from CoroutineScopeBase and reports progress and results through the
 * IMediaItemView callbacks, always switching to Dispatchers.Main before calling the view.
 */
class MediaItemPresenter(val view: IMediaItemView) : CoroutineScopeBase() {
    /**
     * Set to true only at the end of initialize's coroutine, even if opening the resource failed;
     * loadMediaSet, renderImage and shareImage do nothing while it is false.
     */
    private var initialized: Boolean = false
    private var reference: IDataTypeReference? = null
    private var serialRef: String? = null
    private var resourceId: String? = null
    private var verse: String? = null
    private var verseContent: String? = null
    /**
     * Item for the selected layout, set by loadMediaSet or setAspectRatio; reading it earlier
     * throws UninitializedPropertyAccessException.
     */
    internal lateinit var mediaItem: MediaItemDto
    /**
     * Preview file chosen by updateMediaFile; the getters at the end of the class read its uri,
     * width and height.
     */
    private lateinit var mediaFile: MediaFileDto
    private var authors: List<String>? = null
    private var abbrevTitle: String? = null

    internal lateinit var visualCopyData: VisualCopyData
    internal val mediaItemDao = MediaItemDao()
    /**
     * If two items in a set share a layout, the later one replaces the earlier.
     */
    internal val mediaItemSet = mutableMapOf<Layout, MediaItemDto>()
    /**
     * The public smartMediaFieldData property returns this same list, so callers see later clear
     * and add calls.
     */
    private val smartMediaFieldDataList = mutableListOf<SmartMediaFieldData>()
    val smartMediaFieldData: List<SmartMediaFieldData>
        get() = smartMediaFieldDataList

    fun initialize(data: VisualCopyData) {
        visualCopyData = data
        val context = ApplicationUtility.getApplicationContext()
        val keyLinkManager = LogosServices.getKeyLinkManager(context)

        // Resource loading and text extraction run off the main dispatcher; exceptions outside the
        // try go to defaultErrorHandler.
        launch(defaultErrorHandler) {
            var resource: Resource? = null
            try {
                // A reference from search wins and always opens the preferred Bible, ignoring
                // visualCopyData.resourceId.
                if (visualCopyData.serialRefFromSearch != null) {
                    serialRef = visualCopyData.serialRefFromSearch
                    resource = LogosServices.getOpenResourceHelper().openResource(keyLinkManager.preferredBibleResourceId)
                } else {
                    serialRef = visualCopyData.serialRef
                    // Resource precedence: explicit resourceId, then the preferred Bible when
                    // isBible, otherwise no resource.
                    resource = if (visualCopyData.resourceId != null) {
                        LogosServices.getOpenResourceHelper().openResource(visualCopyData.resourceId)
                    } else if (visualCopyData.isBible) {
                        LogosServices.getOpenResourceHelper().openResource(keyLinkManager.preferredBibleResourceId)
                    } else {
                        null
                    }
                }
            } catch (e: Exception) {
                // The failure is only logged, so resource stays null, neither branch below runs,
                // and verse, verseContent, authors and abbrevTitle stay null.
                Log.e("MediaItemPresenter", "Failed to acquire a resource.")
            }

            resourceId = resource?.resourceId

            if (resource != null && serialRef != null) {
                val dataTypeManager = LogosServices.getDataTypeManager(context)
                reference = dataTypeManager.tryLoadReference(serialRef)

                verse = reference?.renderCurrentLocalePlainText()
                val request = KeyLinkRequest(reference, resource, true, false)
                // The resource lock is held while the key link is resolved and its text range is
                // read, and released by use.
                resourceId?.let{ resource ->
                    SinaiLock.lock(resource).use {
                        // Load the plain text of the referenced range.
                        val ref = keyLinkManager.keyLink(request).textRange
                        val richTextContent = ref.getRichTextContent(WorkState.NONE)
                        verseContent = ResourceTextRangeUtility.loadTextRangePlainText(richTextContent, WorkState.NONE)
                    }
                }
                abbrevTitle = LibraryCatalogUtility.getAbbreviatedResourceTitle(resourceId)
            } else if (resource != null) {
                // Without a reference only the authors are loaded, for the AUTHOR field.
                val metadata = ResourceFieldSet(ResourceField.AUTHORS)
                val libraryCatalog = CommonLogosServices.getLibraryCatalog()
                val info = libraryCatalog.getResourceInfo(resourceId, metadata)
                authors = info?.authors
            }

            initialized = true
            // Now that we've loaded all the data, notify the view that it can now populate
            // the fields.
            launch(Dispatchers.Main) {
                loadMediaSet()
            }
        }
    }

    /**
     * coroutineScope makes this function wait until its child launches, including the set
     * download, have finished.
     */
    internal suspend fun loadMediaSet() = coroutineScope{
        if (isValid() && initialized) {
            view.showProgressBar(true)
            // An item without a set id is shown as the only layout, and only when it has a layout.
            if (visualCopyData.mediaItem!!.setId == null) {
                val input = visualCopyData.mediaItem!!.layout
                mediaItem = visualCopyData.mediaItem!!
                updateMediaFile()
                view.showProgressBar(false)
                if (input != null) {
                    this@MediaItemPresenter.mediaItemSet[input] = mediaItem
                    val aspectList = listOf(input)
                    // labelList is a list holding one list of labels, so labelList[0] is that
                    // label list.
                    val labelList = listOf(aspectList.map { Layout.toAspectRatio(it) })
                    visualCopyData.aspectRatio = input
                    view.onMediaSetReady(aspectList, labelList[0])
                }
            } else {
                launch {
                    val mediaItemSet = mediaItemDao.getMediaItemSet(visualCopyData.mediaItem!!.setId!!)
                    if (mediaItemSet != null) {
                        val aspectList = mutableListOf<Layout>()
                        val labelList = mutableListOf<String>()
                        mediaItemSet.forEach {
                            // Items whose layout is null are skipped and never offered as choices.
                            val layoutKey = it.layout ?: return@forEach
                            this@MediaItemPresenter.mediaItemSet[layoutKey] = it
                            aspectList.add(layoutKey)
                            labelList.add(Layout.toAspectRatio(layoutKey))
                        }
                        // The current aspect ratio is kept if the set has it; otherwise WIDESCREEN
                        // is preferred, otherwise the first stored item's layout.
                        if (!this@MediaItemPresenter.mediaItemSet.containsKey(visualCopyData.aspectRatio)) {
                            if (this@MediaItemPresenter.mediaItemSet.containsKey(Layout.WIDESCREEN)) visualCopyData.aspectRatio = Layout.WIDESCREEN
                            else visualCopyData.aspectRatio = this@MediaItemPresenter.mediaItemSet.values.first().layout!!
                        }
                        mediaItem = this@MediaItemPresenter.mediaItemSet.getValue(visualCopyData.aspectRatio)
                        updateMediaFile()
                        launch(Dispatchers.Main) {
                            view.showProgressBar(false)
                            view.onMediaSetReady(aspectList, labelList)
                        }
                    }
                }
            }
        }
    }

    fun renderImage() {
        if (isValid() && initialized) {
            view.showProgressBar(true)

            launch(defaultErrorHandler) {
                val mediaItemId = mediaItem.id
                // Field data exist only after setAspectRatio, so until then this takes the
                // not-rendered branch.
                if (mediaItemId != null && smartMediaFieldData.isNotEmpty()) {
                    // Width comes before height in this call, both from the chosen preview file.
                    val baos = mediaItemDao.renderImage(mediaItemId, getPreviewFileWidth(), getPreviewFileHeight(), getFields())
                    launch(Dispatchers.Main) {
                        view.showProgressBar(false)
                        if (baos != null) {
                            view.onImageRendered(baos)
                        }
                    }
                } else {
                    launch(Dispatchers.Main) {
                        view.showProgressBar(false)
                        view.onImageNotRendered()
                    }
                }
            }
        }
    }

    /**
     * getValue throws NoSuchElementException for a layout that loadMediaSet did not store.
     * updateMediaFile must run before createSmartMediaFieldData, because that reads the new
     * preview width and height.
     */
    fun setAspectRatio(layout: Layout) {
        visualCopyData.aspectRatio = layout
        mediaItem = mediaItemSet.getValue(layout)
        updateMediaFile()
        createSmartMediaFieldData()
    }

    fun shareImage(bitmap: Bitmap) {
        if (isValid() && initialized) {
            view.showProgressBar(true)
            launch(defaultErrorHandler){
                // A null item id ends the coroutine here, with no view callbacks.
                val response = mediaItemDao.shareImage(mediaItem.id ?: return@launch, resourceId, serialRef, getFields())
                // The bitmap is written only after the share request has returned.
                val file = writeBitmap(bitmap)
                Log.i("MediaItemPresenter", file.absolutePath)
                launch(Dispatchers.Main) {
                    view.showProgressBar(false)
                    if (response != null) {
                        // onImageReadyToShare runs only when the response is non-null, but the
                        // bitmap file is written either way.
                        view.onImageReadyToShare(response, file)
                    }
                }
            }
        }
    }

    /**
     * Each field's value defaults to its localized name. The value is then taken from the first
     * match in this order: textFieldMap, abbreviated title, authors, selected text or verse for
     * body/quote, verse for references, item title.
     */
    private fun createSmartMediaFieldData() {
        smartMediaFieldDataList.clear()
        mediaItem.fields?.forEach { it ->
            val name = SmartMediaFieldEnums.Name.fromString(it.name)
            var targetField = SmartMediaFieldEnums.Name.toLocale(name)

            if (visualCopyData.textFieldMap.containsKey(name)) {
                targetField = visualCopyData.textFieldMap.getValue(name)
            } else if (name == SmartMediaFieldEnums.Name.ABBREVIATED_TITLE && abbrevTitle != null) {
                targetField = abbrevTitle!!
            } else if (name == SmartMediaFieldEnums.Name.AUTHOR && authors?.isNotEmpty() == true) {
                // Example: authors ["Smith, John", "Doe, Jane"] become "John Smith; Jane Doe".
                val reorderedAuthors = authors?.map {author ->
                    getNameInFirstLastOrder(author)
                }
                targetField = reorderedAuthors!!.joinToString("; ")
            } else if (name == SmartMediaFieldEnums.Name.BODY_TEXT ||
                name == SmartMediaFieldEnums.Name.QUOTE) {
                // Text the user selected takes priority over the loaded verse content.
                if (visualCopyData.selectedText != null) {
                    targetField = visualCopyData.selectedText!!
                } else if (verseContent != null) {
                    targetField = verseContent!!
                }
            } else if ((name == SmartMediaFieldEnums.Name.REFERENCE ||
                name == SmartMediaFieldEnums.Name.PASSAGE_REFERENCE) && verse != null) {
                targetField = verse!!
            } else if (name == SmartMediaFieldEnums.Name.TITLE) {
                if (mediaItem.title != null) targetField = mediaItem.title!!
            }

            smartMediaFieldDataList.add(
                SmartMediaFieldData(
                    it,
                    mediaItem.original!!,
                    getPreviewFileHeight(),
                    getPreviewFileWidth(),
                    SmartMediaFieldEnums.Name.toLocale(name),
                    targetField
                )
            )
        }
    }

    /**
     * Converts each field to the DTO form sent to render and share, using the field kind's
     * toString.
     */
    private fun getFields(): List<SmartMediaFieldValueDto> {
        return smartMediaFieldData.map {
            SmartMediaFieldValueDto(it.name, it.value, it.kind.toString())
        }
    }

    // Turns "Last, First" into "First Last".
    private fun getNameInFirstLastOrder(author: String): String {
        // Example: "Smith, John, Jr." splits into three parts; swapping the first two gives "John
        // Smith Jr.", while "Plato" has one part and is returned unchanged.
        val splitList = author.split(", ").toMutableList()
        if (splitList.size < 2) return author
        val placeholder = splitList[0]
        splitList[0] = splitList[1]
        splitList[1] = placeholder
        return splitList.joinToString(" ")
    }

    internal fun updateMediaFile() {
        // Keeps formats at most 1024 wide and chooses the largest area. Example: 640x360, 1024x576
        // and 1920x1080 give 1024x576. A null width or height throws.
        var mediaFormats = mediaItem.formats?.filter { it.width!! <= 1024 }
        if (mediaFormats?.isNotEmpty() == true) {
            mediaFormats = mediaFormats.toMutableList()
            mediaFormats.sortByDescending { it.width!! * it.height!! }
        }

        // With no formats, or none narrow enough, a MediaFileDto built from the literal
        // constructor arguments is used instead.
        mediaFile = mediaFormats?.firstOrNull()?.file ?: MediaFileDto(0, 0,"", "")
    }

    private fun writeBitmap(bitmap: Bitmap): File {
        // The name has one-second resolution, so two shares within the same second write to the
        // same file.
        val dateFormat = SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.getDefault())
        val timeStamp = dateFormat.format(Calendar.getInstance().time)
        val fileName = "VisualCopy-" + timeStamp + ".jpg"
        val context = ApplicationUtility.getApplicationContext()
        val cacheDir = context.externalCacheDir
        val file = File(cacheDir, fileName)
        // use closes the stream even if compression throws; JPEG quality is 85.
        FileOutputStream(file).use {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, it)
            it.flush()
        }
        return file
    }

    fun getAspectRatio() : Layout {
        return visualCopyData.aspectRatio
    }

    fun getSelectedMediaUri() : String {
        // Throws NullPointerException if the chosen file has no uri.
        return mediaFile.uri!!
    }
    fun getPreviewFileHeight() : Int {
        return mediaFile.height!!
    }

    fun getPreviewFileWidth() : Int {
        return mediaFile.width!!
    }
    /**
     * A VisualCopyData without a media item makes every public action a no-op.
     */
    private fun isValid() = visualCopyData.mediaItem != null

    companion object
}
