/*
 * Loads template sections via the reports client, converts any response to JSON for the handler
 * and signals failure when the client returns null.
 */
package com.solvolio.commonlogos.reports

import com.lansavio.libraryreportsapi.v1.client.HttpClientLibraryReports
import com.lansavio.libraryreportsapi.v1.models.GetTemplateSectionsRequestDto
import com.solvolio.utility.JsonUtility

internal suspend fun fetchTemplateSections(
    dto: GetTemplateSectionsRequestDto,
    responseHandler: ResponseHandler,
    reports: HttpClientLibraryReports
) {
    reports.getTemplateSections(dto)?.let { httpResponse ->
        val json = JsonUtility.toJson(
            if (httpResponse.isSuccessful) ServiceResult(httpResponse.body())
            else ServiceError(httpResponse.code().toString(), httpResponse.message()))

        responseHandler(Result.success(json))
    } ?: run {
        // A missing response becomes Result.failure, while HTTP errors travel inside the success
        // JSON.
        responseHandler(Result.failure(Throwable("Unknown")))
    }
}
