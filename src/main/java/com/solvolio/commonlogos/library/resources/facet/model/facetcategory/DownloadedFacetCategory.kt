/*
 * Maps downloaded and not-downloaded counts from DownloadedFacetSql onto two fixed facet terms.
 * Both terms, with their labels and filters, are built once in the companion object and reused by
 * every lookup instead of being rebuilt per count.
 */
package com.solvolio.commonlogos.library.resources.facet.model.facetcategory

import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.app.getString
import com.solvolio.commonlogos.library.resources.facet.model.FacetContext
import com.solvolio.commonlogos.library.resources.facet.model.FacetTerm
import com.solvolio.commonlogos.library.resources.facet.model.FacetTermCount
import com.solvolio.commonlogos.library.resources.facet.model.sql.DownloadedFacetSql

class DownloadedFacetCategory : FacetCategory {

    companion object {

        private val downloadedFacetSql = DownloadedFacetSql()

        /**
         * Built while the companion initialises, so getString and the filter call run once here
         * and this label stays as first read for as long as the class is loaded.
         */
        private val DOWNLOADED_FACET_TERM = FacetTerm(
            FacetCategoryType.DOWNLOADS,
            "1",
            getString(R.string.library_facet_downloads_downloaded),
            downloadedFacetSql.getResourceFilterForTermId("1")
        )

        private val NOT_DOWNLOADED_FACET_TERM = FacetTerm(
            FacetCategoryType.DOWNLOADS,
            "0",
            getString(R.string.library_facet_downloads_not_downloaded),
            downloadedFacetSql.getResourceFilterForTermId("0")
        )

    }

    override val facetCategoryType = FacetCategoryType.DOWNLOADS

    override fun getTermCounts(facetContext: FacetContext): List<FacetTermCount> {
        val facetCounts = downloadedFacetSql.getFacetCounts(facetContext)
        return facetCounts.map {
            FacetTermCount(getFacetTermFromId(it.value), it.count)
        }
    }

    fun getFacetTermFromId(id: String): FacetTerm {
        // Only "1" counts as downloaded; "0" and any other id return the not-downloaded term, so
        // an unexpected value is grouped with not-downloaded.
        return if (id == "1") DOWNLOADED_FACET_TERM else NOT_DOWNLOADED_FACET_TERM
    }

}
