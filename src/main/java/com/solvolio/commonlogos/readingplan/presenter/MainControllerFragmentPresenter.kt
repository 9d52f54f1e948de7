/*
 * Opens one reading of a reading plan session, or falls back to the error screen. A readingIndex
 * of -1 asks NextReadingCalculator for the next reading in that session. If no index comes back,
 * the error screen is shown. The progress bar is shown before the coroutine starts and hidden
 * after either outcome.
 */
package com.solvolio.commonlogos.readingplan.presenter

import com.solvolio.architecture.CoroutineScopeBase
import com.solvolio.commonlogos.readingplan.view.ReadingPlanScreenType
import com.solvolio.commonlogos.readingplan.viewinterface.IMainControllerFragment
import kotlinx.coroutines.launch

class MainControllerFragmentPresenter(val view: IMainControllerFragment) : CoroutineScopeBase() {
    fun showReadingPlanResourceFragment(readingPlanId: String, sessionIndex: Int, readingIndex: Int, disableAnim: Boolean) {
            view.progressBarVisible(true)
            launch(defaultErrorHandler) {
                // For example, readingIndex 2 is used as is, while -1 is replaced by the
                // calculated index, which may be null.
                val index = if(readingIndex == -1) NextReadingCalculator.calculateNextReadingIndex(readingPlanId, sessionIndex)
                        else readingIndex
                if (index != null)
                    view.showReadingPlanResourceFragment(readingPlanId, sessionIndex, index, disableAnim)
                else
                    view.goToScreen(ReadingPlanScreenType.ERROR, readingPlanId, null, false, disableAnim, sessionIndex)
                view.progressBarVisible(false)
            }
    }
}
