/*
 * Builds license facet terms, permanent or temporary, from LicenseFacetSql counts, and gates the
 * whole category on the device API level. canShow adds that gate to the default rule that hides an
 * already applied category.
 */
package com.solvolio.commonlogos.library.resources.facet.model.facetcategory

import android.os.Build
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.app.getString
import com.solvolio.commonlogos.library.resources.facet.model.FacetContext
import com.solvolio.commonlogos.library.resources.facet.model.FacetTerm
import com.solvolio.commonlogos.library.resources.facet.model.FacetTermCount
import com.solvolio.commonlogos.library.resources.facet.model.sql.LicenseFacetSql

class LicenseFacetCategory : FacetCategory {

    companion object {

        /**
         * True only on Android 8.0 (API 26) and later; evaluated once when the companion
         * initialises.
         */
        val ENABLED = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O

        private val licenseFacetSql = LicenseFacetSql()

    }

    override val facetCategoryType = FacetCategoryType.LICENSE

    override fun canShow(facetContext: FacetContext): Boolean {
        // Both checks must pass, so below API 26 the category stays hidden even when it has not
        // been applied.
        return ENABLED && super.canShow(facetContext)
    }

    override fun getTermCounts(facetContext: FacetContext): List<FacetTermCount> {
        val facetCounts = licenseFacetSql.getFacetCounts(facetContext)
        return facetCounts.map {
            FacetTermCount(getFacetTermFromId(it.value), it.count)
        }
    }

    fun getFacetTermFromId(id: String): FacetTerm {
        return FacetTerm(
            FacetCategoryType.LICENSE,
            id,
            getLabel(id),
            licenseFacetSql.getResourceFilterForTermId(id)
        )
    }

    /**
     * Only the exact id "permanent" gets the permanent label; any other id is labelled temporary.
     */
    private fun getLabel(id: String): String = if (id == "permanent") {
        getString(R.string.library_facet_license_permanent)
    } else {
        getString(R.string.library_facet_license_temporary)
    }

}
