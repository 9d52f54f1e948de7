/*
 * Turns the text typed in the omnibox into a header followed by search actions: search inline,
 * search the resource, search the whole library, or search every open resource. prepare stores the
 * resource and whether it has cross-references, and it must be called before getItems, which reads
 * the lateinit resource and would otherwise throw. getItems only builds rows. Each row's action
 * closure captures the query computed at that moment and, when tapped, hands SearchSettings or the
 * inline request to the presenter.
 */
package com.solvolio.commonlogos.reading.actionbar.omniboxitemfactory

import android.content.Context
import android.util.Log
import com.solvolio.architecture.CoroutineScopeContinuedBase
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.R.string as Rstr
import com.solvolio.commonlogos.TrackerUtility
import com.solvolio.commonlogos.app.getString
import com.solvolio.commonlogos.firebase.OurFirebaseRemoteConfig
import com.solvolio.commonlogos.reading.actionbar.ActionBarPanelKind
import com.solvolio.commonlogos.reading.actionbar.OmniboxActionListItem
import com.solvolio.commonlogos.reading.actionbar.OmniboxHeaderListItem
import com.solvolio.commonlogos.reading.actionbar.OmniboxListItem
import com.solvolio.commonlogos.reading.actionbar.OmniboxPresenter
import com.solvolio.commonlogos.search.whichresources.Constants
import com.solvolio.datatypes.CommonDataTypes
import com.solvolio.datatypes.IBibleDataType
import com.solvolio.datatypes.IBibleDataTypeFormatInfo
import com.solvolio.datatypes.IBibleReference
import com.solvolio.digitallibrary.IResourceInfo
import com.solvolio.digitallibrary.IResourceInfoUtility
import com.solvolio.digitallibrary.search.SearchFilterItemUtility
import com.solvolio.digitallibrary.search.SearchSettings
import com.solvolio.digitallibrary.search.SearchType
import com.solvolio.navigation.SearchAppCommand
import com.solvolio.workspace.model.WorkspaceManager
import kotlin.coroutines.CoroutineContext
import kotlin.text.Regex

