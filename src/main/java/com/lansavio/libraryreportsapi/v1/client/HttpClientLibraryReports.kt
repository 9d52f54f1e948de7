/*
 * Wraps each Library Reports REST endpoint in a suspend method that turns exceptions into a null
 * result. Every method takes the same two steps: build a Retrofit client for serviceUrl and invoke
 * the matching LibraryReportsApi call, then check the status and log a warning if it is not
 * successful. Only exceptions yield null; an HTTP error status is logged and the Response is still
 * returned, so callers must check isSuccessful and the body themselves. Autocomplete alone
 * rethrows CancellationException so coroutine cancellation reaches its caller, while the other
 * methods log it and return null like any other exception.
 */
package com.lansavio.libraryreportsapi.v1.client

import android.util.Log
import com.lansavio.libraryreportsapi.v1.models.AutocompleteRequestDto
import com.lansavio.libraryreportsapi.v1.models.AutocompleteResponseDto
import com.lansavio.libraryreportsapi.v1.models.GenerateRequestDto
import com.lansavio.libraryreportsapi.v1.models.GenerateResponseDto
import com.lansavio.libraryreportsapi.v1.models.GetHierarchyNodeChildrenRequestDto
import com.lansavio.libraryreportsapi.v1.models.GetHierarchyNodeChildrenResponseDto
import com.lansavio.libraryreportsapi.v1.models.GetHierarchyNodeRootsRequestDto
import com.lansavio.libraryreportsapi.v1.models.GetHierarchyNodeRootsResponseDto
import com.lansavio.libraryreportsapi.v1.models.GetHierarchyPathsRequestDto
import com.lansavio.libraryreportsapi.v1.models.GetHierarchyPathsResponseDto
import com.lansavio.libraryreportsapi.v1.models.GetTemplateSectionsRequestDto
import com.lansavio.libraryreportsapi.v1.models.GetTemplateSectionsResponseDto
import com.solvolio.architecture.CoroutineScopeBase
import com.solvolio.architecture.RetrofitHelper
import com.solvolio.commonlogos.LogosBaseUri
import retrofit2.Response
import java.net.URL
import java.util.concurrent.CancellationException

internal class HttpClientLibraryReports() : CoroutineScopeBase()
{
    /**
     * Resolved once per instance from the shared base URI; if that string is not a valid URL, the
     * URL constructor throws MalformedURLException here at construction rather than inside the
     * per-request try blocks.
     */
    private val serviceUrl: URL = URL(LogosBaseUri.getBaseUri().libraryReportsService)

    @Suppress("TooGenericExceptionCaught")
    suspend fun generate(dto: GenerateRequestDto): Response<GenerateResponseDto>? {
        // Declared nullable so it can be assigned inside the try; because the catch returns, the
        // compiler treats it as non-null in the status check below.
        var response: Response<GenerateResponseDto>? = null
        try {
            // A new helper, Retrofit instance and service proxy are built on every request, and
            // nothing is cached in fields, so each method stands on its own.
            val retrofit = RetrofitHelper().createRetrofit(serviceUrl)
            val libraryReportsApi = retrofit.create<LibraryReportsApi>(LibraryReportsApi::class.java)
            // The suspend call throws on network or conversion failure, which the catch below
            // handles, but returns a Response for any HTTP status, including 4xx and 5xx.
            response = libraryReportsApi.generate(dto)
        } catch (ex: Exception) {
            Log.w(TAG, "Error making Library Reports REST request generate.", ex)
            return null
        }

        try {
            // This check only logs: an unsuccessful status such as 404 falls through and the
            // Response is still returned, so null means no response was produced at all.
            if (response.isSuccessful) {
                // Success.
            } else {
                Log.w(TAG, "Error response ${response.code()}: ${response.message()}")
            }            
        } catch (ex: Exception) {
            Log.w(TAG, "Error making Library Reports REST request generate.", ex)
            return null
        }

        // Reached for both successful and error statuses.
        return response
    }

    @Suppress("TooGenericExceptionCaught")
    suspend fun autocomplete(dto: AutocompleteRequestDto): Response<AutocompleteResponseDto>? {
        var response: Response<AutocompleteResponseDto>? = null
        try {
            val retrofit = RetrofitHelper().createRetrofit(serviceUrl)
            val libraryReportsApi = retrofit.create<LibraryReportsApi>(LibraryReportsApi::class.java)
            response = libraryReportsApi.autocomplete(dto)
        } catch (ex: CancellationException) {
            Log.w(TAG, "Reports REST request autocomplete cancelled.", ex)
            throw ex
        } catch (ex: Exception) {
            Log.w(TAG, "Error making Library Reports REST request autocomplete.", ex)
            return null
        }

        try {
            if (response.isSuccessful) {
                // Success.
            } else {
                Log.w(TAG, "Error response ${response.code()}: ${response.message()}")
            }
        } catch (ex: CancellationException) {
            Log.w(TAG, "Reports REST request autocomplete cancelled.", ex)
            throw ex
        } catch (ex: Exception) {
            Log.w(TAG, "Error making Library Reports REST request autocomplete.", ex)
            return null
        }

        return response
    }

