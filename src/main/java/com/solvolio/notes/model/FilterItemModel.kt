/*
 * Pairs a note facet filter with its display label so it can appear as a chip and be rebuilt from
 * JSON.
 */
package com.solvolio.notes.model

import androidx.annotation.Keep
import com.lansavio.notesapi.v1.models.NoteFacetFilterDto
import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty
import com.solvolio.architecture.facetfilter.viewinterface.IChipTerm

/**
 * Keeps the class through code shrinking so Jackson can still find the annotated constructor by
 * reflection.
 */
@Keep
data class FilterItemModel @JsonCreator constructor(@JsonProperty("noteFacetFilter") val noteFacetFilter: NoteFacetFilterDto, @JsonProperty("facetTermLabel") val facetTermLabel: String) : IChipTerm {
    override val chipLabel = facetTermLabel

    /**
     * Stays null, since only this class may set it and it never does.
     */
    override var chipCount: String? = null
        private set
}
