/*
 * Records notes-panel navigation in the back history of one worksheet section and walks back
 * through it. updateHistory runs in a coroutine and compares the new screen and id with recent
 * back-history entries. It then adds a new entry, moves an existing entry to the top, or does
 * nothing. goBack delegates to a SectionBackNavigation built for the same section.
 */
package com.solvolio.notes.viewpresenter

import com.solvolio.architecture.CoroutineScopeBase
import com.solvolio.commonlogos.HistoryManager
import com.solvolio.commonlogos.LogosServices
import com.solvolio.commonlogos.NavigationSource
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.ReadingPanelBackHistoryManager
import com.solvolio.commonlogos.app.SectionBackNavigation
import com.solvolio.commonlogos.app.getString
import com.solvolio.notes.model.NoteDao
import com.solvolio.notes.model.NotesPanelArguments
import com.solvolio.notes.model.NotesPanelHistoryItem
import com.solvolio.notes.view.NotesScreenType
import com.solvolio.utility.android.ApplicationUtility
import com.solvolio.workspace.model.WorkspaceManager
import kotlinx.coroutines.launch

class MainNotesHistoryPresenter(val worksheetSectionId: String) : CoroutineScopeBase() {

    private val noteDao = NoteDao()
    private var historyManager: HistoryManager = LogosServices.getHistoryManager(ApplicationUtility.getApplicationContext())
    private var backHistoryManager: ReadingPanelBackHistoryManager = historyManager.panelBackHistoryManager
    private var sectionBackNavigation = SectionBackNavigation(worksheetSectionId, backHistoryManager)

    fun updateHistory(notesScreen: NotesScreenType, id: String?) {
        launch(defaultErrorHandler) {
            // Nothing is recorded until back history has loaded and this section is shown.
            if (backHistoryManager.hasLoadedBackHistory() && WorkspaceManager.isWorksheetSectionShown(worksheetSectionId)) {
                val navigationArguments = NotesPanelArguments(notesScreen.screenName, id)
                // Only the latest 30 entries are checked, and index 0 is taken as the most recent.
                val recentHistory = backHistoryManager.getLastHistoryItems(30)
                val mostRecentPanel = if (recentHistory.size > 0) recentHistory[0] else null
                val isPanelInCurrentSection = worksheetSectionId == mostRecentPanel?.worksheetSectionId
                val existingArgumentsInHistory = recentHistory.find { navigationArguments == it.readingFeatureArguments.panelArguments }

                // True only when none of those 30 entries has equal panel arguments.
                val isDuplicateArguments = existingArgumentsInHistory == null
                // Example: entries are [B, A], A matches, and B is in this section, so A is
                // removed and resubmitted on top. If A is already at index 0, or B is in another
                // section, nothing is added.
                val replaceBackHistoryEntry = isPanelInCurrentSection && existingArgumentsInHistory != null && existingArgumentsInHistory != recentHistory[0]

                if (replaceBackHistoryEntry) {
                    backHistoryManager.removeBackHistoryItem(existingArgumentsInHistory)
                }

                if (isDuplicateArguments || replaceBackHistoryEntry) {
                    val title = getTitle(notesScreen, id)

                    val panelHistoryItem = NotesPanelHistoryItem(title, worksheetSectionId, backHistoryManager.nextNavigationId, NavigationSource.OTHER, navigationArguments)
                    backHistoryManager.submitBackHistoryItem(panelHistoryItem)
                    // NOTE, GROUPS and LIST_NOTES screens go only into the back history; every
                    // other screen is also sent to the main history.
                    if (!setOf(NotesScreenType.NOTE, NotesScreenType.GROUPS, NotesScreenType.LIST_NOTES).contains(notesScreen)) {
                        historyManager.submitHistoryItemAsync(panelHistoryItem)
                    }
                }

            }
        }
    }

    fun goBack(): Boolean {
        return sectionBackNavigation.goBack()
    }

    /**
     * Runs inside updateHistory's coroutine. For NOTES_FOR_NOTEBOOK with an id it reads the
     * notebook title from NoteDao, and screen types not listed fall back to the generic notes
     * title.
     */
    private fun getTitle(notesScreenType: NotesScreenType, id: String?): String {
        return when(notesScreenType) {
            NotesScreenType.MAIN_CATEGORIES -> getString(R.string.notes)
            NotesScreenType.ALL_NOTES -> getString(R.string.notes_categories_all_notes)
            NotesScreenType.NOTEBOOKS -> getString(R.string.notes_categories_notebooks)
            NotesScreenType.TRASH -> getString(R.string.notes_categories_trash)
            NotesScreenType.TRASH_NOTES -> getString(R.string.notes_all_trashed_notes)
            NotesScreenType.TRASH_NOTEBOOKS -> getString(R.string.notes_notebooks_trashed_title)
            NotesScreenType.NOTE -> getString(R.string.note)
            NotesScreenType.NOTES_FOR_NOTEBOOK -> if (id != null) {
                val notebook = noteDao.getNotebook(id)
                notebook.title
            } else { getString(R.string.notes_notebook_title) }
            else -> getString(R.string.notes)
        }
    }

    companion object {
    }
}
