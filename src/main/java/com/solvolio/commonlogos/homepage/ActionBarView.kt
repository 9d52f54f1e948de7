/*
 * Supplies the reading action bar with the activity, the context and a resource when it is hosted
 * on the homepage rather than in a reading pane. The resource is opened from the preferred Bible
 * resource id when the object is built.
 */
package com.solvolio.commonlogos.homepage

import android.content.Context

import androidx.fragment.app.FragmentActivity

import com.solvolio.commonlogos.LogosServices
import com.solvolio.commonlogos.reading.actionbar.ActionBarPanelKind
import com.solvolio.commonlogos.reading.actionbar.IActionBarView
import com.solvolio.digitallibrary.IOpenResourceHelper
import com.solvolio.digitallibrary.KeyLinkManager
import com.solvolio.digitallibrary.Resource
import com.solvolio.utility.android.ApplicationUtility

class ActionBarView(val activity: FragmentActivity, val context: Context) : IActionBarView {
    override fun requireActivity(): FragmentActivity {
        return activity
    }

    override fun requireContext(): Context {
        return context
    }

    override fun closePopup(): Boolean {
        // Returns false, so there is never a popup here for the action bar to close.
        return false
    }

    companion object {
        /**
         * Held in the companion, so it is looked up once and shared by every instance.
         */
        private val keyLinkManager: KeyLinkManager =
            LogosServices.getKeyLinkManager(ApplicationUtility.getApplicationContext())

        private val openResourceHelper: IOpenResourceHelper = LogosServices.getOpenResourceHelper()
    }

    /**
     * Opened during construction, so each new ActionBarView opens the preferred Bible resource
     * again.
     */
    override val resource: Resource = openResourceHelper.openResource(keyLinkManager.preferredBibleResourceId)

    override val actionBarPanelKind: ActionBarPanelKind = ActionBarPanelKind.HOMEPAGE
    override val worksheetSectionId: String = ""
}
