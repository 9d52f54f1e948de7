/*
 * Loads facet categories and their terms for a library screen, narrows the terms by a label search
 * and hands the result to the view. loadFilters fetches through a FacetFactory in a coroutine
 * started with defaultErrorHandler, keeps the full list, then applies the context's label filter.
 * filterFacets re-filters that kept list without fetching again. Both paths switch to
 * Dispatchers.Main to reload the view and then reset its expandable list.
 */
package com.solvolio.commonlogos.library.resources.facet.presenter

import com.solvolio.architecture.CoroutineScopeBase
import com.solvolio.commonlogos.library.resources.facet.model.FacetCategoryTerms
import com.solvolio.commonlogos.library.resources.facet.model.FacetContext
import com.solvolio.commonlogos.library.resources.facet.model.FacetFactory
import com.solvolio.commonlogos.library.resources.facet.model.FacetTermCount
import com.solvolio.commonlogos.library.resources.facet.viewinterface.ILibraryFacetFilter

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class LibraryFacetFilterPresenter(val view: ILibraryFacetFilter) : CoroutineScopeBase() {

    private val facetFactory = FacetFactory()
    /**
     * Empty until the first loadFilters fetch finishes, so an earlier filterFacets call gives the
     * view empty results.
     */
    private var allFacetCategoryTerms: List<FacetCategoryTerms> = emptyList()

    fun loadFilters(context: FacetContext) {
        view.progressBarVisible(true)
        launch(defaultErrorHandler) {
            // Caches the full unfiltered list so later filterFacets calls can re-filter without
            // reloading through facetFactory.
            allFacetCategoryTerms = facetFactory.getResourceFacets(context)
            val filteredFacetCategoryTerms = filterFacetCategoryTerms(context.facetLabelFilter)
            // The filtered list is built before this switch, so only view calls run on the main
            // dispatcher, in the order reload, reset, hide progress.
            launch(Dispatchers.Main) {
                view.loadFacets(filteredFacetCategoryTerms)
                view.resetExpandableList()
                view.progressBarVisible(false)
            }
        }
    }

    fun filterFacets(filterSearch: String) {
        launch(defaultErrorHandler) {
            val filteredFacetCategoryTerms = filterFacetCategoryTerms(filterSearch)
            launch(Dispatchers.Main) {
                view.loadFacets(filteredFacetCategoryTerms)
                view.resetExpandableList()
            }
        }
    }

    /**
     * Keeps every category, even one left with no terms, in cache order. Example: search "gre"
     * over labels Greek, Hebrew, Aggregate keeps Greek and Aggregate.
     */
    private fun filterFacetCategoryTerms(filterSearch: String): List<FacetCategoryTerms> {
        val result = mutableListOf<FacetCategoryTerms>()
        allFacetCategoryTerms.forEach {
            val categoryType = it.categoryType
            val filteredTerms = mutableListOf<FacetTermCount>()
            it.terms.forEach { facetTermCount ->
                if (filterSearch.isEmpty() || facetTermCount.facetTerm.label.contains(filterSearch, true)) {
                    filteredTerms.add(facetTermCount)
                }
            }
            result.add(FacetCategoryTerms(categoryType, filteredTerms))
        }
        return result
    }
}
