/*
 * Uploads a media body through a Retrofit service built on each call against the secure library
 * server URL. It returns the parsed upload result, or null after logging any failure.
 */
package com.lansavio.mobilemediaapi.client

import android.util.Log
import com.lansavio.mobilemediaapi.models.UploadedMediaDto
import com.solvolio.architecture.CoroutineScopeBase
import com.solvolio.architecture.RetrofitHelper
import com.solvolio.commonlogos.LogosBaseUri
import java.net.URL
import okhttp3.RequestBody

class MobileMediaApiClient : CoroutineScopeBase() {
    /**
     * Read once when the client is constructed, so a malformed URL throws here.
     */
    private val serviceUrl: URL = URL(LogosBaseUri.getBaseUri().libraryServerSecure)

    suspend fun uploadMedia(body: RequestBody): UploadedMediaDto? {
        return try {
            // A new Retrofit instance is created for every upload.
            val mediaApi =
                RetrofitHelper()
                    .createRetrofit(serviceUrl)
                    .create(MediaMobileApi::class.java)
            val response = mediaApi.uploadMedia(body)
            // Non-2xx responses are logged and turned into null instead of being thrown.
            if (response.isSuccessful) {
                response.body()
            } else {
                Log.w(TAG, "Error response ${response.code()}: ${response.message()}")
                null
            }
        } catch (e: Exception) {
            Log.w(TAG, "Error uploading media", e)
            null
        }
    }

    companion object {
        private const val TAG = "MobileMediaApiClient"
    }
}
