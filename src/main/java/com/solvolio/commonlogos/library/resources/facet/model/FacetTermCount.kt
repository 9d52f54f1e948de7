/*
 * Pairs a facet term with an integer count, compared by value.
 */
package com.solvolio.commonlogos.library.resources.facet.model

data class FacetTermCount(val facetTerm: FacetTerm, val count: Int)
