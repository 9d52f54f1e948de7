/*
 * Fetches an ordered list of resource ids from the library catalog service, either for the
 * commentary and study bible lists or for headword dictionaries in one language. Both methods
 * follow the same path: check the thread, require an authenticated account, post a JSON query
 * capped at 100 ids, and map the records of a 200 response to their resource ids. Every failure
 * becomes null, whether it is a missing login, a non-200 status or a WebServiceException, and
 * close() runs after each call. PreferredResourceListManager builds a fresh service for each call
 * and caches what it returns.
 */
package com.solvolio.commonlogos.homepage.domain.factory.client

import android.net.Uri
import android.util.Log

import androidx.annotation.WorkerThread
import com.solvolio.commonlogos.LogosBaseUri
import com.solvolio.commonlogos.LogosServices
import com.solvolio.digitallibrary.CommonResourceType
import com.solvolio.utility.android.ApplicationUtility
import com.solvolio.utility.android.ThreadUtility
import com.solvolio.utility.net.JsonWebServiceRequest
import com.solvolio.utility.net.ServiceBase
import com.solvolio.utility.net.WebServiceConnection
import com.solvolio.utility.net.WebServiceException
import java.net.HttpURLConnection

class PreferredResourceListService : ServiceBase() {
    @WorkerThread
    fun getPrioritizedResources(resourceType: CommonResourceType): List<String>? {
        // Runs before the account lookup, so no work starts on the wrong thread.
        ThreadUtility.verifyThreadIsInBackground()
        try {
            val context = ApplicationUtility.getApplicationContext()
            val accountManager = LogosServices.getAccountManager(context)

            // No request is sent without an authenticated account, and the null result sends
            // PreferredResourceListManager to its expired cache or to an empty list.
            if (accountManager == null || !accountManager.isAuthenticated) {
                return null
            }

            val uri = Uri.parse(LogosBaseUri.getBaseUri().libraryCatalogApiV2)
            // Only resourceId is selected and totalField is off, since callers need just the
            // ordered ids; dataType is set here while language stays null.
            val jsonContent = PrioritizedResourcesRequest(
                filter = Filter(
                    field = "resourceType",
                    value = resourceType.toString()
                ),
                limit = 100,
                milestoneIndexQuery = MilestoneIndexQuery(dataType = "bible"),
                settings = Settings(selection = listOf("resourceId")),
                totalField = false
            )

            Log.i(PreferredResourceListService::class.java.simpleName, "Making request: $uri")

            // Prepare the authorized JSON web service request
            val request = JsonWebServiceRequest.create(
                getOrCreateConnectionForUri(uri),
                PrioritizedResourcesResponse::class.java
            )
            request.setRequestMethod(WebServiceConnection.RequestMethodPost)
                .setJsonContent(jsonContent)
            request.addAuthHeader(true)

            // Make the request and get a response
            val response = request.jsonResponse

            // Any status other than 200 falls through to null rather than throwing.
            if (response.statusCode == HttpURLConnection.HTTP_OK) {
                val jsonResponse = response.jsonContent as? PrioritizedResourcesResponse
                if (jsonResponse != null) {
                    // A missing records field gives null, but an empty one gives an empty list,
                    // which the commentary and study bible caller skips while the headword caller
                    // caches it.
                    return jsonResponse.records?.map { it.resourceId }
                }
            }

            return null
        } catch (e: WebServiceException) {
            // The exception is logged and swallowed, so callers see the same null as for any other
            // failure.
            Log.e(PreferredResourceListService::class.java.simpleName, e.message, e)
            return null
        } finally {
            // Runs on every exit, including the early unauthenticated return.
            close()
        }
    }

    @WorkerThread
    fun getPrioritizedResourcesForHeadWord(language: String): List<String>? {
        ThreadUtility.verifyThreadIsInBackground()
        try {
            val context = ApplicationUtility.getApplicationContext()
            val accountManager = LogosServices.getAccountManager(context)

            if (accountManager == null || !accountManager.isAuthenticated) {
                return null
            }

            val uri = Uri.parse(LogosBaseUri.getBaseUri().libraryCatalogApiV2)
            // Uses the same query shape as above, but filters to lexicons and keys the query by
            // language, with dataType left null.
            val jsonContent = PrioritizedResourcesRequest(
                filter = Filter(
                    field = "resourceType",
                    value = CommonResourceType.Lexicon.toString()
                ),
                limit = 100,
                milestoneIndexQuery = MilestoneIndexQuery(language = language),
                settings = Settings(selection = listOf("resourceId")),
                totalField = false
            )

            Log.i(PreferredResourceListService::class.java.simpleName, "Making request: $uri")

            // Prepare the authorized JSON web service request
            val request = JsonWebServiceRequest.create(
                getOrCreateConnectionForUri(uri),
                PrioritizedResourcesResponse::class.java
            )

            request.setRequestMethod(WebServiceConnection.RequestMethodPost)
                .setJsonContent(jsonContent)
            request.addAuthHeader(true)

            // Make the request and get a response
            val response = request.jsonResponse

            if (response.statusCode == HttpURLConnection.HTTP_OK) {
                val jsonResponse = response.jsonContent as? PrioritizedResourcesResponse
                if (jsonResponse != null) {
                    return jsonResponse.records?.map { it.resourceId }
                }
            }

            return null

        } catch (e: WebServiceException) {
            Log.e(PreferredResourceListService::class.java.simpleName, e.message, e)
            return null
        } finally {
            close()
        }
    }

    companion object
}
