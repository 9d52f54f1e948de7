/*
 * Hosts the prayers screens in a child fragment container and sends every navigation request
 * through goToScreen. Requests come from a saved settings string (updateSettings), from buffered
 * feature arguments (makePendingRequest), or from the child screens through the controller
 * interface. goToScreen can first save the request as the worksheet section's settings, and then
 * swaps the child fragment through BackStackManager. A request made before the views are ready
 * waits in pendingRequest until onViewStateRestored. A back press goes to the section's back
 * history, and a long press opens the history screen.
 */
package com.solvolio.commonlogos.prayers.view

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.solvolio.architecture.BackStackManager
import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.commonlogos.LogosServices
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.ReadingPanelBackHistoryManager
import com.solvolio.commonlogos.app.IBackButtonListener
import com.solvolio.commonlogos.app.IUpdatableSettings
import com.solvolio.commonlogos.app.SectionBackNavigation
import com.solvolio.commonlogos.prayers.viewinterface.IPrayersControllerFragment
import com.solvolio.commonlogos.reading.ReadingPanelFragment
import com.solvolio.commonlogos.reading.ReadingPanelKind
import com.solvolio.navigation.PrayersAppCommand
import com.solvolio.navigation.ScreenNavigator
import com.solvolio.utility.ParametersDictionary
import com.solvolio.utility.android.ApplicationUtility
import com.solvolio.workspace.HistoryScreen

class PrayersMainFragment : ReadingPanelFragment(), IPrayersControllerFragment, IUpdatableSettings, IBackButtonListener {

    /**
     * Read from the fragment arguments in onCreate. Nothing else assigns it, so the section id
     * stays fixed for the fragment's life.
     */
    private lateinit var worksheetSectionId: String
    /**
     * Built in onCreateView because it needs childFragmentManager. goToScreen must not run before
     * this, or the lateinit access throws.
     */
    private lateinit var backStackManager: BackStackManager
    private lateinit var backHistoryManager: ReadingPanelBackHistoryManager
    private lateinit var sectionBackNavigation: SectionBackNavigation
    /**
     * Set to true in onViewStateRestored. Until then, processPendingRequest leaves any request
     * waiting.
     */
    private var viewsInteractive = false
    /**
     * Holds only the latest request. A second call to makePendingRequest before the views are
     * interactive replaces the first, so the first never runs.
     */
    private var pendingRequest: PrayersFeatureArguments? = null

    companion object {
        private const val TAG = "PrayersMainFragment"
        private const val WorksheetSectionId = "WorksheetSectionId"

        /**
         * Puts the section id into the arguments so that onCreate can read it back. Create the
         * fragment this way, because onCreate's !! throws when the argument is missing.
         */
        fun newInstance(worksheetSectionId: String): PrayersMainFragment {
            val fragment = PrayersMainFragment()
            val args = Bundle()
            args.putString(WorksheetSectionId, worksheetSectionId)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        worksheetSectionId = requireArguments().getString(WorksheetSectionId)!!
        // The back history manager is shared through LogosServices, and SectionBackNavigation uses
        // it to walk back through this section's history.
        backHistoryManager = LogosServices.getHistoryManager(ApplicationUtility.getApplicationContext()).getPanelBackHistoryManager()
        sectionBackNavigation = SectionBackNavigation(worksheetSectionId, backHistoryManager)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.prayers2_main, container, false)
        backStackManager = BackStackManager(childFragmentManager)
        return view
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        // Processing the request here means one made before the view existed runs as soon as
        // backStackManager is ready.
        viewsInteractive = true
        processPendingRequest()
    }

    fun makePendingRequest(request: PrayersFeatureArguments) {
        pendingRequest = request
        processPendingRequest()
    }

    /**
     * Does nothing until the views are interactive, and does nothing when no request is waiting.
     */
    private fun processPendingRequest() {
        if (!viewsInteractive) {
            return
        }
        val request = pendingRequest
        if (request != null) {
            Log.d(TAG, "Prayers processing pending request: $request")
            // Cleared before navigating so that each request runs at most once.
            pendingRequest = null
            // valueOf throws IllegalArgumentException when request.screen is not an enum constant
            // name. Passing false replays the request without writing it back to the settings.
            goToScreen(PrayersScreenType.valueOf(request.screen), request.id, request.parentId, request.navigatedFromId, false)
        }
    }

    /**
     * Rebuilds the screen from a settings string, such as one saved earlier by goToScreen. Passing
     * false avoids saving the same settings straight back.
     */
    override fun updateSettings(settings: String) {
        val dictionary = ParametersDictionary(settings)
        val command = PrayersAppCommand()
        command.load(dictionary)
        goToScreen(command.getScreenType(), command.id, command.parentId, command.navigatedFromId, false)
    }

    override fun goToScreen(prayersScreen: PrayersScreenType, id: String?, parentId: String?, navigatedFromId: String?, updateSettings: Boolean) {
        // When true, saves the screen and its ids as the section settings, in the form
        // updateSettings later loads.
        if (updateSettings) {
            val command = PrayersAppCommand(prayersScreen.name, id, parentId, navigatedFromId)
            CommonLogosServices.getWorkspaceManager().updateWorksheetSectionSettings(
                    worksheetSectionId,
                    command.save().toString())
        }
        // The lambda picks the fragment for the screen type, and falls back to ErrorFragment when
        // ids are missing. For example, PRAYER with a null parentId shows ErrorFragment, and
        // PRAYER_ERROR always lands in the else branch.
        backStackManager.replaceFragment(prayersScreen, id, R.id.prayers_fragment_container, { screenType ->
            when (screenType) {
                PrayersScreenType.PRAYER_LISTS -> PrayerListsFragment.newInstance()
                PrayersScreenType.PRAYER_LIST -> if (id != null) PrayerListFragment.newInstance(id) else ErrorFragment.newInstance()
                PrayersScreenType.PRAYER -> if (id != null && parentId != null && navigatedFromId != null)
                    PrayerFragment.newInstance(id, parentId, navigatedFromId) else ErrorFragment.newInstance()
                else -> ErrorFragment.newInstance()
            }
        })
    }

    override fun onBackPressed(): Boolean {
        // Whether the press is consumed depends only on whether the section's back history could
        // go back.
        return sectionBackNavigation.goBack()
    }

    /**
     * Always reports the long press as handled, even when no ScreenNavigator is found and nothing
     * happens.
     */
    override fun onBackLongPressed(): Boolean {
        val screenNavigator = ScreenNavigator.get(context)
        screenNavigator?.buildNavigation(HistoryScreen())?.go()
        return true
    }

    override fun getReadingPanelKind() = ReadingPanelKind.PRAYERS

    override fun getWorksheetSectionId() = worksheetSectionId
}
