/*
 * Wraps an API client that each instance creates for itself, fetching one page of group reading
 * plans and connecting to a plan by document ID. Fetch failures reach the caller unchanged, while
 * connect failures are logged and turned into false.
 */
package com.solvolio.commonlogos.library.groupreadings.model

import android.util.Log
import com.lansavio.documentsharingapi.client.DocumentSharingApiClient
import com.lansavio.documentsharingapi.models.ConnectRequestDto
import com.lansavio.documentsharingapi.models.GetGroupReadingPlansRequestDto
import com.lansavio.documentsharingapi.models.GetGroupReadingPlansResponseDto
import com.lansavio.documentsharingapi.models.SortDirection
import com.lansavio.documentsharingapi.models.SortOrder

class DocumentSharingDao {
    private val documentSharingApi = DocumentSharingApiClient()
    private val TAG = "DocumentSharingDao"

    suspend fun getGroupReadingPlans(filter: String?, sortOrder: SortOrder, offset: Int, batchSize: Int): GetGroupReadingPlansResponseDto {
        // Sorting by title runs ascending, and every other sort order runs descending.
        val sortDirection = if (sortOrder === SortOrder.TITLE) SortDirection.ASCENDING else SortDirection.DESCENDING
        val getGroupReadingPlansRequestDto = GetGroupReadingPlansRequestDto(offset, batchSize, sortOrder, sortDirection, filter, null, true)
        return documentSharingApi.getGroupReadingPlans(getGroupReadingPlansRequestDto)
    }

    /**
     * Returns true only when the connect call finishes without throwing, so callers never see its
     * exception.
     */
    suspend fun connect(documentId: String) : Boolean {
        try {
            documentSharingApi.connect(ConnectRequestDto(documentId))
            return true
        }
        catch (e: Exception) {
            Log.w(TAG, "Error connecting to Group Plan", e)
            return false
        }
    }
}
