/*
 * Fragment result callback, shaped as a (requestKey, Bundle) function, for the new-plan screen's
 * result. The requestKey is ignored, and the Bundle is decoded by
 * NewReadingPlanFragment.getResult.
 */
package com.solvolio.commonlogos.readingplan.view.plan

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.solvolio.commonlogos.readingplan.view.ReadingPlanScreenType
import com.solvolio.commonlogos.readingplan.view.newplan.NewReadingPlanFragment
import com.solvolio.commonlogos.readingplan.viewinterface.IMainControllerFragment

/**
 * Receives the plan started from the session-complete screen and opens its overview in the same
 * reading plan panel.
 */
class SessionCompleteResultListener(private val fragment: Fragment) : (String, Bundle) -> Unit {
    override fun invoke(requestKey: String, result: Bundle) {
        // A Bundle without a plan ends here silently, and so does a parent that is not an
        // IMainControllerFragment. The screen switch goes through the parent fragment, so the
        // wrapped fragment must be nested in the main controller.
        val newPlan = NewReadingPlanFragment.getResult(result) ?: return
        (fragment.parentFragment as? IMainControllerFragment)?.goToScreen(
            ReadingPlanScreenType.READING_PLAN_DOCUMENT,
            newPlan.readingPlanId,
            newPlan.readingPlanTitle,
            updateWorksheetSettings = true
        )
    }
}
