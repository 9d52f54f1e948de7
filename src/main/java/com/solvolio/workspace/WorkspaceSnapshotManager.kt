/*
 * Captures bitmaps of worksheet section views, hands each one to the listeners registered for that
 * section, and writes it as a PNG in the app cache. The file name is built from the section id,
 * the screen orientation and the color scheme. takeSnapshot runs on Main: it marks the section
 * pending, draws the view plus any TextureView content, notifies listeners, clears the pending
 * mark, then saves on the Default dispatcher. getSnapshotUrl returns a file URL only for a saved
 * file whose section is not pending. A closed save stream replaces that section's cache key.
 * cleanSnapshots removes files whose id prefix matches no section of the current workspace.
 */
package com.solvolio.workspace

import android.content.Context
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Canvas
import android.util.Log
import android.view.TextureView
import android.view.View
import android.view.ViewGroup

import com.solvolio.architecture.CoroutineScopeBase
import com.solvolio.architecture.Subscription
import com.solvolio.architecture.SubscriptionOfT
import com.solvolio.commonlogos.LogosServices
import com.solvolio.utility.android.ApplicationUtility
import com.solvolio.utility.android.DispatcherCaller
import com.solvolio.workspace.model.WorksheetSection
import com.solvolio.workspace.model.WorkspaceManager

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.UUID

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Manages snapshots (screenshots) of all WorksheetSection views within the current workspace and notifies
 * listeners on the Main dispatcher on update.
 */
object WorkspaceSnapshotManager : CoroutineScopeBase(), IWorkspaceSnapshotManager {

    private const val TAG = "WorkspaceSnapshotMgr"

    /**
     * A listener receives only bitmaps whose section id equals its own section.id.
     */
    interface SnapshotListener {

        val section: WorksheetSection

        fun onSnapshot(snapshot: Bitmap)
    }

    private val listeners = mutableListOf<SnapshotListener>()

    /**
     * Tracks the worksheets that are currently generating a snapshot
     */
    private val pendingSnapshots: MutableSet<String> = mutableSetOf()

    /**
     * Cache "keys" for each section ID, renewed on every save so a memory cache doesn't serve an old image
     * for the reused file name.
     */
    private val cacheKeys = mutableMapOf<String, String>()

    /**
     * Adding the same listener twice is not prevented, so it would then be notified twice per
     * snapshot.
     */
    fun listenForSnapshot(listener: SnapshotListener): Subscription {
        listeners.add(listener)
        return SubscriptionOfT(listeners, listener)
    }

    /**
     * Returns the most recent URL for [worksheetSectionId], or an empty string if there is none or one is pending
     */
    fun getSnapshotUrl(context: Context, worksheetSectionId: String): String {
        val orientation = context.resources.configuration.orientation
        val cacheDir = getCacheDirectory(context)
        val path = getImagePath(worksheetSectionId, cacheDir, context.resources.configuration.orientation)
        val exists = File(path).exists()
        // Between takeSnapshot starting and its listeners being notified, this yields an empty
        // string even if an older file exists.
        val pending = worksheetSectionId in pendingSnapshots

        return if (exists && !pending) {
            getImageUrl(worksheetSectionId, cacheDir, orientation)
        } else {
            ""
        }
    }

    /**
     * Takes a snapshot of [view] and notifies listeners with the Bitmap
     */
    fun takeSnapshot(worksheetSectionId: String, view: View) {
        // View drawing happens on the Android main thread, so the capture runs on Main and only
        // the file write moves off it.
        launch(Dispatchers.Main + getDefaultErrorHandler()) {
            pendingSnapshots.add(worksheetSectionId)

            // A view with zero width or height counts as a failed snapshot and only logs a
            // message.
            val bitmap = if (view.height > 0 && view.width > 0) {
                loadScreenshot(view = view)
            } else null

            if (bitmap != null) {
                // Listeners get the in-memory bitmap before it is written, so they do not wait for
                // disk I/O.
                dispatchOnSnapshot(worksheetSectionId, bitmap)
                pendingSnapshots.remove(worksheetSectionId)

                // Orientation and cache directory are read from the view while still on Main,
                // before switching dispatchers.
                val orientation = view.resources.configuration.orientation
                val cacheDir = getCacheDirectory(view.context)

                // Save bitmap in the default dispatcher
                withContext(Dispatchers.Default) {
                    // The Boolean result is not checked here, so a failed save is visible only
                    // through saveBitmap's log.
                    saveBitmap(worksheetSectionId, bitmap, cacheDir, orientation)
                }
            } else {
                pendingSnapshots.remove(worksheetSectionId)
                Log.d(TAG, "Snapshot failed")
            }
        }
    }

    fun getCacheKey(worksheetSectionId: String): String {
        // The key is created on first request and stays the same until the next save of that
        // section closes its stream.
        return cacheKeys.getOrPut(worksheetSectionId) { createCacheKey() }
    }

    fun cleanSnapshots(context: Context) {
        val cacheDir = File(getCacheDirectory(context))
        // The cache directory is resolved now, while the context is at hand; the directory walk is
        // passed to DispatcherCaller with a 3 * 1000L argument.
        DispatcherCaller(3 * 1000L) {
            cleanSnapshots(cacheDir)
        }.callSoon()
    }

