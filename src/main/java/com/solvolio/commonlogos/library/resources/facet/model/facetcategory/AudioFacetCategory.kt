/*
 * Turns per-value audio counts from a shared AudioFacetSql into labelled facet terms for the audio
 * category. getTermCounts maps each value/count pair through getFacetTermFromId, which joins the
 * id with a localized label and the resource filter the SQL helper builds for that id.
 */
package com.solvolio.commonlogos.library.resources.facet.model.facetcategory

import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.app.getString
import com.solvolio.commonlogos.library.resources.facet.model.FacetContext
import com.solvolio.commonlogos.library.resources.facet.model.FacetTerm
import com.solvolio.commonlogos.library.resources.facet.model.FacetTermCount
import com.solvolio.commonlogos.library.resources.facet.model.sql.AudioFacetSql

class AudioFacetCategory : FacetCategory {

    companion object {

        /**
         * Held in the companion object, so every instance of the category shares one helper.
         */
        private val audioFacetSql = AudioFacetSql()

    }

    override val facetCategoryType = FacetCategoryType.AUDIO

    override fun getTermCounts(facetContext: FacetContext): List<FacetTermCount> {
        val facetCounts = audioFacetSql.getFacetCounts(facetContext)
        return facetCounts.map {
            FacetTermCount(getFacetTermFromId(it.value), it.count)
        }
    }

    fun getFacetTermFromId(id: String): FacetTerm {
        return FacetTerm(
            FacetCategoryType.AUDIO,
            id,
            getLabel(id),
            audioFacetSql.getResourceFilterForTermId(id)
        )
    }

    /**
     * Only the exact id "audio" gets the audiobooks label; every other id, including an unexpected
     * one, gets the resources-with-audio label.
     */
    private fun getLabel(id: String): String = if (id == "audio") {
        getString(R.string.library_facet_audio_audiobooks)
    } else {
        getString(R.string.library_facet_audio_resources_with_audio)
    }

}
