/*
 * Hosts the reading-plan screens of one worksheet section by swapping child fragments inside a
 * single container. makePendingRequest, updateSettings and outside callers all end in goToScreen,
 * which can save the worksheet settings, checks the plan id, picks a child fragment and records
 * history. A request that arrives before view state is restored is held in pendingRequest and
 * replayed in onViewStateRestored. The slide direction comes from comparing the enum ordinals of
 * the last and the new screen type. Back presses go through SectionBackNavigation, which shares
 * the history helper's back history.
 */
package com.solvolio.commonlogos.readingplan.view

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar

import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.commonlogos.PaneLinkOptions
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.ReadingPaneLocation
import com.solvolio.commonlogos.app.IBackButtonListener
import com.solvolio.commonlogos.app.IUpdatableSettings
import com.solvolio.commonlogos.app.SectionBackNavigation
import com.solvolio.commonlogos.reading.ReadingPanelFragment
import com.solvolio.commonlogos.reading.ReadingPanelKind
import com.solvolio.commonlogos.reading.ReadingPanelNavigationArguments
import com.solvolio.commonlogos.readingplan.presenter.MainControllerFragmentPresenter
import com.solvolio.commonlogos.readingplan.presenter.ReadingPlanHistoryHelper
import com.solvolio.commonlogos.readingplan.view.ReadingPlanScreenType.*
import com.solvolio.commonlogos.readingplan.view.plan.CompletedSessionsFragment
import com.solvolio.commonlogos.readingplan.view.plan.ReadingPlanFragment
import com.solvolio.commonlogos.readingplan.view.plan.ReadingPlanResourceFragment
import com.solvolio.commonlogos.readingplan.view.plan.SessionCompleteFragment
import com.solvolio.commonlogos.readingplan.viewinterface.IMainControllerFragment
import com.solvolio.commonlogos.resourcedisplay.IResourcePanelDisplayParent
import com.solvolio.commonlogos.resourcedisplay.IWordLookupFragment
import com.solvolio.commonlogos.resourcedisplay.ResourcePanelNavigationRequest
import com.solvolio.commonlogos.wordlookup.view.WordLookupFragment
import com.solvolio.datatypes.DataTypeUtility
import com.solvolio.digitallibrary.ResourceTextRange
import com.solvolio.navigation.ReadingPlanAppCommand
import com.solvolio.navigation.ScreenNavigator
import com.solvolio.utility.ParametersDictionary
import com.solvolio.utility.android.WindowUtility
import com.solvolio.workspace.HistoryScreen
import com.solvolio.workspace.WorkspaceControlService
import com.solvolio.workspace.WorkspaceEditorScreen
import com.solvolio.workspace.model.WorkspaceManager

