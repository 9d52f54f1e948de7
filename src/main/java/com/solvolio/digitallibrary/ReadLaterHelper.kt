/*
 * Manages a localized "read later" user tag in the library catalog, adding it to or removing it
 * from resources by id.
 */
package com.solvolio.digitallibrary

import com.solvolio.commonlogos.LogosServices
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.app.getString

object ReadLaterHelper {

    /**
     * The string is looked up on every access, so a locale change shows up in later tag
     * operations.
     */
    val readLaterName: String
        get() = getString(R.string.read_later_tag)

    private val libraryCatalog = LogosServices.getLibraryCatalog()

    fun containsReadLaterTag(userTags: List<String>): Boolean = userTags.contains(readLaterName)

    /**
     * Returns true only when addUserTag reports 1 for this single id; the list overload returns
     * that value unchanged.
     */
    fun addToReadLater(resourceId: String) = 1 == libraryCatalog.addUserTag(
        readLaterName, listOf(resourceId)
    )

    fun addToReadLater(resourceIds: List<String>) = libraryCatalog.addUserTag(
        readLaterName, resourceIds
    )

    fun removeFromReadLater(resourceId: String): Int = removeFromReadLater(listOf(resourceId))

    fun removeFromReadLater(resourceIds: List<String>): Int = libraryCatalog.removeUserTag(readLaterName, resourceIds)
}
