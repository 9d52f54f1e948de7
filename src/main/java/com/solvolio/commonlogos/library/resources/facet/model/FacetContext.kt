/*
 * Immutable bundle of the filters that currently apply: filter text, resource types, the
 * audio-only flag, the label filter and the applied facet terms.
 */
package com.solvolio.commonlogos.library.resources.facet.model

import com.solvolio.commonlogos.library.resources.facet.model.facetcategory.FacetCategoryType
import com.solvolio.digitallibrary.CommonResourceType

data class FacetContext(
        val resourceFilter: String,
        val resourceTypes: List<CommonResourceType>,
        val audioOnly: Boolean,
        val facetLabelFilter: String,
        val facetsAppliedList: List<FacetTerm>
) {
    /**
     * Computed once at construction, keeping the order and any duplicates of the applied terms.
     */
    val appliedFacetCategoryTypes = facetsAppliedList.map { it.categoryType }

    /**
     * Returns the first applied term of that category, or null when none applies.
     */
    fun getApplied(facetCategoryType: FacetCategoryType): FacetTerm? =
            facetsAppliedList.find { it.categoryType == facetCategoryType }
}
