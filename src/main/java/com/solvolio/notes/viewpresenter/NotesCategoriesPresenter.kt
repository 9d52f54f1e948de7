/*
 * Runs notebook loading, creation, renaming, trashing, restoring and deletion through NoteDao
 * inside the presenter's coroutine scope, maps the returned records with NotebookMapper using the
 * caller's color, and passes the results to the view. Every coroutine method follows the same
 * path: launch with an error handler, do the data work, then launch a nested Dispatchers.Main
 * coroutine for the view calls. Load methods show the progress bar before launching and hide it in
 * the Main block, in onError or in the current-notebook handler. Changes to notebooks end with
 * view.reloadItems instead of editing the shown list.
 */
package com.solvolio.notes.viewpresenter

import com.solvolio.architecture.CoroutineScopeBase
import com.solvolio.notes.model.NoteDao
import com.solvolio.notes.model.NotebookMapper
import com.solvolio.notes.viewinterface.INoteCategoriesView
import com.solvolio.utility.android.CrashUtility
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Presenter used for handling the cases of note categories.
 */
class NotesCategoriesPresenter(val view: INoteCategoriesView) : CoroutineScopeBase() {
    private val notesDao = NoteDao()
    private val notebookMapper = NotebookMapper()

    /**
     * Paging passes the caller's key to the DAO and hands notebooks.nextNotebookKey back to the
     * view, so the next call can continue from there; false here is the only difference from
     * loadTrashedNotebooks, which passes true.
     */
    fun load(nextNotebookKey: String?, color: Int, search: String) {
        view.progressBarVisible(true)
        launch(getDefaultErrorHandler()) {
            val notebooks = notesDao.getNotebooks(nextNotebookKey, search, false)
            val mappedCategories = notebookMapper.fromNotebookDtoList(notebooks.notebookList, color)
            launch(Dispatchers.Main) {
                // The view gets a mutable copy of the mapped list.
                view.load(mappedCategories.toMutableList(), notebooks.nextNotebookKey)
                view.progressBarVisible(false)
            }
        }
    }

    /**
     * Does not toggle the progress bar, so a failure here only reaches the default error handling.
     */
    fun loadTrashCount() {
        launch(getDefaultErrorHandler()) {
            val trashedNotebooksCount = notesDao.getTrashedNotebooksCount()
            val trashedNotesCount = notesDao.trashedNotesCount
            launch(Dispatchers.Main) {
                view.loadTrashCount(trashedNotebooksCount, trashedNotesCount)
            }
        }
    }

    fun loadTrashedNotebooks(nextNotebookKey: String?, color: Int, search: String) {
        view.progressBarVisible(true)
        launch(getDefaultErrorHandler()) {
            val notebooks = notesDao.getNotebooks(nextNotebookKey, search, true)
            val mappedCategories = notebookMapper.fromNotebookDtoList(notebooks.notebookList, color)
            launch(Dispatchers.Main) {
                view.load(mappedCategories.toMutableList(), notebooks.nextNotebookKey)
                view.progressBarVisible(false)
            }
        }
    }

    /**
     * A blank id such as "" or "  " skips the DAO and sends null to setNoteNotebook, just as a
     * null DTO from the DAO does.
     */
    fun getCurrentNotebook(notebookId: String, color: Int) {
        view.progressBarVisible(true)

        // This handler is initialised when the presenter is constructed, so it is set before any
        // call here, and on failure it also clears the notebook in the view.
        launch(currentNotebookErrorHandler) {
            val notebookDto = if (notebookId.isNotBlank()) {
                notesDao.getNotebook(notebookId)
            } else {
                null
            }

            val notebook = if (notebookDto != null) {
                notebookMapper.fromNotebookDto(notebookDto, color)
            } else {
                null
            }

            launch(Dispatchers.Main) {
                view.setNoteNotebook(notebook)
                view.progressBarVisible(false)
            }
        }
    }

    fun createNotebook(notebookTitle: String, color: Int) {
        launch(getDefaultErrorHandler()) {
            val notebookDto = notesDao.createNotebook(notebookTitle)
            val mappedCategory = notebookMapper.fromNotebookDto(notebookDto, color)
            launch(Dispatchers.Main) {
                view.loadNewNotebook(mappedCategory)
            }
        }
    }

    /**
     * With no id, the view receives the empty string.
     */
    fun selectNotebooks(notebookId: String = "") {
        view.selectItems(notebookId)
    }

    /**
     * Shows progress and then asks the view to reload; nothing in this method hides the bar again.
     */
    fun refreshItems() {
        view.progressBarVisible(true)
        view.reloadItems()
    }

    fun createNewNote() {
        launch(getDefaultErrorHandler()) {
            val noteDto = notesDao.createNewDefaultNote()
            launch(Dispatchers.Main) {
                view.createNewNote(noteDto.id)
            }
        }
    }

    fun trashNotebooks(notebookIds: List<String>) {
        launch(getDefaultErrorHandler()) {
            // Passes true here, and restoreNotebookIds passes false to the same DAO call.
            notesDao.trashNotebooks(notebookIds, true)
            launch(Dispatchers.Main) {
                view.reloadItems()
            }
        }
    }

    fun restoreNotebookIds(notebookIds: List<String>) {
        launch(getDefaultErrorHandler()) {
            notesDao.trashNotebooks(notebookIds, false)
            launch(Dispatchers.Main) {
                view.reloadItems()
            }
        }
    }

    fun permanentlyDeleteNotebookIds(notebookIds: List<String>) {
        launch(getDefaultErrorHandler()) {
            notesDao.deleteNotebooks(notebookIds, true)
            launch(Dispatchers.Main) {
                view.reloadItems()
            }
        }
    }

    fun renameNotebook(notebookId: String, newNotebookTitle: String, color: Int) {
        launch(getDefaultErrorHandler()) {
            val notebookDto = notesDao.renameNotebook(notebookId, newNotebookTitle)
            // Maps the single renamed record through the list mapper and sends the first mapped
            // entry to the view.
            val mappedNotebooks = notebookMapper.fromNotebookDtoList(listOf(notebookDto), color)
            launch(Dispatchers.Main) {
                view.updateNotebookItem(mappedNotebooks[0])
            }
        }
    }

    private val currentNotebookErrorHandler = CoroutineExceptionHandler { context, e ->
        recreateJob()
        CrashUtility.reportCaughtException(e)
        view.setNoteNotebook(null)
        view.progressBarVisible(false)
    }

    /**
     * Hides the progress bar after the base error handling runs.
     */
    override fun onError(e: Throwable) {
        super.onError(e)
        view.progressBarVisible(false)
    }
}
