/*
 * Wraps a reading plan summary as a homepage card whose tap and extra actions depend on the plan's
 * state. A tap shows the current reading while the plan is unfinished, and otherwise opens the
 * library's reading tab. getActions builds a list of labelled actions. The actions that change the
 * plan run as coroutines in this card's own scope with its default error handler.
 */
package com.solvolio.commonlogos.homepage.domain

import android.content.Context
import com.solvolio.architecture.CoroutineScopeBase
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.app.MainActivity
import com.solvolio.commonlogos.devotions.ReadingPlanSummary
import com.solvolio.commonlogos.readingplan.view.ReadingPlanScreenType
import com.solvolio.navigation.ReadingPlanAppCommand
import com.solvolio.navigation.ScreenNavigator
import com.solvolio.workspace.LibraryScreen
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

data class ReadingPlanHomepageCard(
    var readingPlanSummary: ReadingPlanSummary,
) : CoroutineScopeBase(), HomepageCard{

    /**
     * Id, title, template id and key are read once at construction, so they stay fixed even if
     * readingPlanSummary is reassigned.
     */
    val readingPlanId: String = readingPlanSummary.readingPlanId
    override val title: String = readingPlanSummary.title ?: ""
    override val subtitle: String = getString(R.string.reading_plan)
    override val description: String = ""
    val templateId: String? = readingPlanSummary.templateId
    override val kind: HomepageCardKind = HomepageCardKind.READING_PLAN
    override val key = HomepageCardKey(kind, readingPlanId)

    override fun getActions(context: Context): List<HomepageAction> {
        val newActions = mutableListOf<HomepageAction>()
        // Example: a plan that is not completed, not up to date and overdue yields Done, Adjust
        // and Open document, in that order. A completed plan that is not overdue yields only Open
        // document.
        if (!readingPlanSummary.isPlanCompleted && !readingPlanSummary.isPlanUpToDate) {
            newActions.add(HomepageAction(getString(R.string.done)) { markDone() })
        }
        if (readingPlanSummary.isPlanOverdue) {
            newActions.add(HomepageAction(getString(R.string.devotion_item_adjust)) { adjustFromToday() })
        }
        newActions.add(HomepageAction(getString(R.string.homepage_reading_plan_open_document)) { openDocument(context) })
        return newActions.toList()
    }

    private fun adjustFromToday() = launch(defaultErrorHandler) {
        readingPlanSummary.adjustFromToday()
    }

    private fun markDone() = launch(defaultErrorHandler) {
        readingPlanSummary.markCurrentReading()
    }

    private fun openDocument(context: Context) = launch(defaultErrorHandler) {
        // Navigation and the app command run on the main dispatcher, inside the outer coroutine.
        launch(Dispatchers.Main) {
            ScreenNavigator.get(context)?.goBack()
            ReadingPlanAppCommand(ReadingPlanScreenType.READING_PLAN_DOCUMENT.name, readingPlanId, title).execute()
        }
    }

    override fun action(context: Context) {
        if (!readingPlanSummary.isPlanCompleted)
            launchReading(context)
        else
            openPlansTab(context)
    }

    private fun launchReading(context: Context) {
        ScreenNavigator.get(context)?.goBack()
        readingPlanSummary.displayCurrentReading()
    }

    /**
     * Does nothing, not even going back, unless the context is a MainActivity.
     */
    private fun openPlansTab(context: Context) {
        (context as? MainActivity)?.let { activity ->
            ScreenNavigator.get(context)?.goBack()
            activity.openLibrary(LibraryScreen.Tab.READING)
        }
    }

    companion object
}
