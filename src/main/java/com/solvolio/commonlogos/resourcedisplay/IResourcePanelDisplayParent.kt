package com.solvolio.commonlogos.resourcedisplay

import android.app.Activity
import com.solvolio.commonlogos.ReadingPaneLocation
import com.solvolio.commonlogos.reading.ReadingPanelNavigationArguments
import com.solvolio.digitallibrary.ResourceTextRange

/**
 * Interface for parents of a [ResourcePanelDisplay].
 */
interface IResourcePanelDisplayParent {
    /**
     * Returns a value that indicates whether or not this panel display creates new resource history items when navigated.
     *
     * @return a value that indicates whether or not this panel display creates new resource history items when navigated.
     */
    fun createsResourceHistoryItems(): Boolean

    /**
     * Null when no activity is available.
     */
    fun getActivity(): Activity?

    fun closeSelectionPopup(): Boolean {
        return false
    }

    /**
     * May return null when no word lookup fragment is shown.
     */
    fun showWordLookupOverlay(
        result: String,
        textRange: ResourceTextRange,
        selectionRichText: String?
    ): IWordLookupFragment?

    fun handleResourceNavigationRequest(request: ResourcePanelNavigationRequest)
    fun onPanelLocationChanged(
        panelNavigationArguments: ReadingPanelNavigationArguments,
        location: ReadingPaneLocation
    )

    /**
     * False unless a popup host overrides it.
     */
    val isPopupDisplay: Boolean
        get() = false

    /**
     * Empty default, so parents that do not override it ignore the request.
     */
    fun showCommunityNotesSidePanel(request: CommunityNotesRequest) {}
    fun makePendingRequest(readingFeatureArguments: ReadingFeatureArguments) { }
}
