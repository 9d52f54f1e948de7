/*
 * Fetches Factbook autocomplete suggestions from the library reports server and turns them into
 * omnibox list items. getItems checks connectivity, requests a few more suggestions than the
 * limit, trims them, optionally appends a "show all" entry and prepends a header. Each item's
 * action sends a tracking event and then asks the presenter to open a report panel. The settings
 * object sets the limit, header, show-all entry and whether navigation is local.
 */
package com.solvolio.commonlogos.reading.actionbar.omniboxitemfactory

import android.content.Context
import android.util.Log
import android.widget.Toast
import com.lansavio.libraryreportsapi.v1.client.HttpClientLibraryReports
import com.lansavio.libraryreportsapi.v1.models.AutocompleteItemDto
import com.lansavio.libraryreportsapi.v1.models.AutocompleteRequestDto
import com.lansavio.libraryreportsapi.v1.models.ReportIconKind
import com.lansavio.libraryreportsapi.v1.models.ReportKeyDto
import com.lansavio.libraryreportsapi.v1.models.ReportTemplate
import com.solvolio.architecture.CoroutineScopeContinuedBase
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.TrackerUtility
import com.solvolio.commonlogos.app.getString
import com.solvolio.commonlogos.app.prependIfNotEmpty
import com.solvolio.commonlogos.reading.actionbar.OmniboxActionListItem
import com.solvolio.commonlogos.reading.actionbar.OmniboxHeaderListItem
import com.solvolio.commonlogos.reading.actionbar.OmniboxListItem
import com.solvolio.commonlogos.reading.actionbar.OmniboxPresenter
import com.solvolio.commonlogos.reports.ReportsHelper
import com.solvolio.commonlogos.reports.ReportsPanelArguments
import com.solvolio.utility.ConnectivityUtility
import java.util.Locale
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class FactbookSuggestionFactory(
    val presenter: OmniboxPresenter,
    val settings: FactbookSuggestionFactorySettings,
    val context: Context,
    coroutineContext: CoroutineContext
) : CoroutineScopeContinuedBase(coroutineContext), IReportsOmniboxItemFactory {

    /**
     * suggestionLimit caps the listed suggestions; showAll and addHeader add extra rows;
     * localNavigation is passed straight to the presenter.
     */
    data class FactbookSuggestionFactorySettings(
        val suggestionLimit: Int,
        val addHeader: Boolean,
        val showAll: Boolean,
        val localNavigation: Boolean
    )

    private val libraryReportsClient: HttpClientLibraryReports =
        HttpClientLibraryReports()

    /**
     * Nothing is loaded ahead of time; this and clear only log or do nothing.
     */
    override fun prepare() {
        Log.d(TAG, "Factbook suggestions prepare")
    }

    override fun clear() {
    }

    override suspend fun getItems(inputText: String): List<OmniboxListItem> {
        Log.d(TAG, "Factbook get suggestions start")

        // Offline, the toast is posted on the main dispatcher because getItems may run off the
        // main thread, and an empty list is returned instead of calling the server.
        if (!ConnectivityUtility.isConnected()) {
            launch(Dispatchers.Main) {
                Toast.makeText(context, R.string.feature_requires_connection, Toast.LENGTH_LONG)
                    .show()
            }
            return emptyList()
        }

        // A failed request throws out of getItems, so the caller sees the error rather than an
        // empty list.
        var suggestions = loadSuggestionsFromQuery(inputText)

        // With a limit of 5, 7 are requested: 7 returned keeps 5 plus an optional show-all row,
        // but 6 returned are all shown, since one extra row costs no more than show-all.
        if (suggestions.count() > settings.suggestionLimit + 1) {
            suggestions = suggestions.take(settings.suggestionLimit)
            if (settings.showAll) {
                // The show-all entry's key holds only the typed text and no reference, so
                // selecting it opens a report for the raw query.
                val showAll = AutocompleteItemDto(
                    reportKey = ReportKeyDto(text = inputText),
                    title = context.resources.getString(
                        R.string.reports_search_show_all,
                        inputText
                    ),
                    icon = ReportIconKind.SEARCH,
                    subtitles = emptyList(),
                    score = 0.0,
                )
                suggestions += showAll
            }
        }

        // Positions are kept so the tracking event can record which row was chosen.
        var result: List<OmniboxListItem> = suggestions
            .withIndex()
            .map {
                OmniboxActionListItem(
                    title = it.value.title,
                    iconId = ReportsHelper.getSuggestionKindIcon(it.value.icon),
                    subtitle = it.value.subtitles.joinToString(", "),
                    action = {
                        navigateToSuggestion(it.value, inputText, it.index)
                    }
                )
            }

        if (settings.addHeader) {
            // The header goes above the rows only through prependIfNotEmpty.
            result = result.prependIfNotEmpty(
                OmniboxHeaderListItem(
                    title = getString(
                        R.string.tools_factbook
                    )
                )
            )
        }

        return result
    }

    private suspend fun loadSuggestionsFromQuery(query: String):
        List<AutocompleteItemDto> {
        val locale = Locale.getDefault().toLanguageTag()
        val payload = AutocompleteRequestDto(
            text = query,
            language = locale,
            limit = settings.suggestionLimit + 2
        )
        val response = libraryReportsClient.autocomplete(payload)
        val suggestions = response?.body()?.items
        // A null response or a missing body both end here as an exception.
        if (suggestions == null) {
            throw RuntimeException("Error getting Factbook items from server")
        }

        return suggestions
    }

    private fun navigateToSuggestion(suggestion: AutocompleteItemDto, input: String, index: Int) {
        val template = ReportTemplate.FACTBOOK.value
        val panelArguments = ReportsPanelArguments(
            reference = suggestion.reportKey.uavReference,
            text = suggestion.reportKey.text,
            title = suggestion.reportKey.text ?: suggestion.title,
            template = template,
        )

        val params = mutableMapOf(
            "Input" to input,
            "Selected Index" to index.toString(),
            "Template" to template
        )
        // The reference is tracked only when the suggestion has one, as with show-all entries,
        // which never do.
        suggestion.reportKey.uavReference?.let { uavReference ->
            params["Selected Reference"] = uavReference
        }
        TrackerUtility.sendEventWithMap("Library Reports", "Autocomplete", params)

        navigateToArguments(panelArguments)
    }

    private fun navigateToArguments(panelArguments: ReportsPanelArguments) {
        Log.d(TAG, "Selected Factbook item $panelArguments")

        presenter.navigateToReport(panelArguments, settings.localNavigation)
    }

    companion object {
        private const val TAG = "FactbookSuggestionFactory"
    }
}
