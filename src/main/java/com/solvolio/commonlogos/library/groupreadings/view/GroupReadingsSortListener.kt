/*
 * Callback through which GroupReadingsSort reports a newly picked sort order.
 */
package com.solvolio.commonlogos.library.groupreadings.view

import com.lansavio.documentsharingapi.models.SortOrder

interface GroupReadingsSortListener {
    fun sortChanged(newSortOrder: SortOrder)
}
