/*
 * Runs a report generation call on the reports client and passes the outcome to the handler, as
 * JSON or as a failure when no response comes back.
 */
package com.solvolio.commonlogos.reports

import com.lansavio.libraryreportsapi.v1.client.HttpClientLibraryReports
import com.lansavio.libraryreportsapi.v1.models.GenerateRequestDto
import com.solvolio.utility.JsonUtility

internal suspend fun generateReport(
    dto: GenerateRequestDto,
    responseHandler: ResponseHandler,
    reports: HttpClientLibraryReports
) {
    reports.generate(dto)?.let { httpResponse ->
        val json = JsonUtility.toJson(
            if (httpResponse.isSuccessful) ServiceResult(httpResponse.body())
            else ServiceError(httpResponse.code().toString(), httpResponse.message()))

        // Unsuccessful statuses still arrive here as success, serialized as a ServiceError of code
        // and message.
        responseHandler(Result.success(json))
    } ?: run {
        responseHandler(Result.failure(Throwable("Unknown")))
    }
}
