@file:JvmName("CardViewUtilsKt")

package com.solvolio.commonlogos.homepage.view.cardview

import android.view.View

import com.solvolio.commonlogos.CoverImageView
import com.solvolio.commonlogos.LogosServices
import com.solvolio.digitallibrary.ILibraryCatalog
import com.solvolio.digitallibrary.IResourceInfo
import com.solvolio.digitallibrary.ResourceField
import com.solvolio.digitallibrary.ResourceFieldSet

/**
 * The catalog is fetched once, when this file's top-level values are first used, and shared by
 * every card.
 */
private val libraryCatalog: ILibraryCatalog = LogosServices.getLibraryCatalog()

/**
 * Only the fields the cover loader needs are requested.
 */
private val COVER_IMAGE_RESOURCE_FIELDS = ResourceFieldSet(
    ResourceField.RESOURCE_ID, ResourceField.VERSION
)

/**
 * Both the plain title and the custom title are fetched, so callers can choose either one.
 */
private val TITLE_AND_COVER_IMAGE_RESOURCE_FIELDS = ResourceFieldSet(
    ResourceField.TITLE, ResourceField.CUSTOM_TITLE, ResourceField.RESOURCE_ID, ResourceField.VERSION
)

/**
 * Extracted method to reuse the same boolean type code to show/hide logic.
 *
 * @param views Array of [View] we should show/hide.
 * @param visible set the views to [View.VISIBLE], else to [visibility]
 * @param visibility visibility used when hidden, [View.INVISIBLE] by default
 */
fun setVisible(visible: Boolean, vararg views: View, visibility: Int = View.INVISIBLE) {
    views.forEach {
        // The hidden state is INVISIBLE by default, which keeps layout space; pass GONE to
        // collapse it.
        it.visibility = if (visible) View.VISIBLE else visibility
    }
}

/**
 * Gets the [IResourceInfo] with the title and cover image fields.
 *
 * @param resourceId to get the [IResourceInfo]
 * @return the [IResourceInfo], or null
 *
 * @see LogosServices.getLibraryCatalog
 */
fun getTitleAndCoverResourceInfo(resourceId: String): IResourceInfo? {
    return libraryCatalog.getResourceInfo(resourceId, TITLE_AND_COVER_IMAGE_RESOURCE_FIELDS)
}

/**
 *  Load the [CoverImageView] view asynchronously using [CoverImageView.setResourceAsync].
 *
 * @param resourceId to fetch and load [CoverImageView]
 * @param coverImageView into which cover image is to be loaded.
 */
fun loadResourceImage(resourceId: String, coverImageView: CoverImageView) {
    // The catalog lookup runs on the calling thread, and only the image load itself is
    // asynchronous.
    coverImageView.setResourceAsync(libraryCatalog.getResourceInfo(resourceId, COVER_IMAGE_RESOURCE_FIELDS))
}
