/*
 * Runs a library catalog query on a loader's background thread and returns the matching records as
 * a cursor. The constructor fixes every search setting; loadInBackgroundCore turns them into a
 * search operation. A leading "local:" in the filter text, or having no network connection,
 * restricts the query to the local download states. Cursors the loader releases are closed, and
 * the two action strings name the loader's start and stop notifications.
 */
package com.solvolio.commonlogos.library.resources.view

import android.content.Context
import android.database.Cursor
import android.util.Pair
import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.digitallibrary.CommonResourceType
import com.solvolio.digitallibrary.DownloadState
import com.solvolio.digitallibrary.LibraryCatalogSearchOperation
import com.solvolio.digitallibrary.ResourceFieldSet
import com.solvolio.utility.StringUtility
import com.solvolio.utility.android.NetworkConnectivityUtility
import com.solvolio.utility.android.OurAsyncTaskLoader
import java.util.EnumSet

class LibraryLoader(
    context: Context,
    private val filterText: String,
    private val fields: ResourceFieldSet,
    private val sortColumnValue: String,
    private val types: EnumSet<CommonResourceType>,
    private val traitText: String,
    private val audio: Boolean,
    private val facetClauses: String,
) : OurAsyncTaskLoader<Cursor>(context) {
    override fun loadInBackgroundCore(): Cursor? {
        val pair = parseFilterText(filterText)
        // Example: a filter of "local:greek" searches for "greek" in the local set. With plain
        // "greek", the local set is used only when offline; otherwise null is passed.
        val downloadStates: EnumSet<DownloadState>? =
            if (pair.second || !NetworkConnectivityUtility.isConnected(context)) DownloadState.getLocalSet() else null
        val searchOperation: LibraryCatalogSearchOperation =
            LibraryCatalogSearchOperation.Builder().setDownloadStates(downloadStates)
                .setTypes(types)
                .setTraitText(traitText).setAudio(audio).setFilter(pair.first).setFields(fields)
                .setSortColumn(sortColumnValue).setRecordIds(null).setFacetClauses(facetClauses)
                .build()

        // The result may be null; it is returned as is, and a null cursor is never counted.
        val cursor: Cursor? = CommonLogosServices.getLibraryCatalog().getRecords(searchOperation)
        if (cursor != null) {
            // Reading the count forces the query to run here on the background thread
            cursor.count
        }
        return cursor
    }

    override fun releaseResources(data: Cursor?) {
        // Checking isClosed means a cursor that was already closed is not closed a second time.
        if (data != null && !data.isClosed) {
            data.close()
        }
    }

    override fun getLoadingFinishedIntentAction(): String {
        return "LibraryLoader.LOADING_STOP"
    }

    override fun getLoadingStartedIntentAction(): String {
        return "LibraryLoader.LOADING_START"
    }

    companion object {
        /**
         * The prefix match is case-sensitive. An empty filter gives ("", false), "local:" alone
         * gives ("", true), and "Local:x" is left whole and treated as not local.
         */
        private fun parseFilterText(filterText: String): Pair<String, Boolean> {
            if (StringUtility.isNullOrEmpty(filterText)) {
                return Pair.create("", false)
            }

            val localPrefix = "local:"
            var cleanedUpFilterText = filterText
            val isLocalSearch = cleanedUpFilterText.startsWith(localPrefix)
            if (isLocalSearch) {
                cleanedUpFilterText = cleanedUpFilterText.substring(localPrefix.length)
            }

            return Pair.create(cleanedUpFilterText, isLocalSearch)
        }
    }
}
