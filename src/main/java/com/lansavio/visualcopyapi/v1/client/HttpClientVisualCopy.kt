/*
 * Wraps the Visual Copy media endpoints behind suspend functions that return null instead of
 * failing. Each call builds a new Retrofit instance for serviceUrl and creates a MediaServices
 * proxy. The DTO is sent as the request body and some of its fields as query parameters. Any
 * exception is logged as a warning and becomes null, as do error responses.
 */
package com.lansavio.visualcopyapi.v1.client

import android.util.Log
import com.lansavio.visualcopyapi.v1.models.GetMediaItemsRequestDto
import com.lansavio.visualcopyapi.v1.models.GetMediaItemsResponseDto
import com.lansavio.visualcopyapi.v1.models.RenderImageRequestDto
import com.lansavio.visualcopyapi.v1.models.ShareRequestDto
import com.lansavio.visualcopyapi.v1.models.ShareResponseDto
import com.solvolio.architecture.CoroutineScopeBase
import com.solvolio.architecture.RetrofitHelper
import com.solvolio.commonlogos.LogosBaseUri
import java.net.URL

class HttpClientVisualCopy : CoroutineScopeBase() {

    companion object {
        private const val TAG = "HttpClientVisualCopy"
    }

    /**
     * Parsed once when the client is constructed, so a malformed base address throws from the
     * constructor rather than inside the per-request catch blocks.
     */
    private val serviceUrl = URL(LogosBaseUri.getBaseUri().visualCopyService)

    suspend fun getMediaItems(requestDto: GetMediaItemsRequestDto): GetMediaItemsResponseDto? {
        try {
            val mediaServices = RetrofitHelper().createRetrofit(serviceUrl).create(MediaServices::class.java)

            // Paging and field selection are copied out of the DTO into query parameters, while
            // the whole DTO still goes in the body.
            val result = mediaServices.getMediaItems(
                fields = requestDto.fields,
                offset = requestDto.offset,
                limit = requestDto.limit,
                dto = requestDto
            )
            // A non-2xx status is logged with its code and message and yields null; a successful
            // reply without a body also yields null.
            return if (result.isSuccessful) {
                return result.body()
            } else {
                Log.w(TAG, "Error response ${result.code()}: ${result.message()}")
                null
            }

        } catch (ex: Exception) {
            Log.w(TAG, "Error making Visual Copy REST request getMediaItems.", ex)
        }
        return null
    }

    suspend fun renderImage(mediaId: String, requestDto: RenderImageRequestDto): ByteArray? {
        try {
            val mediaServices = RetrofitHelper().createRetrofit(serviceUrl).create(MediaServices::class.java)

            val result = mediaServices.renderImage(
                mediaId = mediaId,
                desiredWidth = requestDto.desiredWidth,
                desiredHeight = requestDto.desiredHeight,
                dto = requestDto
            )
            // Retrofit throws HttpException for a non-2xx status when the return type is a bare
            // ResponseBody, and the catch below logs it; bytes() reads the whole image into
            // memory.
            return result.bytes()

        } catch (ex: Exception) {
            Log.w(TAG, "Error making Visual Copy REST request renderImage.", ex)
        }
        return null
    }

    suspend fun shareImage(mediaId: String, requestDto: ShareRequestDto): ShareResponseDto? {
        try {
            val mediaServices = RetrofitHelper().createRetrofit(serviceUrl).create(MediaServices::class.java)

            val result = mediaServices.share(
                id = mediaId,
                dto = requestDto
            )
            return if (result.isSuccessful) {
                result.body()
            } else {
                Log.w(TAG, "Error response ${result.code()}: ${result.message()}")
                null
            }

        } catch (ex: Exception) {
            Log.w(TAG, "Error making Visual Copy REST request shareImage", ex)
        }
        return null
    }
}
