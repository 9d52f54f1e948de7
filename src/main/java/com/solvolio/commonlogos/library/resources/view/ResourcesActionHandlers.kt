/*
 * Ties one fixed set of resources, with their downloadable and removable flags, to bulk action
 * buttons. The is* checks tell whether an action applies to at least one resource. The setup
 * methods attach click listeners. Each listener first runs the caller's callback and then passes
 * resource ids or infos to the download presenter or to ReadLaterHelper.
 */
package com.solvolio.commonlogos.library.resources.view

import android.view.View
import com.lansavio.account.OurAccountManager
import com.solvolio.commonlogos.TrackerUtility
import com.solvolio.commonlogos.library.resources.presenter.ResourceDownloadPresenter
import com.solvolio.digitallibrary.IResourceInfo
import com.solvolio.digitallibrary.ReadLaterHelper

/**
 * The keys of the two maps are resource ids, and infos holds the resource records.
 */
class ResourcesActionHandlers(
    val infos: List<IResourceInfo>,
    private val isDownloadableMap: Map<String, Boolean>,
    private val isRemovableMap: Map<String, Boolean>,
    private val resourceDownloadPresenter: ResourceDownloadPresenter,
    ) {

    fun isDownloadable(): Boolean {
        // This is true as soon as one resource is flagged, and false for an empty map.
        return isDownloadableMap.values.any { it }
    }

    fun isRemovable(): Boolean {
        return isRemovableMap.values.any { it }
    }

    fun isAddableToReadLater(): Boolean {
        // The authentication check sits inside the lambda, so a signed-out user or an empty infos
        // list gives false.
        return infos.any { !it.isInReadLater && OurAccountManager.getInstance().isAuthenticated }
    }

    fun isRemovableFromReadLater(): Boolean {
        return infos.any { it.isInReadLater }
    }

    @JvmOverloads
    fun setupDownloadButtonHandler(downloadButton: View, alsoOnClick: () -> Unit = {}) {
        // Setting a listener replaces any listener the view already had.
        downloadButton.setOnClickListener {
            alsoOnClick()
            // Every id in infos is sent, not only the ones flagged as downloadable.
            resourceDownloadPresenter.onDownloadClicked(infos.map { it.resourceId })
        }
    }

    @JvmOverloads
    fun setupRemoveButtonHandler(removeButton: View, alsoOnClick: () -> Unit = {}) {
        removeButton.setOnClickListener {
            alsoOnClick()
            resourceDownloadPresenter.remove(infos)
        }
    }

    fun setupAddToReadLaterButtonHandler(addToReadLaterButton: View, afterAdd: (resultTypeValue: Int) -> Unit, alsoOnClick: () -> Unit) {
        addToReadLaterButton.setOnClickListener {
            TrackerUtility.sendEvent("Library", "Add to Read Later")
            alsoOnClick()
            // Only resources not yet in Read Later are added, so duplicates are skipped.
            val resourceIds = infos
                .filter { !it.isInReadLater }
                .map { it.resourceId }
            // The Int that the helper returns goes to afterAdd unchanged.
            afterAdd(ReadLaterHelper.addToReadLater(resourceIds))
        }

    }

    fun setupRemoveFromReadLaterButtonHandler(removeFromReadLaterButton: View, alsoOnClick: () -> Unit) {
        removeFromReadLaterButton.setOnClickListener {
            alsoOnClick()
            // Only resources already in Read Later are removed.
            val resourceIds = infos
                .filter { it.isInReadLater }
                .map { it.resourceId }
            ReadLaterHelper.removeFromReadLater(resourceIds)
        }
    }
}
