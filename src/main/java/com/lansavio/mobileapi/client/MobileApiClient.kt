/*
 * Wraps the three mobile-service calls so each returns a response body or null. Each method builds
 * a Retrofit instance against serviceUrl, creates the MobileApi proxy, awaits the call and returns
 * the body on a 2xx status; other statuses and any thrown Exception are logged as warnings and
 * also yield null. No state is kept between calls, so they can run in any order.
 */
package com.lansavio.mobileapi.client

import android.util.Log
import com.lansavio.mobileapi.models.GetContextKindsRequestDto
import com.lansavio.mobileapi.models.GetContextKindsResponseDto
import com.lansavio.mobileapi.models.GetMilestonesInRangeRequestDto
import com.lansavio.mobileapi.models.GetMilestonesInRangeResponseDto
import com.lansavio.mobileapi.models.InlineSearchRequestDto
import com.lansavio.mobileapi.models.InlineSearchResponseDto
import com.solvolio.architecture.CoroutineScopeBase
import com.solvolio.architecture.RetrofitHelper
import com.solvolio.commonlogos.LogosBaseUri
import retrofit2.Retrofit
import java.net.URL

class MobileApiClient : CoroutineScopeBase() {
    /**
     * Resolved once when the client is constructed; a malformed base URI makes the URL constructor
     * throw here, outside any method's try block.
     */
    private val serviceUrl: URL = URL(LogosBaseUri.getBaseUri().mobileService)

    suspend fun getContextKinds(requestDto: GetContextKindsRequestDto?): GetContextKindsResponseDto? {
        try {
            val retrofit: Retrofit = RetrofitHelper().createRetrofit(serviceUrl)
            val mobileApi: MobileApi = retrofit.create<MobileApi>(MobileApi::class.java)
            val response = mobileApi.getContextKinds(requestDto)
            if (response.isSuccessful()) {
                // body() can itself be null on a successful response, so a null result does not
                // always mean failure.
                return response.body()
            } else {
                // For example a 404 logs its code and reason phrase and the caller gets null.
                Log.w(TAG, "Error response " + response.code() + ": " + response.message())
                return null
            }
        } catch (ex: Exception) {
            Log.w(TAG, "Error in getContextualizationKinds().", ex)
            return null
        }
    }

    suspend fun getMilestonesInRange(requestDto: GetMilestonesInRangeRequestDto?): GetMilestonesInRangeResponseDto? {
        try {
            val retrofit: Retrofit = RetrofitHelper().createRetrofit(serviceUrl)
            val mobileApi: MobileApi = retrofit.create<MobileApi>(MobileApi::class.java)
            val response = mobileApi.getMilestonesInRange(requestDto)
            if (response.isSuccessful()) {
                return response.body()
            } else {
                Log.w(TAG, "Error response " + response.code() + ": " + response.message())
                return null
            }
        } catch (ex: Exception) {
            Log.w(TAG, "Error in getMilestonesInRange().", ex)
            return null
        }
    }

    suspend fun inlineSearch(requestDto: InlineSearchRequestDto?): InlineSearchResponseDto? {
        try {
            val retrofit: Retrofit = RetrofitHelper().createRetrofit(serviceUrl)
            val mobileApi: MobileApi = retrofit.create<MobileApi>(MobileApi::class.java)
            val response = mobileApi.inlineSearch(requestDto)
            if (response.isSuccessful()) {
                return response.body()
            } else {
                Log.w(TAG, "Error response " + response.code() + ": " + response.message())
                return null
            }
        } catch (ex: Exception) {
            Log.w(TAG, "Error in inlineSearch().", ex)
            return null
        }
    }

    companion object {
        private const val TAG = "MobileApiClient"
    }
}
