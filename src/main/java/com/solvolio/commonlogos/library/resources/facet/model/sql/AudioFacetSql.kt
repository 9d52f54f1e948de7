/*
 * Counts and filters library records for an audio facet with two terms. The "audio" term covers
 * records whose type starts with lbx.media and whose traits or resource ID mark them as audio. The
 * "resource" term covers resources whose ID is named as an audio target by another catalog entry.
 * The count query and the term filter repeat the same predicates, so a change to one needs the
 * same change to the other.
 */
package com.solvolio.commonlogos.library.resources.facet.model.sql

import android.database.DatabaseUtils
import com.solvolio.commonlogos.library.resources.facet.model.FacetContext
import com.solvolio.commonlogos.library.resources.facet.model.SqlStatement
import com.solvolio.digitallibrary.IResourceInfoUtility
import com.solvolio.digitallibrary.ResourceField
import com.solvolio.digitallibrary.ResourceFieldSet

class AudioFacetSql : FacetSqlBase(), IFacetSql {
    companion object {
        private const val AUDIO_SOURCE_INDICATOR = "audio-source"
        private const val MEDIA_TYPE_AUDIO_INDICATOR = "media-type:audio"
    }

    /**
     * Keeps each audio info whose audio target ID matches an audio source ID in the same catalog
     * result, and collects its resource ID. This runs while the object is built, because
     * resourcesWithAudioClause reads it.
     */
    private val resourceIdsWithAudio by lazy {
        val fields = ResourceFieldSet(ResourceField.RESOURCE_ID, ResourceField.TRAITS)
        val audioInfos = libraryCatalog.getAudioInfos(fields).toList()
        val audioSourceIds = audioInfos.mapNotNull { IResourceInfoUtility.getAudioSourceId(it) }.toSet()

        val infoWithAudio = audioInfos.filter { IResourceInfoUtility.getAudioTargetId(it) in audioSourceIds }
        infoWithAudio.map { it.resourceId }
    }

    private val resourcesWithAudioClause = "resourceId in (" + resourceIdsWithAudio.joinToString(transform = { DatabaseUtils.sqlEscapeString(it) }) + ") "

    /**
     * Both UNION branches append the same other filters, and terms with a zero count are dropped.
     */
    fun getFacetCounts(facetContext: FacetContext) =
            runSqlToGetCounts("select 'audio', count(*) from Records where Type Like 'lbx.media%' AND " +
                    "(Traits Like '%${AUDIO_SOURCE_INDICATOR}%' OR Traits Like '%${MEDIA_TYPE_AUDIO_INDICATOR}%' OR ResourceId Like '%AUDIO' OR ResourceId Like '%:AUD%') " +
                    getOtherFilterCriteria(facetContext, WherePrefix.AND) +
                    " UNION select 'resource', count(*) from Records where $resourcesWithAudioClause " +
                    getOtherFilterCriteria(facetContext, WherePrefix.AND))
                    .filter { it.count > 0 }

    fun getResourceFilterForTermId(id: String) = if (id == "audio") {
        SqlStatement(where = "Type Like 'lbx.media%' AND (Traits Like '%${AUDIO_SOURCE_INDICATOR}%' OR " +
                "Traits Like '%${MEDIA_TYPE_AUDIO_INDICATOR}%' OR ResourceId Like '%AUDIO' OR ResourceId Like '%:AUD%') ")
    } else {
        SqlStatement(where = resourcesWithAudioClause)
    }
}
