/*
 * Loads up to five static media items for each Bible reading in a finished session and passes them
 * to the view. It also writes a chosen bitmap to a JPEG for sharing and picks a preview image URI
 * by width. Background work runs on this coroutine scope with defaultErrorHandler, and each view
 * update is moved onto Dispatchers.Main.
 */
package com.solvolio.commonlogos.readingplan.presenter

import android.graphics.Bitmap
import android.util.Log
import com.lansavio.visualcopyapi.v1.models.MediaItemDto
import com.solvolio.architecture.CoroutineScopeBase
import com.solvolio.commonlogos.LogosServices
import com.solvolio.commonlogos.readingplan.viewinterface.ISessionCompleteView
import com.solvolio.commonlogos.visualcopy.model.MediaItemDao
import com.solvolio.datatypes.IBibleReference
import com.solvolio.documents.contracts.readingplan.SessionInfo
import com.solvolio.utility.android.ApplicationUtility
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SessionCompletePresenter(private val view: ISessionCompleteView): CoroutineScopeBase() {
    private val mediaItemDao = MediaItemDao()

    fun startLoad(sessionInfo: SessionInfo) {
        view.showProgressBar(true)
        launch(defaultErrorHandler) {
            val dataTypeManager = LogosServices.getDataTypeManager(ApplicationUtility.getApplicationContext())
            // A null readings list loads nothing, but the progress bar is still hidden at the end.
            sessionInfo.readings?.forEach { reading ->
                val reference = reading.reference
                // Only references that the data type manager resolves to an IBibleReference are
                // queried; all other readings are skipped.
                if(reference != null && dataTypeManager.tryLoadReference(reference) is IBibleReference) {
                    // TODO: get current user's themes
                    val mediaItemCollection = mediaItemDao.getMediaItemsForBibleReference(offset = 0, resourceId = null, serializedDataTypeReference = reference, limit = 5, includeGeneric = false, rendering = "static")
                    // view.load is called once for each matching reading, and only when both the
                    // collection and its items are non-null.
                    launch(Dispatchers.Main) {
                        mediaItemCollection?.let {
                            it.items?.let { items -> view.load(items, reading) }
                        }
                    }
                }
            }
            // This is launched after the loop, so the progress bar is hidden even when no reading
            // matched.
            launch(Dispatchers.Main) {
                view.showProgressBar(false)
            }
        }
    }

    fun shareImage(bitmap : Bitmap, mediaItem : MediaItemDto, resourceId: String, reference: String) {
        view.showProgressBar(true)
        launch(defaultErrorHandler) {
            if (mediaItem.id == null) {
                return@launch
            }

            // The share call is made before the bitmap is written, and the file is written
            // whatever it returns.
            val trackingUri = mediaItemDao.shareImage(mediaItem.id, resourceId, reference, emptyList())
            val file = writeBitmap(bitmap)
            Log.i("SessionCompletePresente", file.absolutePath)

            launch(Dispatchers.Main) {
                view.showProgressBar(false)
                // TODO if trackingUri is null, throw
                trackingUri?.let {
                    view.onImageReadyToShare(trackingUri, file)
                };
            }
        }
    }

    private fun writeBitmap(bitmap: Bitmap) : File {
        // The name only goes down to the second, so two shares in the same second use the same
        // file name and the second overwrites the first.
        val imageName = "VerseOfTheDay ${SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.getDefault()).format(
            Calendar.getInstance().time)}.jpg"
        val file = File(ApplicationUtility.getApplicationContext().externalCacheDir, imageName)

        file.outputStream().use {
            // The quality is 85, and use closes the stream even if compress or flush throws.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, it)
            it.flush()
        }

        return file
    }

    /**
     * For example, with width 600 and previews 400x300, 600x600 and 800x600, the 800 is dropped
     * and 600x600 wins by area. The method falls back to formats only when previewFormats is null
     * or has nothing that fits.
     */
    fun getPreviewImageUri(mediaItem : MediaItemDto, width: Int) : String? {
        mediaItem.previewFormats?.let { availableFormats ->
            // pick the largest format that is no wider than width
            var desiredFormats = availableFormats.filter { it.width!! <= width }.toMutableList()
            if (desiredFormats.size > 1)
                desiredFormats.sortByDescending { it.width!! * it.height!! }

            if (desiredFormats.any()) {
                return desiredFormats.first().file?.uri
            }
        }

        mediaItem.formats?.let { availableFormats ->
            // pick the largest format that is no wider than width
            var desiredFormats = availableFormats.filter { it.width!! <= width }.toMutableList()
            if (desiredFormats.size > 1)
                desiredFormats.sortByDescending { it.width!! * it.height!! }

            if (desiredFormats.any()) {
                return desiredFormats.first().file?.uri
            }
        }

        return null
    }

    companion object
}
