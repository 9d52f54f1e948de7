/*
 * Groups the counted terms of one facet category under its category type.
 */
package com.solvolio.commonlogos.library.resources.facet.model

import com.solvolio.commonlogos.library.resources.facet.model.facetcategory.FacetCategoryType

class FacetCategoryTerms(val categoryType: FacetCategoryType,
                         val terms: List<FacetTermCount>)
