/*
 * Builds and shows a centered popup of navigation choices for a link tapped in a worksheet
 * section, and routes the chosen request to the workspace manager under this popup's
 * worksheetSectionId. Each choice dismisses the popup, sets an OpenLocation on the request, then
 * routes it. A background key-link lookup stores its resolved resource in a companion field shared
 * by every instance, and routing swaps that resource into the request when it is set. The split
 * choice is handled by the companion's onSplitOptionClicked through a separate listener class.
 * Every dismissal calls cancelJobs on this coroutine scope.
 */
package com.solvolio.notes.view

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.PopupWindow
import android.widget.TextView
import com.solvolio.architecture.CoroutineScopeBase
import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.commonlogos.LogosServices
import com.solvolio.commonlogos.OpenLocation
import com.solvolio.commonlogos.resourcedisplay.ResourcePanelNavigationRequest
import com.solvolio.datatypes.IBibleReference
import com.solvolio.digitallibrary.KeyLinkRequest
import com.solvolio.digitallibrary.Resource
import com.solvolio.sharedresourcedisplay.R
import com.solvolio.utility.android.ApplicationUtility
import com.solvolio.utility.android.ContextUtility
import kotlinx.coroutines.launch

/**
 * Creates a pop-up for when hyperlinks are clicked, and sends the correct reference to the correct
 * location (area) of the panel for the reference to be displayed.
 */
