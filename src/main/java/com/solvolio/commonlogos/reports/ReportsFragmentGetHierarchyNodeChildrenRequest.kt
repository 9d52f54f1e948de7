/*
 * Asks the reports client for a hierarchy node's children and hands the handler either a
 * JSON-encoded ServiceResult or ServiceError, or a failure when there is no response.
 */
package com.solvolio.commonlogos.reports

import com.lansavio.libraryreportsapi.v1.client.HttpClientLibraryReports
import com.lansavio.libraryreportsapi.v1.models.GetHierarchyNodeChildrenRequestDto
import com.solvolio.utility.JsonUtility

internal suspend fun fetchHierarchyNodeChildren(
    dto: GetHierarchyNodeChildrenRequestDto,
    responseHandler: ResponseHandler,
    reports: HttpClientLibraryReports
) {
    reports.getHierarchyNodeChildren(dto)?.let { httpResponse ->
        val json = JsonUtility.toJson(
            if (httpResponse.isSuccessful) ServiceResult(httpResponse.body())
            else ServiceError(httpResponse.code().toString(), httpResponse.message()))

        responseHandler(Result.success(json))
    } ?: run {
        // Reached when the client yields no response, so the caller gets a generic "Unknown" error
        // with no further detail.
        responseHandler(Result.failure(Throwable("Unknown")))
    }
}
