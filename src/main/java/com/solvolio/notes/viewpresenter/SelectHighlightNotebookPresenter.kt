/*
 * Builds the list of notebooks a user can choose as the default destination for highlights. It
 * loads pages of notebooks from NoteDao, maps them to NoteCategory rows with NotebookMapper, and
 * hands them to the view on the main dispatcher. The first page is prefixed with two fixed
 * pseudo-notebooks. The row whose id equals the stored default id is marked selected.
 * setDefaultNotebook stores the user's choice, and getDefaultNotebookTitle turns the stored id
 * back into a display title.
 */
package com.solvolio.notes.viewpresenter

import com.solvolio.architecture.CoroutineScopeBase
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.app.getString
import com.solvolio.notes.model.DefaultHighlightNotebookManager
import com.solvolio.notes.model.NoteCategory
import com.solvolio.notes.model.NoteDao
import com.solvolio.notes.model.NotebookMapper
import com.solvolio.notes.view.Constants
import com.solvolio.notes.viewinterface.ISelectHighlightNotebookView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SelectHighlightNotebookPresenter(val view: ISelectHighlightNotebookView): CoroutineScopeBase()  {
    private var noteDao = NoteDao()
    private var notebookMapper = NotebookMapper()

    /**
     * Pseudo-notebook row identified by LAST_CREATED_HIGHLIGHT_NOTEBOOK_ID rather than a real
     * notebook id; it has no note count.
     */
    private var lastCreatedHighlightNotebook = NoteCategory(
        DefaultHighlightNotebookManager.LAST_CREATED_HIGHLIGHT_NOTEBOOK_ID,
        getString(R.string.highlight_notebook_last_created),
        noteCount = null,
        imageResource = R.drawable.ic_menu_notebook,
        imageColor = Constants.ICON_COLOR,
        selected = false,
        notesScreenType = null
    )

    /**
     * showDividerAfter separates the two fixed rows from the real notebooks that follow them.
     */
    private var noNotebook = NoteCategory(
        DefaultHighlightNotebookManager.NO_NOTEBOOK_ID,
        getString(R.string.highlight_notebook_no_notebook),
        noteCount = null,
        imageResource = R.drawable.ic_menu_no_notebook,
        imageColor = Constants.ICON_COLOR,
        selected = false,
        notesScreenType = null,
        showDividerAfter = true
    )

    /**
     * List order sets the display order: last-created first, then no-notebook.
     */
    private val staticNotebooks = listOf(lastCreatedHighlightNotebook, noNotebook)

    companion object {
        // Fixed ids map straight to their strings. Any other id is looked up, and the no-notebook
        // title is returned when that notebook no longer exists.
        fun getDefaultNotebookTitle(): String? {
            val defaultNotebookId = DefaultHighlightNotebookManager.getDefaultNotebookId()
            return when {
                defaultNotebookId == DefaultHighlightNotebookManager.LAST_CREATED_HIGHLIGHT_NOTEBOOK_ID -> getString(R.string.highlight_notebook_last_created)
                defaultNotebookId == DefaultHighlightNotebookManager.NO_NOTEBOOK_ID -> getString(R.string.highlight_notebook_no_notebook)
                else -> NoteDao().getNotebookIfExists(defaultNotebookId)?.title ?: getString(R.string.highlight_notebook_no_notebook)
            }
        }
    }

    /**
     * A null nextNotebookKey requests the first page. search filters the notebooks and trashed
     * ones are excluded. color is passed to the mapper for the rows.
     */
    fun load(nextNotebookKey: String?, color: Int, search: String) {
        launch(getDefaultErrorHandler()) {
            val notebooks = noteDao.getNotebooks(nextNotebookKey, search, trashed = false)
            var categoryList = notebookMapper.fromNotebookDtoList(notebooks.notebookList, color)

            // The fixed rows are added only for the first page, so they appear once at the top
            // while later pages are appended below them.
            if (nextNotebookKey == null) {
                categoryList = staticNotebooks + categoryList
            }

            // Set the current default notebook as checked
            val defaultNotebookId = DefaultHighlightNotebookManager.getDefaultNotebookId()
            // Every row whose id matches is selected, including a fixed row when the default is
            // one of the pseudo ids.
            categoryList
                    .filter { it.id == defaultNotebookId }
                    .forEach{ it.selected = true }

            // The returned next key is forwarded so the view can request the following page with
            // it.
            launch(Dispatchers.Main) {
                view.loadNotebooks(categoryList, notebooks.nextNotebookKey)
            }
        }
    }

    fun setDefaultNotebook(id: String) {
        DefaultHighlightNotebookManager.setDefaultNotebookId(id)
    }
}