class NoteLinkPopup (
    val worksheetSectionId: String
): CoroutineScopeBase()
{
    /**
     * Create the popup window with the reference.
     *
     * @param request the request object for opening worksheet entries
     * @param numberOfSections the number of worksheet sections in the worksheet
     * @param sectionNumber the worksheet section number being interacted with
     * @param context the current context
     */
    fun createNavigationPopupOptions(
        request: ResourcePanelNavigationRequest,
        numberOfSections: Int,
        sectionNumber: Int,
        context: Context
    ) {
        val reference = request.reference
        var resource = request.resource
        // A link resource stored by an earlier popup does not apply to this request.
        linkResource = null
        // With no resource on the request, the preferred Bible resource is opened into the local
        // variable only, for the Bible check below; request.resource itself is left unchanged.
        if (resource == null) {
            val preferredBibleResourceId = LogosServices.getKeyLinkManager(ApplicationUtility.getApplicationContext())
                .preferredBibleResourceId
            resource = LogosServices.getOpenResourceHelper()
                .openResource(preferredBibleResourceId)
        }
        val popupWindow = PopupWindow(context)
        popupWindow.setBackgroundDrawable(null)
        popupWindow.isOutsideTouchable = true
        popupWindow.isFocusable = true
        // Touches outside the popup dismiss it; returning false lets the popup handle every event
        // as usual.
        popupWindow.setTouchInterceptor { _, event ->
            if (event.action == MotionEvent.ACTION_OUTSIDE) {
                popupWindow.dismiss()
            }
            false
        }
        // Both option taps and outside touches end up here, so each closed popup calls cancelJobs.
        popupWindow.setOnDismissListener { this.cancelJobs() }
        val activity = ContextUtility.getActivity(context)
        val inflater = activity.layoutInflater
        val view = inflater.inflate(R.layout.navigation_options_popup, null)
        val titleView: TextView = view.findViewById<View>(R.id.navigation_title) as TextView
        // The title uses the reference rendered for the current locale, or the request's headword
        // when there is no reference.
        if (reference != null) {
            titleView.text = reference.renderCurrentLocalePlainText()
        } else {
            titleView.text = request.headword
        }

        val replaceTabView: TextView = view.findViewById<View>(R.id.navigation_option_replace_tab) as TextView
        // Replace and new-tab differ only in the OpenLocation they set before routing.
        replaceTabView.setOnClickListener {
            if (activity == null) return@setOnClickListener
            popupWindow.dismiss()
            request.openLocation = OpenLocation.REPLACE_CURRENT
            onPopupLinkNavigationOptionClicked(request)
        }
        val openInNewTabView: TextView = view.findViewById<View>(R.id.navigation_option_new_tab) as TextView
        openInNewTabView.setOnClickListener {
            if (activity == null) return@setOnClickListener
            popupWindow.dismiss()
            request.openLocation = OpenLocation.NEW_TAB
            onPopupLinkNavigationOptionClicked(request)
        }

        val splitTabView: TextView = view.findViewById<View>(R.id.navigation_option_split_tab) as TextView
        // The listener holds the section count, section number and this popup, so the shared
        // onSplitOptionClicked can route through this instance.
        splitTabView.setOnClickListener(NoteLinkPopupClickListener(activity, popupWindow, numberOfSections, request, this, sectionNumber))
        val selectTextView: TextView = view.findViewById<View>(R.id.navigation_option_select_text) as TextView
        // The select-text option is always hidden in this popup.
        selectTextView.visibility = View.GONE

        if (reference != null) {
            var linkedResource: Resource? = null
            // The opened resource is passed as the link target only for a Bible reference in a
            // Bible resource; otherwise null is passed.
            if (reference is IBibleReference && resource.isBible) {
                linkedResource = resource
            }
            // The lookup runs on this popup's scope with defaultErrorHandler, so the popup is
            // shown without waiting for it.
            launch(defaultErrorHandler) {
                val response = LogosServices.getKeyLinkManager(ApplicationUtility.getApplicationContext())
                    .keyLink(KeyLinkRequest(reference, linkedResource, true, true))
                val linkResource = response.textRange.resource
                // The result goes into the companion object; each new popup clears it first. An
                // option tapped before the lookup finishes routes with the request's own resource.
                NoteLinkPopup.linkResource = linkResource
            }
        }

        // The split label names the other section. For section 0, portrait gives the bottom string
        // and landscape the right one. For section 1, portrait gives top and landscape gives left.
        // Any other section number keeps the layout's default label.
        if (numberOfSections>1) {
            val resources = activity.resources
            val isPortrait = resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
            var splitTabString: String? = null;
            if (sectionNumber==0) {
                if (isPortrait) {
                    splitTabString = resources.getString(R.string.navigate_split_section_bottom)
                } else {
                    splitTabString = resources.getString(R.string.navigate_split_section_right)
                }
            } else if (sectionNumber==1) {
                if (isPortrait) {
                    splitTabString = resources.getString(R.string.navigate_split_section_top)
                } else {
                    splitTabString = resources.getString(R.string.navigate_split_section_left)
                }
            }
            if (splitTabString!=null) {
                splitTabView.text = splitTabString
            }
        }

        // The content view is set before showing, and the popup is centered on the activity's
        // decor view.
        val rootView = activity.window.decorView
        popupWindow.contentView = view
        popupWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0)
    }

    /**
     * Sends the navigation request to the chosen location using the CommonLogos service
     * route().
     *
     * @param navigationRequest The request for navigation
     */
    private fun onPopupLinkNavigationOptionClicked(navigationRequest: ResourcePanelNavigationRequest) {
        // A non-null result from the last finished lookup overrides the request's resource. When
        // it is null, the request's own resource is kept.
        if (linkResource != null) {
            navigationRequest.resource = linkResource
        }
        // PREFER_CURRENT is only a fallback, because every option here sets openLocation before
        // calling.
        var openLocation = navigationRequest.openLocation
        if (openLocation == null) {
            openLocation = OpenLocation.PREFER_CURRENT
        }
        CommonLogosServices.getWorkspaceManager()
                .route(this.worksheetSectionId, navigationRequest, openLocation)
    }

    companion object {
        /**
         * Shared by all popups: written by the lookup coroutine, cleared when a popup is created
         * and read at routing time.
         */
        var linkResource: Resource? = null

        /**
         * The split option's click, run by NoteLinkPopupClickListener.
         */
        @JvmStatic
        fun onSplitOptionClicked(activity: Activity?, popupWindow: PopupWindow, numberOfSections: Int, request: ResourcePanelNavigationRequest, popup: NoteLinkPopup, sectionNumber: Int, view: View) {
            // With one section, the tap splits the worksheet. From section 0 it replaces section
            // two, and from section 1 it replaces section one. For example, with three sections
            // and sectionNumber 2 the popup is dismissed without routing.
            if (activity == null) return
            popupWindow.dismiss()
            if (numberOfSections==1) {
                request.openLocation = OpenLocation.SPLIT_WORKSHEET
                popup.onPopupLinkNavigationOptionClicked(request)
            } else if (sectionNumber == 0) {
                request.openLocation = OpenLocation.REPLACE_SECTION_TWO
                popup.onPopupLinkNavigationOptionClicked(request)
            } else if (sectionNumber == 1) {
                request.openLocation = OpenLocation.REPLACE_SECTION_ONE
                popup.onPopupLinkNavigationOptionClicked(request)
            }
        }
    }
}
