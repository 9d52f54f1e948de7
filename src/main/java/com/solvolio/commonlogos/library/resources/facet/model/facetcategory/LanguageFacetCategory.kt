/*
 * Builds language facet terms from LanguageFacetSql counts, labelling each id with its language
 * name as shown in the device's default locale through java.util.Locale.
 */
package com.solvolio.commonlogos.library.resources.facet.model.facetcategory

import com.solvolio.commonlogos.library.resources.facet.model.FacetContext
import com.solvolio.commonlogos.library.resources.facet.model.FacetTerm
import com.solvolio.commonlogos.library.resources.facet.model.FacetTermCount
import com.solvolio.commonlogos.library.resources.facet.model.sql.LanguageFacetSql
import java.util.Locale

class LanguageFacetCategory : FacetCategory {

    companion object {

        private val languageFacetSql = LanguageFacetSql()

    }

    override val facetCategoryType = FacetCategoryType.LANGUAGE

    override fun getTermCounts(facetContext: FacetContext): List<FacetTermCount> {
        val facetCounts = languageFacetSql.getFacetCounts(facetContext)
        return facetCounts.map {
            FacetTermCount(getFacetTermFromId(it.value), it.count)
        }
    }

    fun getFacetTermFromId(id: String): FacetTerm {
        // Ids are either a bare language code or "language-country"
        val localizedLanguage = if (id.contains('-')) {
            val (language, country) = id.split('-')
            // getDisplayLanguage returns only the language name, so "en-US" and "en-GB" both show
            // as "English" under an English default locale; the country part never reaches the
            // label.
            Locale(language, country).getDisplayLanguage(Locale.getDefault())
        } else {
            // A bare code such as "de" is shown as "German" under an English default locale.
            Locale(id).getDisplayLanguage(Locale.getDefault())
        }

        // The raw id, not the display name, goes into the filter, so a change of device locale
        // alters labels but not which resources match.
        return FacetTerm(
            FacetCategoryType.LANGUAGE,
            id,
            localizedLanguage,
            languageFacetSql.getResourceFilterForTermId(id)
        )
    }

}
