/*
 * Declares the three POST endpoints of the Visual Copy media service for Retrofit, with paths
 * resolved against the base URL given to the Retrofit builder.
 */
package com.lansavio.visualcopyapi.v1.client

import com.lansavio.visualcopyapi.v1.models.GetMediaItemsRequestDto
import com.lansavio.visualcopyapi.v1.models.GetMediaItemsResponseDto
import com.lansavio.visualcopyapi.v1.models.RenderImageRequestDto
import com.lansavio.visualcopyapi.v1.models.ShareRequestDto
import com.lansavio.visualcopyapi.v1.models.ShareResponseDto
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface MediaServices {

    /**
     * Retrofit leaves null query arguments out of the URL, so the default values send only the
     * body.
     */
    @POST("media")
    suspend fun getMediaItems(
        @Query("fields") fields: String? = null,
        @Query("offset") offset: Int? = null,
        @Query("limit") limit: Int? = null,
        @Body dto: GetMediaItemsRequestDto
    ): Response<GetMediaItemsResponseDto>

    /**
     * {mediaId} is filled from the Path argument; returning ResponseBody rather than Response
     * makes error statuses throw.
     */
    @POST("media/{mediaId}/render")
    suspend fun renderImage(
        @Path("mediaId") mediaId: String,
        @Query("desiredWidth") desiredWidth: Int? = null,
        @Query("desiredHeight") desiredHeight: Int? = null,
        @Body dto: RenderImageRequestDto
    ): ResponseBody

    @POST("media/share")
    suspend fun share(
        @Query("id") id: String? = null,
        @Body dto: ShareRequestDto
    ): Response<ShareResponseDto>
}
