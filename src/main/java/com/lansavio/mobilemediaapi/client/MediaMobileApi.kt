/*
 * Retrofit service for media uploads, posting a raw request body.
 */
package com.lansavio.mobilemediaapi.client

import com.lansavio.mobilemediaapi.models.UploadedMediaDto
import okhttp3.RequestBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

interface MediaMobileApi {
    /**
     * The path is relative to the Retrofit base URL, and the Response keeps the status for
     * callers.
     */
    @POST("asset")
    suspend fun uploadMedia(
        @Body body: RequestBody,
    ): Response<UploadedMediaDto>
}
