/*
 * Chooses and prepares the omnibox item factories for a panel, split into fast factories that
 * depend only on the open resource and slow factories that need a network connection. Both methods
 * create new factory instances on every call and hand each one the presenter, context and
 * coroutine context held by this manager. Each returned factory has already had prepare called, so
 * callers get either ready factories or an empty list.
 */
package com.solvolio.commonlogos.reading.actionbar.omniboxitemfactory

import android.content.Context
import com.solvolio.commonlogos.reading.actionbar.ActionBarPanelKind
import com.solvolio.commonlogos.reading.actionbar.IOmniboxView
import com.solvolio.commonlogos.reading.actionbar.OmniboxPresenter
import com.solvolio.digitallibrary.CommonResourceType
import com.solvolio.digitallibrary.IResourceInfo
import com.solvolio.digitallibrary.LicenseManager
import com.solvolio.utility.ConnectivityUtility
import kotlin.coroutines.CoroutineContext

class OmniboxItemFactoryManager(
    val view: IOmniboxView,
    val presenter: OmniboxPresenter,
    val context: Context,
    val coroutineContext: CoroutineContext,
) {
    /**
     * Only the RESOURCE and HOMEPAGE panels with a non-null resource get factories; any other
     * panel, or a null resource, returns an empty list. The resource's type name picks the
     * table-of-contents factory: a type in BIBLE_TYPES gets the versified one, and any other type
     * gets the headword one, which alone also receives the view. Favorites and search follow in
     * that order.
     */
    fun getFastFactories(actionBarPanelKind: ActionBarPanelKind, resourceInfo: IResourceInfo?): List<IOmniboxItemFactory> {
        var factories: List<IResourceOmniboxItemFactory> = emptyList()
        val supportedPanelKinds = setOf(ActionBarPanelKind.RESOURCE, ActionBarPanelKind.HOMEPAGE)
        if (actionBarPanelKind in supportedPanelKinds && resourceInfo != null) {
            val resourceType = CommonResourceType.getByTypeName(resourceInfo.type)
            factories = if (resourceType in CommonResourceType.BIBLE_TYPES) {
                listOf(
                    VersifiedTableOfContentsFactory(presenter, context, coroutineContext),
                    FavoritesFactory(presenter, context, coroutineContext),
                    SearchFactory(presenter, context, coroutineContext, actionBarPanelKind),
                )
            } else {
                listOf(
                    HeadwordTableOfContentsFactory(view, presenter, context, coroutineContext),
                    FavoritesFactory(presenter, context, coroutineContext),
                    SearchFactory(presenter, context, coroutineContext, actionBarPanelKind),
                )
            }

            // prepare must run before the factories are used; SearchFactory, for one, stores the
            // resource in a lateinit field that its getItems reads.
            return factories.map { factory ->
                factory.prepare(resourceInfo)
                factory
            }
        }

        return emptyList()
    }

    /**
     * Returns at most one factory. Without connectivity nothing is returned. The FACTBOOK panel
     * always gets the ten-suggestion settings, while other panels get the three-suggestion
     * settings only when the feature is unlocked.
     */
    fun getSlowFactories(actionBarPanelKind: ActionBarPanelKind): List<IOmniboxItemFactory> {
        if (!ConnectivityUtility.isConnected()) return emptyList()

        if (actionBarPanelKind == ActionBarPanelKind.FACTBOOK) {
            return listOf(
                FactbookSuggestionFactory(presenter, factbookSuggestionFactorySettings, context, coroutineContext).apply { prepare() }
            )
        }

        // suggestions outside the Factbook panel need the Factbook feature to be unlocked
        val reportFactories = if (LicenseManager.getInstance().isFactbookFeatureUnlocked) listOf(
            FactbookSuggestionFactory(presenter, generalFactbookSuggestionFactorySettings, context, coroutineContext)
        ) else emptyList()

        return reportFactories.map { factory ->
            factory.prepare()
            factory
        }
    }

    companion object {
        /**
         * Ten suggestions and a "show all" row, without a header, opened in the current section.
         */
        val factbookSuggestionFactorySettings =
            FactbookSuggestionFactory.FactbookSuggestionFactorySettings(
                suggestionLimit = 10,
                addHeader = false,
                showAll = true,
                localNavigation = true
            )

        // fewer prompts for suggestions outside the Factbook panel
        val generalFactbookSuggestionFactorySettings =
            FactbookSuggestionFactory.FactbookSuggestionFactorySettings(
                suggestionLimit = 3,
                addHeader = true,
                showAll = false,
                localNavigation = false
            )

    }

}