    /**
     * Same two-step flow as generate: any exception returns null, and error statuses are logged
     * and returned.
     */
    @Suppress("TooGenericExceptionCaught")
    suspend fun getHierarchyNodeChildren(dto: GetHierarchyNodeChildrenRequestDto): Response<GetHierarchyNodeChildrenResponseDto>? {
        var response: Response<GetHierarchyNodeChildrenResponseDto>? = null
        try {
            val retrofit = RetrofitHelper().createRetrofit(serviceUrl)
            val libraryReportsApi = retrofit.create<LibraryReportsApi>(LibraryReportsApi::class.java)
            response = libraryReportsApi.getHierarchyNodeChildren(dto)
        } catch (ex: Exception) {
            Log.w(TAG, "Error making Library Reports REST request getHierarchyNodeChildren.", ex)
            return null
        }

        try {
            if (response.isSuccessful) {
                // Success.
            } else {
                Log.w(TAG, "Error response ${response.code()}: ${response.message()}")
            }            
        } catch (ex: Exception) {
            Log.w(TAG, "Error making Library Reports REST request getHierarchyNodeChildren.", ex)
            return null
        }

        return response
    }

    /**
     * Identical flow to getHierarchyNodeChildren; only the DTO types and the API method called
     * differ.
     */
    @Suppress("TooGenericExceptionCaught")
    suspend fun getHierarchyNodeRoots(dto: GetHierarchyNodeRootsRequestDto): Response<GetHierarchyNodeRootsResponseDto>? {
        var response: Response<GetHierarchyNodeRootsResponseDto>? = null
        try {
            val retrofit = RetrofitHelper().createRetrofit(serviceUrl)
            val libraryReportsApi = retrofit.create<LibraryReportsApi>(LibraryReportsApi::class.java)
            response = libraryReportsApi.getHierarchyNodeRoots(dto)
        } catch (ex: Exception) {
            Log.w(TAG, "Error making Library Reports REST request getHierarchyNodeRoots.", ex)
            return null
        }

        try {
            if (response.isSuccessful) {
                // Success.
            } else {
                Log.w(TAG, "Error response ${response.code()}: ${response.message()}")
            }            
        } catch (ex: Exception) {
            Log.w(TAG, "Error making Library Reports REST request getHierarchyNodeRoots.", ex)
            return null
        }

        return response
    }

    /**
     * Same pattern; cancellation during this request is logged and returns null rather than
     * propagating.
     */
    @Suppress("TooGenericExceptionCaught")
    suspend fun getHierarchyPaths(dto: GetHierarchyPathsRequestDto): Response<GetHierarchyPathsResponseDto>? {
        var response: Response<GetHierarchyPathsResponseDto>? = null
        try {
            val retrofit = RetrofitHelper().createRetrofit(serviceUrl)
            val libraryReportsApi = retrofit.create<LibraryReportsApi>(LibraryReportsApi::class.java)
            response = libraryReportsApi.getHierarchyPaths(dto)
        } catch (ex: Exception) {
            Log.w(TAG, "Error making Library Reports REST request getHierarchyPaths.", ex)
            return null
        }

        try {
            if (response.isSuccessful) {
                // Success.
            } else {
                Log.w(TAG, "Error response ${response.code()}: ${response.message()}")
            }            
        } catch (ex: Exception) {
            Log.w(TAG, "Error making Library Reports REST request getHierarchyPaths.", ex)
            return null
        }

        return response
    }

    /**
     * Same pattern as the methods above; for an error status the returned Response has a null
     * body, which callers must handle.
     */
    @Suppress("TooGenericExceptionCaught")
    suspend fun getTemplateSections(dto: GetTemplateSectionsRequestDto): Response<GetTemplateSectionsResponseDto>? {
        var response: Response<GetTemplateSectionsResponseDto>? = null
        try {
            val retrofit = RetrofitHelper().createRetrofit(serviceUrl)
            val libraryReportsApi = retrofit.create<LibraryReportsApi>(LibraryReportsApi::class.java)
            response = libraryReportsApi.getTemplateSections(dto)
        } catch (ex: Exception) {
            Log.w(TAG, "Error making Library Reports REST request getTemplateSections.", ex)
            return null
        }

        try {
            if (response.isSuccessful) {
                // Success.
            } else {
                Log.w(TAG, "Error response ${response.code()}: ${response.message()}")
            }            
        } catch (ex: Exception) {
            Log.w(TAG, "Error making Library Reports REST request getTemplateSections.", ex)
            return null
        }

        return response
    }

    companion object {
        /**
         * Log tag used by every warning this class writes.
         */
        private const val TAG = "HttpClientLibraryReports"
    }
}
