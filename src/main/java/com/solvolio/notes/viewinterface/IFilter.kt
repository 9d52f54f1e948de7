/*
 * View contract for filtering: show facets (which may be null), reset the expandable list and
 * toggle progress.
 */
package com.solvolio.notes.viewinterface

import com.lansavio.notesapi.v1.models.NoteFacetResponseDto

interface IFilter {
    fun loadFacets(facets: MutableList<NoteFacetResponseDto>?)
    fun resetExpandableList()
    fun progressBarVisible(visible: Boolean)
}