class SearchFactory(
    val presenter: OmniboxPresenter,
    val context: Context,
    coroutineContext: CoroutineContext,
    val actionBarPanelKind: ActionBarPanelKind,
): CoroutineScopeContinuedBase(coroutineContext), IResourceOmniboxItemFactory {
    private lateinit var resourceInfo: IResourceInfo
    private var containsCrossReferences = false

    override fun prepare(resourceInfo: IResourceInfo) {
        Log.d("SearchFactory", "search prepare")
        this.resourceInfo = resourceInfo
        // Computed once per prepare so that getItems can decide on the cross-reference row without
        // recomputing it on each call.
        containsCrossReferences = IResourceInfoUtility.isContainsCrossReferences(resourceInfo)
    }

    override suspend fun getItems(inputText: String): List<OmniboxListItem> {
        Log.d("SearchFactory", "search getitems start")
        val bibleLike = IResourceInfoUtility.isBibleLike(resourceInfo)
        val bibleReference = getGenericBibleReference(inputText)
        var searchText = inputText
        // A parsed reference is not enough on its own: the raw input must also contain two or more
        // characters followed by a digit from 1 to 9. So "John 3" qualifies ("John " then "3"),
        // while "Jn" or "12" does not. Because this check requires a non-null reference, the !!
        // below holds.
        val hasChapter = bibleReference != null && REF_WITH_CHAPTER.containsMatchIn(searchText)
        // The query is replaced by the reference wrapped in angle brackets, built from the data
        // type's title and the reference rendered for the current locale, instead of the literal
        // input.
        if (hasChapter) {
            searchText = "<" + bibleReference!!.dataType.title + " " +
                    bibleReference.renderCurrentLocalePlainText() + ">"
        }

        val searchItems = mutableListOf<OmniboxListItem>(
            OmniboxHeaderListItem(getString(Rstr.omnibox_search))
        )
        // The inline row appears only in the RESOURCE panel and only while the remote config flag
        // is on.
        if (actionBarPanelKind == ActionBarPanelKind.RESOURCE && OurFirebaseRemoteConfig.isInlineSearchEnabled()) {
            searchItems.add(
                OmniboxActionListItem(
                    title = getString(Rstr.omnibox_search_inline),
                    iconId = R.drawable.ic_menu_search,
                    subtitle = getString(Rstr.omnibox_search_filter_resource),
                    action = { searchThisResourceInline(searchText, resourceInfo) }
                )
            )
        }
        // A Bible-like resource with a chapter reference gets the cross-reference row only when
        // prepare found cross-references. Without them, no per-resource row is added at all, and
        // the code does not fall through to the else branch.
        if (bibleLike && hasChapter) {
            if (containsCrossReferences) {
                searchItems.add(
                    OmniboxActionListItem(
                        title = getString(Rstr.omnibox_search_for_cross_references),
                        iconId = R.drawable.ic_menu_search,
                        subtitle = getString(Rstr.omnibox_search_open_search_tool),
                        action = { searchThisResource(searchText, resourceInfo) }
                    )
                )
            }
        } else {
            // On HOMEPAGE only the label changes to the preferred Bible; the action still searches
            // the resource passed to prepare.
            val descriptionId =
                if (actionBarPanelKind == ActionBarPanelKind.HOMEPAGE)
                    Rstr.omnibox_search_preferred_bible else Rstr.omnibox_search_this_resource
            searchItems.add(
                OmniboxActionListItem(
                    title = getString(descriptionId),
                    iconId = R.drawable.ic_menu_search,
                    subtitle = getString(Rstr.omnibox_search_open_search_tool),
                    action = { searchThisResource(searchText, resourceInfo) }
                )
            )
        }

        // The entire-library and open-resources rows are always added, so the list always holds at
        // least the header and these two rows.
        searchItems.add(
            OmniboxActionListItem(
                title = getString(Rstr.omnibox_search_entire_library),
                iconId = R.drawable.ic_menu_search,
                subtitle = getString(Rstr.omnibox_search_open_search_tool),
                action = { searchEntireLibrary(searchText) }
            )
        )
        searchItems.add(
            OmniboxActionListItem(
                title = getString(Rstr.omnibox_search_all_open_resources),
                iconId = R.drawable.ic_menu_search,
                subtitle = getString(Rstr.omnibox_search_open_search_tool),
                action = { searchOpenResources(searchText) }
            )
        )

        Log.d("SearchFactory", "search getitems end")
        return searchItems
    }

    private fun searchThisResource(searchText: String, resourceInfo: IResourceInfo) {
        // A resource that isBible reports as a Bible uses the Bible search type; anything else
        // uses basic search, limited to this resource id.
        val searchType: SearchType = if (IResourceInfoUtility.isBible(resourceInfo)) {
            SearchType.BIBLE
        } else {
            SearchType.BASIC
        }

        val searchFilterItem = SearchFilterItemUtility.createFromResourceId(resourceInfo.resourceId)

        val searchSettings = SearchSettings()
        searchSettings.searchQuery = searchText
        searchSettings.searchType = searchType
        searchSettings.searchFilter = searchFilterItem

        presenter.showSearch(SearchAppCommand(searchSettings))
    }

    private fun searchThisResourceInline(searchText: String, resourceInfo: IResourceInfo) {
        // The tracking event is sent before the presenter opens the inline search.
        TrackerUtility.sendEvent("Reading Action", "Inline Search")
        presenter.showSearchInline(searchText, resourceInfo)
    }

    private fun searchEntireLibrary(searchText: String) {
        val searchFilterItem = Constants.ALL_RESOURCES_FILTER

        val searchSettings = SearchSettings()
        searchSettings.searchQuery = searchText
        searchSettings.searchType = SearchType.BASIC
        searchSettings.searchFilter = searchFilterItem

        presenter.showSearch(SearchAppCommand(searchSettings))
    }

    private fun searchOpenResources(searchText: String) {
        // Open resource ids are read when the row is tapped, not when the list was built, so the
        // filter reflects the workspace at that moment.
        val searchFilterItem = SearchFilterItemUtility.createForResourceList(WorkspaceManager.getOpenResourceIds(), Rstr.search_all_open_resources)

        val searchSettings = SearchSettings()
        searchSettings.searchQuery = searchText
        searchSettings.searchType = SearchType.BASIC
        searchSettings.searchFilter = searchFilterItem

        presenter.showSearch(SearchAppCommand(searchSettings))
    }

    private fun getGenericBibleReference(text: String): IBibleReference? {
        // Parses with the current-locale format shared by all instances; a null result means no
        // reference to getItems.
        return (bibleFormatInfo.parseReference(text) as IBibleReference?)
    }

    override fun clear() {
    }

    companion object {
        /**
         * Both values are resolved once, when the companion is first initialized, and then reused
         * by every SearchFactory.
         */
        private val bibleDataType: IBibleDataType = CommonDataTypes.getInstance().bibleDataType
        private val bibleFormatInfo: IBibleDataTypeFormatInfo = (bibleDataType.getCurrentLocaleFormatInfo() as IBibleDataTypeFormatInfo)
        private val REF_WITH_CHAPTER = Regex(".{2,}[1-9]+")
    }
}
