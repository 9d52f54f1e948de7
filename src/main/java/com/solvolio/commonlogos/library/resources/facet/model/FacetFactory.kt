/*
 * Builds, for a given context, the facet categories and their terms. The factory holds one fixed,
 * ordered set of category instances. getResourceFacets keeps only the categories whose canShow
 * accepts the context. It then loads each kept category's terms in its own async coroutine inside
 * a coroutineScope, and returns the results in the set's order. If any load throws, coroutineScope
 * cancels the other loads and rethrows.
 */
package com.solvolio.commonlogos.library.resources.facet.model

import com.solvolio.commonlogos.library.resources.facet.model.facetcategory.AudioFacetCategory
import com.solvolio.commonlogos.library.resources.facet.model.facetcategory.AuthorFacetCategory
import com.solvolio.commonlogos.library.resources.facet.model.facetcategory.DownloadedFacetCategory
import com.solvolio.commonlogos.library.resources.facet.model.facetcategory.FacetCategory
import com.solvolio.commonlogos.library.resources.facet.model.facetcategory.LanguageFacetCategory
import com.solvolio.commonlogos.library.resources.facet.model.facetcategory.LicenseFacetCategory
import com.solvolio.commonlogos.library.resources.facet.model.facetcategory.PublisherFacetCategory
import com.solvolio.commonlogos.library.resources.facet.model.facetcategory.ResourceAddedFacetCategory
import com.solvolio.commonlogos.library.resources.facet.model.facetcategory.ResourceTypeFacetCategory
import com.solvolio.commonlogos.library.resources.facet.model.facetcategory.ResourceUpdatedFacetCategory
import com.solvolio.commonlogos.library.resources.facet.model.facetcategory.SeriesFacetCategory
import com.solvolio.commonlogos.library.resources.facet.model.facetcategory.SubjectFacetCategory
import com.solvolio.commonlogos.library.resources.facet.model.facetcategory.UserRatingFacetCategory
import com.solvolio.commonlogos.library.resources.facet.model.facetcategory.UserTagsFacetCategory
import com.solvolio.utility.logTimeTaken
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

/**
 * Allows you to retrieve the proper facet set based on the context in which facets will be used
 */
class FacetFactory {

    private val TAG = this::class.java.simpleName

    /**
     * This order decides the order of the returned results, and these instances are created once
     * per factory and reused on every call.
     */
    private val facetList: List<FacetCategory> = listOf(DownloadedFacetCategory(), AudioFacetCategory(),
        SubjectFacetCategory(),
        ResourceTypeFacetCategory(),
        UserTagsFacetCategory(), UserRatingFacetCategory(), LanguageFacetCategory(), AuthorFacetCategory(), SeriesFacetCategory(),
        PublisherFacetCategory(), LicenseFacetCategory(), ResourceUpdatedFacetCategory(), ResourceAddedFacetCategory())

    suspend fun getResourceFacets(facetContext: FacetContext): List<FacetCategoryTerms> = coroutineScope {
        // If no category accepts the context, nothing is launched and an empty list is returned.
        val filteredFacetCategories = facetList.filter { it.canShow(facetContext) }

        // All categories load concurrently; results are collected in list order.
        val results = filteredFacetCategories.map { category ->
            async {
                // Each load is wrapped in logTimeTaken with a message naming the category type,
                // and the block's value becomes that coroutine's result.
                logTimeTaken(TAG, "${category.facetCategoryType} took %s") {
                    category.getFacetCategoryTerms(facetContext)
                }
            }
        }.map { it.await() }

        results
    }
}
