/*
 * Fetches hierarchy root nodes through the reports client and reports to the handler, serializing
 * the body on success or the status code and message otherwise.
 */
package com.solvolio.commonlogos.reports

import com.lansavio.libraryreportsapi.v1.client.HttpClientLibraryReports
import com.lansavio.libraryreportsapi.v1.models.GetHierarchyNodeRootsRequestDto
import com.solvolio.utility.JsonUtility

internal suspend fun fetchHierarchyNodeRoots(
    dto: GetHierarchyNodeRootsRequestDto,
    responseHandler: ResponseHandler,
    reports: HttpClientLibraryReports
) {
    // A null response falls through to the elvis branch, which reports a failure instead of JSON.
    reports.getHierarchyNodeRoots(dto)?.let { httpResponse ->
        val json = JsonUtility.toJson(
            if (httpResponse.isSuccessful) ServiceResult(httpResponse.body())
            else ServiceError(httpResponse.code().toString(),
                httpResponse.message()))

        responseHandler(Result.success(json))
    } ?: run {
        responseHandler(Result.failure(Throwable("Unknown")))
    }
}
