package com.solvolio.commonlogos.library.resources.view

import android.os.Bundle
import com.solvolio.commonlogos.library.resources.facet.model.FacetTerm
import com.solvolio.commonlogos.library.resources.facet.view.LibraryFacetFilterFragment

/**
 * Function class that handles the result of the LibraryFacetFilterFragment.
 *
 * It is responsible for setting the filters in the [LibraryFragmentBase] based on the result of the
 * [LibraryFacetFilterFragment].
 *
 * @param base The [LibraryFragmentBase] instance that will be used to set the filters.
 *
 */
internal class FacetFilterResultListener(private val base: LibraryFragmentBase) :
    (String, Bundle) -> Unit {

    /**
     * Function to set filters from the result bundle returned from the facetFilterFragment
     */
    override fun invoke(requestCode: String, result: Bundle) {
        // A null result leaves the current filters untouched; an empty list is still passed on.
        val filters: List<FacetTerm>? =
            LibraryFacetFilterFragment.getResultingFilters(result)
        if (filters != null) {
            base.setFilters(filters)
        }
    }
}
