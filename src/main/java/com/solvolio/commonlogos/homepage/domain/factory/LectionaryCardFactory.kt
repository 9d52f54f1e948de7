/*
 * Produces lectionary homepage cards for the resource IDs the user added in CardRepository. It
 * reuses an unexpired cached bundle whose ID list matches the current one. Otherwise it wraps the
 * catalog, key link and resource managers and asks the native Utility to generate models. It
 * caches any valid results, or falls back to the models in an expired cache entry. isValid filters
 * models both before caching and when building cards. getAllPotentialCards offers a bare card for
 * every lectionary resource in the catalog.
 */
package com.solvolio.commonlogos.homepage.domain.factory

import android.content.Context

import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.commonlogos.LogosServices
import com.solvolio.commonlogos.homepage.domain.CardRepository
import com.solvolio.commonlogos.homepage.domain.HomepageCard
import com.solvolio.commonlogos.homepage.domain.HomepageCardKind
import com.solvolio.commonlogos.homepage.domain.LectionaryHomepageCard
import com.solvolio.commonlogos.homepage.domain.factory.client.DtoCache
import com.solvolio.digitallibrary.ILibraryCatalog
import com.solvolio.digitallibrary.nativebridge.KeyLinkManagerWrapper
import com.solvolio.digitallibrary.nativebridge.LibraryCatalogWrapper
import com.solvolio.digitallibrary.nativebridge.ResourceManagerWrapper
import com.solvolio.digitallibrary.web.LibraryService
import com.solvolio.utility.DateUtility
import com.solvolio.utility.android.ApplicationUtility

import lansavio.digitallibrarynative.homepage.LectionaryCardGeneratorSettings
import lansavio.digitallibrarynative.homepage.LectionaryCardModel
import lansavio.digitallibrarynative.homepage.Utility

import java.util.Date

internal class LectionaryCardFactory : OptInCardFactory {
    companion object

    private val dtoCache =
        DtoCache<LectionaryCacheDto>(
            "com.solvolio.commonlogos.homepage.domain.factory.LectionaryCardFactory",
            "LectionaryCacheDto",
            LectionaryCacheDto::class.java)

    override val cardKind: HomepageCardKind = HomepageCardKind.LECTIONARY

    override val cards: List<HomepageCard> get() {
        val context = ApplicationUtility.getApplicationContext()
        val libraryCatalog = LogosServices.getLibraryCatalog(context)
        // IDs are sorted so that the list equality check against the cached bundle does not depend
        // on the order the repository returns them in.
        val lectionaryCardModels = getLectionaryCardModel(
            libraryCatalog,
            context,
            CardRepository.getAddedIds(HomepageCardKind.LECTIONARY).sorted())

        return lectionaryCardModels
            .filter { it.isValid() }
            .map { LectionaryHomepageCard(it, libraryCatalog) }
    }

    private fun getLectionaryCardModel(
        libraryCatalog: ILibraryCatalog,
        context: Context,
        ids: List<String>): List<LectionaryCardModel> {
        // With no added IDs, neither the cache nor the native generator is touched.
        if (ids.isEmpty()) {
            return emptyList()
        }

        var result: List<LectionaryCardModel>

        val bundle = dtoCache.getUnexpiredCachedDto()
        // List equality needs the same IDs in the same order, so a cached [a, b] does not match a
        // current [a, b, c] and generation runs again.
        if (bundle != null && bundle.ids == ids) {
            result = bundle.models
        } else {
            val keyLinkManager = LogosServices.getKeyLinkManager(context)
            val resourceManager = LogosServices.getOpenResourceHelper()
            val dataTypeManager = LogosServices.getDataTypeManager(context)

            val libraryService = LibraryService()
            val libraryCatalogWrapper = LibraryCatalogWrapper(libraryCatalog)
            val keyLinkManagerWrapper = KeyLinkManagerWrapper(keyLinkManager, dataTypeManager)
            val resourceManagerWrapper =
                ResourceManagerWrapper(resourceManager, dataTypeManager, libraryCatalog, libraryService)
            val lectionaryCardGeneratorSettings = LectionaryCardGeneratorSettings()
            // The generator is limited to exactly the requested IDs, with one slot per ID.
            lectionaryCardGeneratorSettings.Limit = ids.size
            lectionaryCardGeneratorSettings.OverrideResourceIds = ids

            val lectionaryCards = Utility.generateLectionaryCardModels(
                libraryCatalogWrapper,
                keyLinkManagerWrapper,
                resourceManagerWrapper,
                lectionaryCardGeneratorSettings)

            val filteredCards = lectionaryCards.filter { it.isValid() }
            // Only a non-empty valid result replaces the cache, and the earliest model date is
            // passed along with it. An empty result leaves the stored entry in place and returns
            // the models of any expired entry, whichever IDs they were built for, or an empty
            // list.
            if (filteredCards.isNotEmpty()) {
                result = filteredCards
                dtoCache.saveToCache(
                    LectionaryCacheDto(ids, result),
                    getFirstDate(filteredCards))
            } else {
                result = dtoCache.getExpiredCachedDto()?.models ?: emptyList()
            }
        }

        return result
    }

    private fun getFirstDate(models: List<LectionaryCardModel>): Date {
        // Returns the earliest non-null model date, or today when no model has a date.
        return models.mapNotNull { it.Date }.minOrNull() ?: DateUtility.getToday()
    }

    /**
     * Declared as a member extension, so it is callable only where this factory is the dispatch
     * receiver. A null model or a blank resource ID, name or app command URL makes the model
     * invalid.
     */
    fun LectionaryCardModel?.isValid(): Boolean {
        return this != null
            && !ResourceId.isNullOrBlank()
            && !LectionaryName.isNullOrBlank()
            && !AppCommandUrlString.isNullOrBlank()
    }

    /**
     * Each catalog lectionary resource becomes a model carrying only its title and resource ID,
     * wrapped in a card with the catalog taken from the application context.
     */
    override fun getAllPotentialCards(): List<LectionaryHomepageCard> {
        val catalog = CommonLogosServices.getLibraryCatalog()
        val infos = catalog.lectionaryResourceInfos
        return infos.map {
            val model = LectionaryCardModel()
            model.LectionaryName = it.title
            model.ResourceId = it.resourceId
            LectionaryHomepageCard(model, LogosServices.getLibraryCatalog(ApplicationUtility.getApplicationContext()))
        }
    }
}
