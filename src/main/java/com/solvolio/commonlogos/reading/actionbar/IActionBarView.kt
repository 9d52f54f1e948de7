package com.solvolio.commonlogos.reading.actionbar

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.solvolio.digitallibrary.Resource

/**
 * Action bar interface that provides contextual data and popups
 */
interface IActionBarView {

    /**
     * If a popup is open, close it and return true.
     * @return true if a popup was open. false otherwise.
     */
    public fun closePopup(): Boolean

    /**
     * Expected to throw rather than return null when the view is not attached, matching the
     * Fragment convention of the same name.
     */
    public fun requireActivity(): FragmentActivity

    public fun requireContext(): Context

    /**
     * The worksheet that is active in the panel this action bar is attached to.
     */
    public val worksheetSectionId: String

    /**
     * The resource that is active in the panel this action bar is attached to.
     */
    public val resource: Resource

    /**
     * The kind of panel this action bar is attached to.
     */
    public val actionBarPanelKind: ActionBarPanelKind
}