class ReadingPlanMainFragment : ReadingPanelFragment(), IMainControllerFragment, IResourcePanelDisplayParent,
    IUpdatableSettings, IBackButtonListener {
    private lateinit var historyHelper: ReadingPlanHistoryHelper
    private lateinit var progressBar: ProgressBar
    /**
     * Holds at most one request; a second call to makePendingRequest before processing overwrites
     * the first.
     */
    private var pendingRequest: ReadingPlanFeatureArguments? = null
    /**
     * Set true in onViewStateRestored and never reset here; it gates both pending-request replay
     * and word lookup dialogs.
     */
    private var viewsInteractive = false
    private lateinit var sectionBackNavigation: SectionBackNavigation
    /**
     * Screen type of the last fragment handed to showFragment, compared with the next one to
     * choose the slide direction.
     */
    private var lastScreenType = READING_PLAN_DOCUMENT

    private lateinit var worksheetSectionId: String

    /**
     * Built with this fragment as its view; its jobs are cancelled in onDestroy.
     */
    private val presenter = MainControllerFragmentPresenter(this)

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The id is required: a fragment built by newInstance with a null id makes the !! throw
        // here on attach.
        worksheetSectionId = requireArguments().getString(WORKSHEET_SECTION_ID_KEY)!!
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val mainView = inflater.inflate(R.layout.reading_plan_main, container, false)
        val fragmentContainer = mainView.findViewById<View>(R.id.fragment_container) as FrameLayout
        // Taps on the empty container are forwarded to the workspace control service as a single
        // tap; nothing is sent if no service is found.
        fragmentContainer.setOnClickListener {
            WorkspaceControlService.get(fragmentContainer.context)?.sendSingleTap()
        }
        progressBar = mainView.findViewById(R.id.loading_progress)
        fragmentContainer.setOnClickListener {
            WorkspaceControlService.get(fragmentContainer.context)?.sendSingleTap()
        }

        // Built on each view creation from the id read in onAttach, so onAttach must already have
        // run.
        historyHelper = ReadingPlanHistoryHelper(worksheetSectionId)
        sectionBackNavigation = SectionBackNavigation(worksheetSectionId, historyHelper.backHistoryManager)

        return mainView
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        // Requests that came in earlier waited in pendingRequest and are replayed here.
        viewsInteractive = true
        processPendingRequest()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.cancelJobs()
    }

    fun makePendingRequest(request: ReadingPlanFeatureArguments) {
        pendingRequest = request
        processPendingRequest()
    }

    private fun processPendingRequest() {
        if (!viewsInteractive) return
        pendingRequest?.let {
            Log.d("PrayersMainFragment", "ReadingPlan processing pending request: $it")
            // Cleared before goToScreen so that a nested call into processPendingRequest cannot
            // replay the same request.
            pendingRequest = null
            // Passing false leaves the stored worksheet settings unchanged.
            goToScreen(
                screenType = it.screenType,
                readingPlanId = it.readingPlanId,
                readingPlanTitle = it.readingPlanTitle,
                updateWorksheetSettings = false,
                sessionIndex = it.sessionIndex,
                readingIndex = it.readingIndex
            )
        }
    }

    override fun updateSettings(settings: String) {
        // The settings string is parsed into a parameters dictionary, then into the same arguments
        // type that pending requests use.
        val command = ReadingPlanAppCommand(ParametersDictionary(settings))
        val argument = command.toReadingPlanFeatureArguments()
        goToScreen(argument.screenType, argument.readingPlanId, argument.readingPlanTitle, false,
            sessionIndex = argument.sessionIndex, readingIndex = argument.readingIndex)
    }

    override fun goToScreen(
        screenType: ReadingPlanScreenType,
        readingPlanId: String?, readingPlanTitle: String?,
        updateWorksheetSettings: Boolean,
        disableAnim: Boolean,
        sessionIndex: Int,
        readingIndex: Int
    ) {
        // Settings are saved before the id is checked, so a null or deleted plan id is still
        // written to the worksheet section.
        val command = ReadingPlanAppCommand(screenType.name, readingPlanId, readingPlanTitle, sessionIndex, readingIndex)
        if (updateWorksheetSettings) {
            val setting = command.save().toString()
            CommonLogosServices.getWorkspaceManager().updateWorksheetSectionSettings(worksheetSectionId, setting)
        }
        activity?.let {
            WindowUtility.hideSoftKeyboard(it, it.window)
        }

        // A null id shows the generic error and a deleted plan a specific message; both return
        // early, so no history entry is recorded.
        if (readingPlanId == null) {
            showErrorFragment(R.string.error)
            return
        }
        if (isDeleted(readingPlanId)) {
            showErrorFragment(R.string.reading_plan_invalid)
            return
        }

        when (screenType) {
            READING_PLAN_COMPLETED_SESSIONS -> showReadingPlanCompletedSessions(readingPlanId)
            READING_PLAN_DOCUMENT -> showReadingPlanDocumentFragment(readingPlanId)
            // The session-readings screen is handed to the presenter rather than shown directly.
            READING_PLAN_DOCUMENT_SESSION_READINGS -> presenter.showReadingPlanResourceFragment(readingPlanId, sessionIndex, readingIndex, disableAnim)
            // The !! throws if a session-complete request has no title.
            READING_PLAN_SESSION_COMPLETE -> showSessionCompleteFragment(readingPlanId, readingPlanTitle!!, sessionIndex)
            ERROR -> showErrorFragment(R.string.error)
        }
        if (screenType != READING_PLAN_DOCUMENT_SESSION_READINGS) {
            /*
            * Don't update history while in the READING_PLAN_DOCUMENT_SESSION_READINGS screen type.
            * */
            historyHelper.updateHistory(command.toReadingPlanFeatureArguments())
        }
    }

    override fun getWorksheetSectionId() = worksheetSectionId

    /**
     * Returns whatever SectionBackNavigation.goBack reports.
     */
    override fun onBackPressed() = sectionBackNavigation.goBack()

    override fun onBackLongPressed(): Boolean {
        // Opens the history screen and always reports the long press as handled; the !! throws if
        // no navigator is found for the context.
        ScreenNavigator.get(context)!!
            .buildNavigation(HistoryScreen())
            .go()
        return true
    }

    /**
     * Replaces the current child with the resource reader for the given session and reading, with
     * the slide animation skipped when disableAnim is true.
     */
    override fun showReadingPlanResourceFragment(readingPlanId: String, sessionIndex: Int, readingIndex: Int, disableAnim: Boolean) {
        showFragment(ReadingPlanResourceFragment.newInstance(readingPlanId, sessionIndex, readingIndex),
            READING_PLAN_DOCUMENT_SESSION_READINGS, disableAnim)
    }

    private fun showReadingPlanDocumentFragment(readingPlanId: String) {
        showFragment(ReadingPlanFragment.newInstance(readingPlanId), READING_PLAN_DOCUMENT)
    }

    private fun showReadingPlanCompletedSessions(readingPlanId: String) {
        showFragment(CompletedSessionsFragment.newInstance(readingPlanId), READING_PLAN_COMPLETED_SESSIONS)
    }

    private fun showSessionCompleteFragment(readingPlanId: String, readingPlanTitle: String, sessionIndex: Int) {
        showFragment(
            SessionCompleteFragment.newInstance(readingPlanId, readingPlanTitle, sessionIndex),
            READING_PLAN_SESSION_COMPLETE, true)
    }

    private fun showErrorFragment(errorMsgId: Int) {
        showFragment(ErrorFragment.newInstance(getString(errorMsgId)), ERROR)
    }

    /**
     * Replaces the child in the container; a disabled animation passes 0 for both resources, and
     * lastScreenType is updated as soon as the transaction is committed.
     */
    private fun showFragment(newFragment: BaseFragment, screenType: ReadingPlanScreenType, disableAnim: Boolean = false) {
        val (enter, exit) = getAnimations(screenType)
        childFragmentManager.beginTransaction()
                .setCustomAnimations(if (disableAnim) 0 else enter, if (disableAnim) 0 else exit)
                .replace(R.id.fragment_container, newFragment)
                .commit()
        lastScreenType = screenType
    }

    /**
     * Example: from READING_PLAN_DOCUMENT (ordinal 0) to READING_PLAN_SESSION_COMPLETE (3) the
     * ordinal rises, so the new screen slides in from the right; going back the other way slides
     * from the left; the same type gets no animation.
     */
    private fun getAnimations(newScreenType: ReadingPlanScreenType) =
            if (lastScreenType.ordinal < newScreenType.ordinal) Pair(R.anim.slide_in_right, R.anim.slide_out_left)
            else if (lastScreenType.ordinal > newScreenType.ordinal) Pair(R.anim.slide_in_left, R.anim.slide_out_right)
            else Pair(0, 0)

    override fun progressBarVisible(visible: Boolean) {
        // Posts to the UI thread so the bar can be toggled from any thread; if the fragment has no
        // activity, the change is dropped.
        activity?.runOnUiThread { progressBar.visibility = if (visible) View.VISIBLE else View.GONE }
    }

    /**
     * Returns true if the reading plan no longer exists.
     */
    private fun isDeleted(readingPlanId: String) =
        CommonLogosServices.getReadingPlanManager().getReadingPlan(readingPlanId) == null

    /**
     * This panel reports that it makes no resource history items; screen history is kept through
     * historyHelper.
     */
    override fun createsResourceHistoryItems(): Boolean {
        return false
    }

    override fun getReadingPanelKind(): ReadingPanelKind {
        return ReadingPanelKind.READING_PLAN_DOCUMENT
    }

    fun navigateToWorkspaceEditor() {
        // The editor screen is opened without a history entry; if no navigator is found, nothing
        // opens but the removal below is still scheduled.
        val navigator = ScreenNavigator.get(context)
        navigator?.buildNavigation(WorkspaceEditorScreen())?.excludeFromHistory()?.go()

        /*
        * Remove this worksheet section after a short delay.
        * */
        Handler(Looper.getMainLooper()).postDelayed({
            // After 485 ms on the main thread the section is looked up again by id, so one that is
            // already gone is skipped.
            WorkspaceManager.getWorksheetSectionForId(worksheetSectionId)?.let {
                WorkspaceManager.removeWorksheetSection(it)
            }
        }, 485L)
    }

    override fun handleResourceNavigationRequest(request: ResourcePanelNavigationRequest) {
        // The request is routed through the workspace manager, with this section's id and the
        // request's own open location.
        CommonLogosServices.getWorkspaceManager().route(worksheetSectionId, request, request.openLocation)
    }

    override fun onPanelLocationChanged(panelNavigationArguments: ReadingPanelNavigationArguments,
                                        location: ReadingPaneLocation) {
        // The link set is updated only when the panel links on navigation and a saved reference
        // exists; a reference that fails to load is ignored.
        if (location.savedReference != null && panelNavigationArguments.paneLinkOptions == PaneLinkOptions.LINK_ON_NAVIGATED) {
            val reference = DataTypeUtility.getDataTypeManagerInstance().tryLoadReference(location.savedReference)
            if (reference != null) {
                CommonLogosServices.getWorkspaceManager().updateLinkSet(worksheetSectionId, reference)
            }
        }
    }

    override fun showWordLookupOverlay(result: String, textRange: ResourceTextRange, selectionRichText: String?): IWordLookupFragment? {
        // Before view state restoration no dialog is shown and null is returned.
        if (viewsInteractive) {
            val dialog = WordLookupFragment.newInstance(
                result,
                textRange.resource.resourceId,
                textRange.saveToString(),
                selectionRichText
            )
            dialog.show(childFragmentManager, "WordLookupFragment")
            return dialog
        }
        return null
    }

    companion object {
        private const val WORKSHEET_SECTION_ID_KEY = "WorksheetSectionId"

        /**
         * The id goes into the arguments bundle so that it survives recreation; a null id makes
         * onAttach throw.
         */
        fun newInstance(worksheetSectionId: String?): ReadingPlanMainFragment {
            val fragment = ReadingPlanMainFragment()
            fragment.arguments = Bundle().apply {
                putString(WORKSHEET_SECTION_ID_KEY, worksheetSectionId)
            }
            return fragment
        }
    }
}
