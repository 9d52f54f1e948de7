/*
 * Retrieves hierarchy paths for the request and passes them to the handler as JSON, following the
 * same response-to-JSON pattern as the other report requests.
 */
package com.solvolio.commonlogos.reports

import com.lansavio.libraryreportsapi.v1.client.HttpClientLibraryReports
import com.lansavio.libraryreportsapi.v1.models.GetHierarchyPathsRequestDto
import com.solvolio.utility.JsonUtility

internal suspend fun fetchHierarchyPaths(
    dto: GetHierarchyPathsRequestDto,
    responseHandler: ResponseHandler,
    reports: HttpClientLibraryReports
) {
    // An HTTP 404, say, becomes a ServiceError with code "404" and is still delivered as
    // Result.success.
    reports.getHierarchyPaths(dto)?.let { httpResponse ->
        val json = JsonUtility.toJson(
            if (httpResponse.isSuccessful) ServiceResult(httpResponse.body())
            else ServiceError(httpResponse.code().toString(), httpResponse.message()))

        responseHandler(Result.success(json))
    } ?: run {
        responseHandler(Result.failure(Throwable("Unknown")))
    }
}
