/*
 * Fetches note facets in the background for the current search, notebook, trash state and applied
 * filters, then shows them on the main thread. The spinner turns on before the request starts and
 * turns off only after the facets arrive.
 */
package com.solvolio.notes.viewpresenter

import com.lansavio.notesapi.v1.models.NoteFacetFilterDto
import com.solvolio.architecture.CoroutineScopeBase
import com.solvolio.notes.model.NoteDao
import com.solvolio.notes.viewinterface.IFilter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class FilterPresenter(val view: IFilter) : CoroutineScopeBase() {
    private val noteDao = NoteDao()

    fun loadFilters(search: String?, filterSearch: String?, notebookId: String?, trashed: Boolean, filtersAppliedList: MutableList<NoteFacetFilterDto>) {
        view.progressBarVisible(true)
        launch (getDefaultErrorHandler()) {
            val noteFacets = noteDao.getNoteFacets(search, filterSearch, notebookId, trashed, filtersAppliedList)
            // A null result leaves the view untouched, including the spinner.
            noteFacets?.let {
                launch(Dispatchers.Main) {
                    view.loadFacets(it)
                    view.resetExpandableList()
                    view.progressBarVisible(false)
                }
            }
        }
    }
}
