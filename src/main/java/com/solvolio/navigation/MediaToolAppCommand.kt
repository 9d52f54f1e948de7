/*
 * Opens the web app's media tool in the browser, either directly for a media item id or, for a
 * reference, after first asking the library reports service for that reference's heading. The id
 * and reference round-trip through loadCore and saveCore under "mediaItemId" and "reference". The
 * reference path runs a network request on this command's own coroutine scope, and the browser
 * opens only when a heading comes back.
 */
package com.solvolio.navigation

import com.lansavio.libraryreportsapi.v1.client.HttpClientLibraryReports
import com.lansavio.libraryreportsapi.v1.models.GenerateRequestDto
import com.lansavio.libraryreportsapi.v1.models.ReportKeyDto
import com.lansavio.libraryreportsapi.v1.models.SectionInputDto
import com.lansavio.libraryreportsapi.v1.models.SectionKind
import com.solvolio.architecture.LogosCoroutineScope
import com.solvolio.commonlogos.LogosServices
import com.solvolio.commonlogos.reports.ReportsHelper
import com.solvolio.utility.JsonUtility
import com.solvolio.utility.ParametersDictionary
import com.solvolio.utility.UrlEncoding
import com.solvolio.utility.android.ApplicationUtility
import com.solvolio.utility.android.IntentUtility
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.Locale

class MediaToolAppCommand: AppCommand("MediaTool") {
    override fun loadCore(parameters: ParametersDictionary) {
        mediaItemId = parameters["mediaItemId"]
        reference = parameters["reference"]
    }

    override fun saveCore(parameters: ParametersDictionary) {
        parameters[""] = "MediaTool"
        parameters["mediaItemId"] = mediaItemId
        parameters["reference"] = reference
    }

    /**
     * Executable when at least one of the two inputs is set.
     */
    override fun canExecuteCore(): Boolean = mediaItemId != null || reference != null

    override fun executeCore() {
        val webAppUrl = LogosServices.getProductConfiguration(ApplicationUtility.getApplicationContext()).webAppUrl

        // A media item id wins when both are set, so the reference is then ignored.
        if (mediaItemId != null) {
            IntentUtility.openUrlInBrowser(ApplicationUtility.getApplicationContext(), "$webAppUrl/tools/media?id=$mediaItemId")
        } else if (reference != null) {
            // Drops any lookup still pending from an earlier execute on this instance before
            // launching a new one.
            coroutineScope.cancelJobs()
            coroutineScope.recreateJob()
            coroutineScope.launch {
                // Only the heading section is requested; a null response or body leaves the
                // heading null, and nothing opens.
                val body = libraryReportsClient.generate(GenerateRequestDto(
                    key = ReportKeyDto(uavReference = reference),
                    language = Locale.getDefault().toLanguageTag(),
                    applicationFamily = ReportsHelper.getApplicationFamily(),
                    sections = listOf(SectionInputDto(kind = SectionKind.HEADING))
                ))?.body()
                val reportHeading = body?.sections?.first { it.kind == SectionKind.HEADING }?.heading?.title

                if (reportHeading != null) {
                    // The browser is opened from a child coroutine on the main dispatcher.
                    launch(Dispatchers.Main) {
                        // The reference was non-null when this branch was chosen. For example, a
                        // heading "Genesis 1" produces the term label "Search: <Genesis 1>".
                        val browseInfo = BrowseInfo(listOf(BrowseTerm(TermReference(reference!!),"Search: <${reportHeading}>")))
                        // The browse info is serialized to JSON and URL-encoded so it fits in a
                        // single query parameter.
                        val mediaToolUrl = "$webAppUrl/tools/media?browseInfo=${UrlEncoding.encode(JsonUtility.toJson(browseInfo))}"
                        IntentUtility.openUrlInBrowser(ApplicationUtility.getApplicationContext(), mediaToolUrl)
                    }
                }
            }
        }
    }

    private val libraryReportsClient = HttpClientLibraryReports()
    private val coroutineScope = LogosCoroutineScope()

    var mediaItemId: String? = null
    var reference: String? = null
}
