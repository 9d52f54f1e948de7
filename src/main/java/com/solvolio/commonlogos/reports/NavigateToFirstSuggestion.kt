/*
 * Turns a typed query into navigation: it asks the reports client for autocomplete matches in the
 * device locale, and if an item comes back it builds panel arguments from that item's report key,
 * logs an analytics event, queues the request on the fragment and saves the matching command into
 * the worksheet section settings. An empty or missing response does nothing.
 */
package com.solvolio.commonlogos.reports

import com.lansavio.libraryreportsapi.v1.models.AutocompleteRequestDto
import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.commonlogos.TrackerUtility
import com.solvolio.navigation.FactbookAppCommand
import java.util.Locale
import kotlinx.coroutines.launch

internal fun navigateToFirstSuggestionCoroutine(query: String, fragment: ReportsFragment) = with(fragment) {
    launch {
        val autocompleteRequestDto = AutocompleteRequestDto(query, Locale.getDefault().toLanguageTag(), 1)

        libraryReportsClient.autocomplete(autocompleteRequestDto)?.body()
            .also { response ->
                response?.items?.firstOrNull()?.let { item ->
                    item.reportKey.let {
                        ReportsPanelArguments(
                            it.uavReference,
                            it.text,
                            it.text ?: item.title, //Use the display title when the reportkey doesn't have text set.
                            templateName).also { requestArguments ->
                            mutableMapOf(
                                "Input" to query,
                                "Selected Index" to 0.toString(),
                                "Template" to templateName
                            ).also {  attributes ->
                                if (it.uavReference != null)
                                    // Only added when the key has a reference, so the event map
                                    // never holds a null value.
                                    attributes["Selected Reference"] = it.uavReference
                            }.also {
                                TrackerUtility.sendEventWithMap("Library Reports", "Autocomplete", it)
                                // The request is queued before the settings are saved; both use
                                // the same requestArguments.
                                makePendingRequest(requestArguments)

                                // Stores the saved command string under the parent's worksheet
                                // section id.
                                CommonLogosServices.getWorkspaceManager().updateWorksheetSectionSettings(
                                    parent.worksheetSectionId,
                                    FactbookAppCommand.fromFeatureArguments(requestArguments).save().toString()
                            )

                            }

                        }
                    }
                }
            }
    }
}
