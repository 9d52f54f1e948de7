/*
 * Shared base for the prayers presenters, providing a coroutine scope, a common error handler and
 * two helpers. Coroutines launched with errorHandler log any uncaught exception and call showError
 * on errorDisplayingView. notifyChanged broadcasts a change through PrayerChanges on the main
 * dispatcher. updateHistory keeps the reading panel's back history, and for list screens the main
 * history, in step with the screen just shown.
 */
package com.solvolio.commonlogos.prayers.presenter

import android.util.Log
import com.solvolio.architecture.CoroutineScopeBase
import com.solvolio.commonlogos.HistoryManager
import com.solvolio.commonlogos.NavigationSource
import com.solvolio.commonlogos.ReadingPanelBackHistoryManager
import com.solvolio.commonlogos.prayers.model.PrayerChanges
import com.solvolio.commonlogos.prayers.model.PrayersPanelHistoryItem
import com.solvolio.commonlogos.prayers.view.PrayersFeatureArguments
import com.solvolio.commonlogos.prayers.view.PrayersScreenType
import com.solvolio.commonlogos.prayers.viewinterface.IErrorDisplayer
import com.solvolio.commonlogos.reading.ReadingPanelHistoryItem
import com.solvolio.workspace.model.WorkspaceManager

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

open class PresenterBase(
    val errorDisplayingView: IErrorDisplayer,
    val historyManager: HistoryManager
) : CoroutineScopeBase() {
    /**
     * Subclasses must pass this to launch for their errors to reach the user. The log tag uses the
     * concrete subclass name.
     */
    protected val errorHandler: CoroutineExceptionHandler = object : CoroutineExceptionHandler,
        AbstractCoroutineContextElement(CoroutineExceptionHandler) {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            Log.e(this@PresenterBase.javaClass.simpleName, "Error in Prayers presenter ${exception.message}", exception)
            errorDisplayingView.showError()
        }
    }

    private var backHistoryManager: ReadingPanelBackHistoryManager = historyManager.panelBackHistoryManager

    /**
     * The broadcast runs on the main dispatcher, so observers are notified on the UI thread. A
     * null prayerId means the whole list changed.
     */
    protected fun notifyChanged(prayerListId: String, prayerId: String? = null) {
        launch(Dispatchers.Main) {
            PrayerChanges.notify(prayerListId, prayerId)
        }
    }

    protected fun updateHistory(
        title: String,
        worksheetSectionId: String,
        prayersScreen: PrayersScreenType,
        id: String? = null,
        parentId: String? = null,
        navigatedFromPrayerListId: String? = null
    ) {
        // Nothing is recorded until back history has loaded and the given worksheet section is
        // visible.
        if (!backHistoryManager.hasLoadedBackHistory() ||
            !WorkspaceManager.isWorksheetSectionShown(worksheetSectionId)
        ) {
            return
        }

        val panelArguments = PrayersFeatureArguments(prayersScreen.screenName, id, parentId, navigatedFromPrayerListId)
        // Looks back at most BACK_HISTORY_SEARCH_DEPTH items. A screen visited further back counts
        // as new and gets a fresh entry.
        val backHistoryItems: List<ReadingPanelHistoryItem> = backHistoryManager.getLastHistoryItems(BACK_HISTORY_SEARCH_DEPTH)
        val existingBackHistoryItem = backHistoryItems.getOrNull(0)
        // Also true when history is empty, because null never equals a section id.
        val changingPanels = worksheetSectionId != existingBackHistoryItem?.worksheetSectionId
        // Matches on panel arguments compared with ==, so the same screen with other ids counts as
        // a different entry.
        val prayerLastInBackHistory = backHistoryItems.find { panelArguments == it.readingFeatureArguments.panelArguments }
        val forwardNavigation = prayerLastInBackHistory == null
        // Example: with items [A, B, C] in the same section, revisiting C removes C and submits it
        // anew. Revisiting A, which is already at index 0, leaves history unchanged.
        val moveInBackHistory = !changingPanels && prayerLastInBackHistory != null && prayerLastInBackHistory != backHistoryItems[0]

        if (moveInBackHistory) {
            backHistoryManager.removeBackHistoryItem(prayerLastInBackHistory!!)
        }

        // Reached when the screen was found but is already at index 0, or when the match is in a
        // different section. Both add nothing.
        if (!forwardNavigation && !moveInBackHistory) {
            return
        }

        val historyItem = PrayersPanelHistoryItem(
            title,
            worksheetSectionId,
            backHistoryManager.nextNavigationId,
            NavigationSource.OTHER,
            panelArguments
        )
        backHistoryManager.submitBackHistoryItem(historyItem)

        // List screens are also submitted to the main history.
        if (prayersScreen in setOf(PrayersScreenType.PRAYER_LISTS, PrayersScreenType.PRAYER_LIST)) {
            historyManager.submitHistoryItemAsync(historyItem)
        }
    }

    companion object {
        private const val BACK_HISTORY_SEARCH_DEPTH = 30
    }
}