    private fun getImagePath(worksheetSectionId: String, cacheDir: String, orientation: Int): String {
        // Orientation and color scheme are part of the file name, so each combination keeps its own snapshot
        val orientationText = getOrientation(orientation)
        val colorScheme = getColorScheme()
        // No extension is added, so the file name is exactly id_orientation_scheme.
        return "$cacheDir$worksheetSectionId" + "_$orientationText" + "_$colorScheme"
    }

    private fun getImageUrl(worksheetSectionId: String, cacheDir: String, orientation: Int): String {
        val path = getImagePath(worksheetSectionId, cacheDir, orientation).removePrefix("/")
        return "file:///$path"
    }

    private fun getCacheDirectory(context: Context): String {
        // The trailing slash is needed because getImagePath appends the section id directly to
        // this string.
        return "${context.cacheDir.absolutePath}/worksheets/"
    }

    private fun dispatchOnSnapshot(worksheetSectionId: String, bitmap: Bitmap) {
        // The filter builds a new list, so listeners added during a callback are not notified for
        // this snapshot.
        val listeners = listeners
            .filter { it.section.id == worksheetSectionId }
        listeners.forEach { it.onSnapshot(bitmap) }
    }

    private fun loadScreenshot(view: View): Bitmap? {
        // The drawing-cache flag is enabled only around the draw and then restored, leaving the
        // caller's setting unchanged.
        val cacheEnabled = view.isDrawingCacheEnabled
        view.isDrawingCacheEnabled = true
        // ARGB_8888 takes 4 bytes per pixel, so a 1000 by 2000 measured view needs about 8 MB.
        val bitmap = Bitmap.createBitmap(view.measuredWidth, view.measuredHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        view.draw(canvas)
        view.isDrawingCacheEnabled = cacheEnabled

        /**
         * TextureViews are not captured by View#draw, so their bitmaps are drawn on top. If any of them has
         * no usable bitmap, the whole snapshot is discarded.
         */
        val textures = getTextureViews(view)
        var invalid = false
        for (texture in textures) {
            val textureBitmap = texture.bitmap
            // Each texture bitmap is drawn at the canvas origin. After the first missing or
            // recycled one, no further textures are drawn.
            if (!invalid && textureBitmap != null && !textureBitmap.isRecycled) {
                canvas.drawBitmap(textureBitmap, 0.0f, 0.0f, null)
            } else {
                // Missing or recycled
                invalid = true
            }
        }
        return if (invalid) null else bitmap
    }

    private fun saveBitmap(worksheetSectionId: String, bitmap: Bitmap, cacheDir: String, orientation: Int): Boolean {
        val imagePath = getImagePath(worksheetSectionId, cacheDir, orientation)
        // Everything before the last slash is the worksheets cache directory, which mkdirs creates
        // on the first save.
        val dir = imagePath.substring(0, imagePath.lastIndexOf("/"))
        File(dir).mkdirs()
        val outputStream = try {
            FileOutputStream(imagePath)
        } catch (exception: Exception) {
            Log.e(TAG, "Error saving bitmap", exception)
            return false
        }

        var success = true
        try {
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream)
            outputStream.flush()
        } catch (exception: Exception) {
            success = false
            Log.e(TAG, "Error saving bitmap", exception)
        } finally {
            try {
                outputStream.close()
                // The key is renewed whenever the stream closes, even if compress or flush failed
                // above.
                cacheKeys[worksheetSectionId] = createCacheKey()
            } catch (exception: IOException) {
                Log.e(TAG, "Error closing bitmap output stream", exception)
            }
        }
        return success
    }

    /**
     * Depth-first search in child index order. A TextureView's own children are not searched,
     * since it is not a ViewGroup.
     */
    private fun getTextureViews(view: View): List<TextureView> {
        val textureViews = mutableListOf<TextureView>()
        if (view is TextureView) {
            textureViews.add(view)
        } else if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                val child = view.getChildAt(i)
                val childTextures = getTextureViews(child)
                textureViews.addAll(childTextures)
            }
        }
        return textureViews
    }

    private fun getColorScheme(): String {
        val settingsModel = LogosServices.getSettingsModel(ApplicationUtility.getApplicationContext())
        // The enum constant's name is lowercased, so a scheme named DARK becomes dark in the file
        // name.
        return settingsModel.colorScheme.name.lowercase()
    }

    private fun cleanSnapshots(cacheDir: File) {
        Log.i(TAG, "Removing old snapshots")
        launch(getDefaultErrorHandler()) {
            val workspace = WorkspaceManager.currentWorkspace
            val sectionIds = workspace.worksheets
                .flatMap { it.sections }
                .map { it.id }
                .toSet()

            var deleteCount = 0
            cacheDir.walkTopDown()
                .filter { it.isFile }
                .forEach { file ->
                    val fileId = file.absolutePath.substringAfterLast("/").substringBefore("_")
                    val shouldDelete = fileId !in sectionIds
                    if (shouldDelete) {
                        // The count is of files chosen for deletion; the Boolean returned by
                        // delete is not checked.
                        deleteCount++
                        File(file.absolutePath).delete()
                    }
                }

            Log.i(TAG, "Finished removing old snapshots. $deleteCount deleted")
        }
    }

    private fun createCacheKey() = UUID.randomUUID().toString()

    /**
     * Any value other than landscape or portrait, such as undefined, maps to unknown, so all such
     * states share one file.
     */
    private fun getOrientation(orientation: Int) =
        when (orientation) {
            Configuration.ORIENTATION_LANDSCAPE -> "landscape"
            Configuration.ORIENTATION_PORTRAIT -> "portrait"
            else -> "unknown"
        }
}
