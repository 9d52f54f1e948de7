/*
 * View contract for facet filtering: load facet categories that may be null, reset the expandable
 * list and toggle progress.
 */
package com.solvolio.commonlogos.library.resources.facet.viewinterface

import com.solvolio.commonlogos.library.resources.facet.model.FacetCategoryTerms

interface ILibraryFacetFilter {
    fun loadFacets(facets: List<FacetCategoryTerms>?)
    fun resetExpandableList()
    fun progressBarVisible(visible: Boolean)
}
