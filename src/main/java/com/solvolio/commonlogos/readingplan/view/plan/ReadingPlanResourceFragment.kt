/*
 * Shows one reading from a reading-plan session inside a nested resource display fragment, with
 * Previous/Next buttons to step through the session's readings and a toolbar of reading actions.
 * onCreateView reads the arguments and looks up the session. sessionInfo stays uninitialized when
 * no sessions come back, and the view, toolbar and button paths check isInitialized before using
 * it. onViewCreated creates the child display fragment and asks the presenter for the current
 * reading. makePendingRequest and onRequestReady forward requests to that child only once it
 * exists. After each navigation, onResourceNavigated rebuilds the menu and attaches the inline
 * listener that drives the progress text.
 */
package com.solvolio.commonlogos.readingplan.view.plan

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.ConstraintSet.PARENT_ID
import androidx.constraintlayout.widget.ConstraintSet.RIGHT
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat

import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.commonlogos.HeaderFooterOptions
import com.solvolio.commonlogos.ISharedProductConfiguration
import com.solvolio.commonlogos.LogosServices
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.ReadingPanelBackHistoryManager
import com.solvolio.commonlogos.SettingsActivity
import com.solvolio.commonlogos.TrackerUtility
import com.solvolio.commonlogos.app.getDimension
import com.solvolio.commonlogos.databinding.ReadingPlanResourcePanelBinding
import com.solvolio.commonlogos.readingplan.presenter.ReadingPlanHistoryHelper
import com.solvolio.commonlogos.readingplan.presenter.ReadingPlanResourcePresenter
import com.solvolio.commonlogos.readingplan.view.BaseFragment
import com.solvolio.commonlogos.readingplan.view.ReadingPlanScreenType
import com.solvolio.commonlogos.readingplan.viewinterface.IMainControllerFragment
import com.solvolio.commonlogos.readingplan.viewinterface.IReadingPlanResourceView
import com.solvolio.commonlogos.resourcedisplay.IReadingPanelDisplayFragmentParent
import com.solvolio.commonlogos.resourcedisplay.IResourcePanelDisplayParent
import com.solvolio.commonlogos.resourcedisplay.NavigateResourcePanelArguments
import com.solvolio.commonlogos.resourcedisplay.ReadingFeatureArguments
import com.solvolio.commonlogos.resourcedisplay.ResourcePanelArguments
import com.solvolio.commonlogos.resourcedisplay.ResourcePanelDisplay
import com.solvolio.commonlogos.resourcedisplay.ResourcePanelDisplayFragment
import com.solvolio.commonlogos.resourcedisplay.ResourcePanelDisplayInlineListener
import com.solvolio.commonlogos.resourcedisplay.ResourcePanelUtility
import com.solvolio.commonlogos.resourceinfo.view.ResourceInfoFragment
import com.solvolio.digitallibrary.ReadingPlanVisualFilter
import com.solvolio.documents.contracts.readingplan.ReadingInfo
import com.solvolio.documents.contracts.readingplan.SessionInfo
import com.solvolio.utility.ParametersDictionary
import com.solvolio.utility.android.ContextUtility
import com.solvolio.workspace.WorkspaceControlService

/**
 * Displays a Reading Plan resource.
 */
class ReadingPlanResourceFragment : BaseFragment(), IReadingPanelDisplayFragmentParent,
    IReadingPlanResourceView {

    /**
     * The presenter receives this fragment as its view, and its jobs are cancelled in onDestroy.
     */
    private val presenter = ReadingPlanResourcePresenter(this)
    private var _binding: ReadingPlanResourcePanelBinding? = null
    /**
     * Valid only after onCreateView has inflated the layout; reading it earlier throws a
     * NullPointerException.
     */
    private val binding get() = _binding!!
    /**
     * Delegates to the child fragment, so it throws if read before onViewCreated assigns
     * resourcePanelDisplayFragment, and it is null while the child has no display.
     */
    private val panelDisplay: ResourcePanelDisplay? get() = resourcePanelDisplayFragment.panelDisplay
    /**
     * Computed on every access from readingsIndex, so changing the index changes what the title,
     * requests and openResource use; it needs sessionInfo initialized and an index within
     * readings.
     */
    private val readingInfo: ReadingInfo get() = sessionInfo.readings[readingsIndex]

    private lateinit var buttonLayout: ConstraintLayout
    private lateinit var nextButton: TextView
    private lateinit var prevButton: TextView
    private lateinit var resourcePanelDisplayFragment: ResourcePanelDisplayFragment
    /**
     * Left uninitialized when the reading plan manager returns no sessions for the id.
     */
    private lateinit var sessionInfo: SessionInfo
    private var sessionIndex = 0
    /**
     * Index into sessionInfo.readings; Next only increments below size - 1 and Previous only
     * decrements above 0, so it stays in range.
     */
    private var readingsIndex = 0
    private var headerFooterOptions: HeaderFooterOptions? = null
    private lateinit var toolbar: Toolbar
    private val TAG = "RPResourceFragment"
    private lateinit var readingPlanId: String
    private lateinit var readingPlanTitle: String
    private lateinit var readStatus: TextView
    /**
     * The percent and minutes shown in readStatus are set by inlineListener and reset to 0 by
     * clearReadStatusData whenever the reading changes.
     */
    private var readingStatusPercent = 0
    private var readingStatusTime = 0
    private var showReadStatus = false
    private lateinit var historyHelper: ReadingPlanHistoryHelper

    /**
     * Both sets are cloned from the layout as inflated; only the two-button set is changed
     * afterwards, to show the previous button and pin read_status to the parent's right edge.
     */
    private val oneButtonConstraintSet: ConstraintSet = ConstraintSet()
    private val twoButtonConstraintSet: ConstraintSet = ConstraintSet()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        _binding = ReadingPlanResourcePanelBinding.inflate(inflater, container, false)
        // Must run before updateButtons, which reads sessionInfo; it throws if ReadingPlanId,
        // SessionIndex or ReadingsIndex is missing.
        initializeSessionInfo()
        toolbar = binding.readingPlanToolbar.toolbar
        readStatus = binding.readStatus
        buttonLayout = binding.resourceButtonLayout

        prevButton = binding.resourceButtonPrevious
        prevButton.setOnClickListener(previousButtonOnClickListener)

        nextButton = binding.resourceButtonNext
        nextButton.setOnClickListener(nextButtonOnClickListener)

        // Cloning here captures the inflated state before any applyTo call, so the one-button set
        // stays the layout's baseline.
        oneButtonConstraintSet.clone(buttonLayout)
        twoButtonConstraintSet.clone(buttonLayout)
        twoButtonConstraintSet.setVisibility(
            R.id.resource_button_previous,
            View.VISIBLE
        )
        twoButtonConstraintSet.connect(R.id.read_status, RIGHT, PARENT_ID, RIGHT)

        // Sets the initial button arrangement and Next/Finish label for the starting
        // readingsIndex.
        updateButtons()
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Created here, so updateHistory called before onViewCreated would throw on the
        // uninitialized lateinit.
        historyHelper = ReadingPlanHistoryHelper(worksheetSectionId)
        // Without a session no child fragment is created and the invalid-plan text is shown
        // instead.
        if (::sessionInfo.isInitialized) {
            TrackerUtility.sendEvent("Reading Focus", "Viewed Reading Focus")

            resourcePanelDisplayFragment =
                ResourcePanelDisplayFragment.newInstance(worksheetSectionId, listOf(ReadingPlanVisualFilter::class.qualifiedName))
            // Issued before the transaction is committed; the field is already assigned, so the
            // view-side forwarding methods can reach the child from now on.
            presenter.makePendingRequest(readingInfo)
            // commitAllowingStateLoss lets the commit go through even after the activity has saved
            // its state.
            childFragmentManager.beginTransaction()
                .replace(R.id.resource_fragment_container, resourcePanelDisplayFragment)
                .commitAllowingStateLoss()
        } else {
            binding.invalidText.visibility = View.VISIBLE
        }

        val appBarLayout = binding.readingPlanToolbar.appBarLayout
        // Each call may return null, in which case that control is not attached.
        WorkspaceControlService.get(requireContext())?.attachTopControl(appBarLayout)
        WorkspaceControlService.get(requireContext())?.attachBottomControl(buttonLayout)
        initializeToolbar()
    }

    // Keep the buttons above the workspace bottom control
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // If the layout params are not MarginLayoutParams, the margin is left unchanged.
        val param = buttonLayout.layoutParams as? ViewGroup.MarginLayoutParams
        param?.apply {
            val controlMargin =
                getDimension(R.dimen.workspaceControlHeightExcludingShadow)
            bottomMargin = controlMargin.toInt()
            // Reassigning the params makes the view apply the new bottom margin.
            buttonLayout.layoutParams = param
        }
    }

    private fun initializeToolbar() {
        // Up returns to the plan document screen for the same session.
        showHomeAsUp(true, true) {
            showScreen(
                ReadingPlanScreenType.READING_PLAN_DOCUMENT,
                readingPlanId, readingPlanTitle, sessionIndex, true
            )
        }
        // Without a session the toolbar keeps only the up action.
        if (!::sessionInfo.isInitialized) {
            return
        }

        toolbar.title = this.readingInfo.title

        val menu: Menu = toolbar.menu
        // This method runs again on every navigation, so the menu is cleared first so that
        // inflating does not add the items twice.
        menu.clear()
        MenuInflater(context).inflate(R.menu.reading_plan_resource_toolbar_menu, menu)
        val toolbarIconColor =
            ContextUtility.obtainStyledColorAttribute(requireContext(), R.attr.toolbarIconColor)

        val productConfiguration = CommonLogosServices.getProductConfiguration()
        // resourcePanelDisplayFragment is always set when sessionInfo is, since both are
        // established before this point in onViewCreated.
        val hasBible = resourcePanelDisplayFragment.isBibleMilestoneVisible
        val hasMultiplePanes = resourcePanelDisplayFragment.isVersifiedMilestoneVisible

        menu.findItem(R.id.reading_plan_search).isVisible = hasMultiplePanes

        menu.findItem(R.id.reading_plan_passage_guide).apply {
            isVisible = hasBible &&
                    productConfiguration.guides
                        .contains(ISharedProductConfiguration.ProductConfigurationGuide.PASSAGE_GUIDE)
        }

        menu.findItem(R.id.reading_plan_audio).apply {
            // MODULATE multiplies the icon's colors by toolbarIconColor, tinting it to the theme.
            isVisible = (panelDisplay?.isAudioAvailable ?: false)
            icon.setColorFilter(
                BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                    toolbarIconColor,
                    BlendModeCompat.MODULATE
                )
            )
        }

        menu.findItem(R.id.reading_plan_text_comparison).apply {
            isVisible = hasMultiplePanes && productConfiguration.hasTextComparison()
        }

        menu.findItem(R.id.reading_plan_clipping).apply {
            isVisible = productConfiguration.supportsDocumentKind("Clippings")
        }

        menu.findItem(R.id.reading_plan_exegetical_guide).apply {
            isVisible = hasBible &&
                    productConfiguration.guides
                        .contains(ISharedProductConfiguration.ProductConfigurationGuide.EXEGETICAL_GUIDE)
        }

        menu.findItem(R.id.reading_plan_visual_copy).apply {
            // Visual copy is offered only for Bible resources and is hidden while there is no
            // display.
            isVisible = panelDisplay?.resource?.isBible ?: false
        }

        menu.findItem(R.id.reading_plan_resource_info).apply {
            isVisible = panelDisplay != null
            // The filled info icon marks a resource held locally by the library catalog; otherwise
            // the empty icon is used.
            if (panelDisplay != null) {
                setIcon(if (LogosServices.getLibraryCatalog().isResourceLocal(panelDisplay?.resource?.resourceId))
                    R.drawable.ic_menu_info_filled else R.drawable.ic_menu_info_empty)
            }
        }

        // Every item in the overflow submenu gets the same menuItemIconTintColor tint.
        val menuItemColorFilter =
            BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                ContextUtility.obtainStyledColorAttribute(
                    requireContext(),
                    R.attr.menuItemIconTintColor
                ),
                BlendModeCompat.MODULATE
            )

        val submenu = menu.findItem(R.id.reading_plan_resource_overflow).subMenu
        for (i in 0 until submenu.size()) {
            val submenuItem = submenu.getItem(i)
            submenuItem.icon.colorFilter = menuItemColorFilter
        }

        // Every action needs the current resource; when panelDisplay or its resource is null the
        // click does nothing, and the listener always reports the click as handled.
        toolbar.setOnMenuItemClickListener { menuItem: MenuItem ->
            panelDisplay?.resource?.let { resource->
                when (menuItem.itemId) {
                    R.id.reading_plan_open_resource -> {
                        openResource()
                    }

                    R.id.reading_plan_resource_info -> {
                        TrackerUtility.sendEvent("Reading Action", "Book Info")
                        val fragment = ResourceInfoFragment.newInstance(resource.resourceId)
                        fragment.show(requireActivity().supportFragmentManager, "ResourceInfoFragment")
                    }

                    R.id.reading_plan_favorites -> {
                        TrackerUtility.sendEvent("Reading Action", "Add Favorite")
                        resourcePanelDisplayFragment.addFavoriteItemSelected()
                    }

                    R.id.reading_plan_share -> {
                        TrackerUtility.sendEvent("Reading Action", "Share")
                        resourcePanelDisplayFragment.shareItemSelected()
                    }

                    R.id.reading_plan_clipping -> {
                        TrackerUtility.sendEvent("Reading Action", "Add Clipping")
                        resourcePanelDisplayFragment.addClippingItemSelected()
                    }

                    R.id.reading_plan_note -> {
                        TrackerUtility.sendEvent("Reading Action", "Add Note")
                        resourcePanelDisplayFragment.addNoteItemSelected()
                    }

                    R.id.reading_plan_visual_copy -> {
                        TrackerUtility.sendEvent("Reading Action", "Visual Copy")
                        resourcePanelDisplayFragment.visualCopyItemSelected()
                    }

                    R.id.reading_plan_audio -> {
                        TrackerUtility.sendEvent("Reading Action", "Play Audio")
                        resourcePanelDisplayFragment.playAudioSelected()
                    }

                    R.id.reading_plan_search -> {
                        TrackerUtility.sendEvent("Reading Action", "Search")
                        resourcePanelDisplayFragment.searchItemSelected()
                    }

                    R.id.reading_plan_passage_guide -> {
                        TrackerUtility.sendEvent("Reading Action", "Passage Guide")
                        resourcePanelDisplayFragment.passageGuideItemSelected()
                    }

                    R.id.reading_plan_exegetical_guide -> {
                        TrackerUtility.sendEvent("Reading Action", "Exegetical Guide")
                        resourcePanelDisplayFragment.exegeticalGuideItemSelected()
                    }

                    R.id.reading_plan_text_comparison -> {
                        TrackerUtility.sendEvent("Reading Action", "Text Compare")
                        resourcePanelDisplayFragment.comparisonItemSelected()
                    }

                    R.id.reading_plan_display_settings -> {
                        TrackerUtility.sendEvent("Reading Action", "Display Settings")
                        val intent = Intent(activity, SettingsActivity::class.java)
                        val resourceId: String? = resource.resourceId
                        // The ResourceId extra is added only when the resource id is known;
                        // settings still open without it.
                        if (resourceId != null) {
                            val extras = Bundle()
                            extras.putString("ResourceId", resourceId)
                            intent.putExtras(extras)
                        }
                        startActivity(intent)
                    }
                }
            }
            true
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops outstanding presenter work so it does not call back into a destroyed fragment.
        presenter.cancelJobs()
    }

    override val parent: IResourcePanelDisplayParent get() {
        // Throws ClassCastException if the parent fragment does not implement
        // IResourcePanelDisplayParent.
        return parentFragment as IResourcePanelDisplayParent
    }

    override val resourceHeaderFooterOptionsForPane: HeaderFooterOptions get() {
        // Built lazily with default builder settings on first access and reused afterwards.
        if (headerFooterOptions == null) {
            headerFooterOptions = HeaderFooterOptions.Builder().build()
        }
        return headerFooterOptions!!
    }

    /**
     * Passes a resource request on to the display fragment, once it exists.
     * @param args - request parameters
     */
    override fun makePendingRequest(args: ResourcePanelArguments?) {
        // Before onViewCreated assigns the child fragment, the request is dropped rather than
        // queued.
        if (::resourcePanelDisplayFragment.isInitialized) {
            resourcePanelDisplayFragment.processPendingRequest(args)
        }
    }

    override fun onResourceNavigated() {
        // Reinitialize toolbar
        initializeToolbar()
        // The listener is reattached after each navigation, so progress updates follow whichever
        // display is current.
        if (panelDisplay != null) panelDisplay!!.setInlineListener(inlineListener)
    }

    override val panelHistoryManager: ReadingPanelBackHistoryManager get() {
        // Looked up from the application context on every access rather than cached.
        val historyManager = LogosServices.getHistoryManager(requireActivity().applicationContext)
        return historyManager.panelBackHistoryManager
    }

    /**
     * @param args - request parameters
     */
    override fun onRequestReady(args: NavigateResourcePanelArguments) {
        if (::resourcePanelDisplayFragment.isInitialized) {
            resourcePanelDisplayFragment.processPendingRequest(args)
        }
    }

    override fun updateHistory() {
        // Records the current session and reading position for the plan through the helper created
        // in onViewCreated.
        historyHelper.updateReadingSessionHistory(readingPlanId, sessionIndex, readingsIndex)
    }

    private fun clearReadStatusData() {
        showReadStatus = false
        readingStatusPercent = 0
        readingStatusTime = 0
    }

    private val inlineListener: ResourcePanelDisplayInlineListener =
        object : ResourcePanelDisplayInlineListener {
            override fun inlinePositionChanged(
                positionRatio: Double,
                isStartAndEndVisible: Boolean
            ) {
                // Progress is shown only while part of the reading is off screen. For example,
                // with positionRatio 0.25 and timeToRead 8, this gives percent 25 and time (8 *
                // 0.75).toInt() = 6.
                showReadStatus = !isStartAndEndVisible
                if (showReadStatus) {
                    readingStatusPercent = (100 * positionRatio).toInt()
                    readingStatusTime =
                        (presenter.timeToRead * (1 - positionRatio)).toInt()
                }
                setReadingStatus()
            }
        }

    private fun initializeSessionInfo() {
        // The !! operators throw if an argument is missing, and toInt throws NumberFormatException
        // on a non-numeric index string; the title falls back to empty.
        readingPlanId = arguments?.getString("ReadingPlanId")!!
        readingPlanTitle = arguments?.getString("ReadingPlanTitle") ?: ""
        sessionIndex = arguments?.getString("SessionIndex")!!.toInt()
        readingsIndex = arguments?.getString("ReadingsIndex")!!.toInt()

        val sessions = CommonLogosServices.getReadingPlanManager()
            .getSessions(readingPlanId)
        // Null sessions leave sessionInfo uninitialized; a sessionIndex outside the list throws
        // IndexOutOfBoundsException.
        if (sessions != null) {
            sessionInfo = sessions[sessionIndex]
        }
    }

    private fun setReadingStatus() {
        // Visibility follows showReadStatus, but the text is refreshed either way, using the
        // normal template on the first reading and the compact one otherwise.
        readStatus.visibility = if (showReadStatus) View.VISIBLE else View.GONE
        val stringId: Int = if (isFirstReading()) {
            R.string.reading_plan_read_status_normal
        } else {
            R.string.reading_plan_read_status_compact
        }
        readStatus.text =
            getString(stringId, readingStatusPercent, readingStatusTime)
    }

    private fun isFirstReading(): Boolean {
        // True for a single-reading session or for index 0; this selects the one-button layout and
        // the normal status template.
        return sessionInfo.readings.size == 1 || readingsIndex == 0
    }

    private fun openResource() {
        // Builds an app command from the reading's resource id and the display's saved position,
        // which is null when there is no display.
        val commandDictionary: ParametersDictionary =
            ResourcePanelUtility.createLogos4AppCommand(
                readingInfo.resourceId, panelDisplay?.position?.saveToString(), null
            )
        // An empty command dictionary means nothing is routed.
        if (commandDictionary.size > 0) {
            val uri = ResourcePanelUtility.createUriFromLogos4FavoritesItemDictionary(commandDictionary)
            CommonLogosServices.getWorkspaceManager()
                .route(ReadingFeatureArguments(uri))
        }
    }

    /**
     * With 3 readings at index 1, this moves to index 2 and the button becomes Finish; clicking
     * again at index 2 marks the session read and shows the completion screen. The parent must
     * implement IMainControllerFragment or the cast throws.
     */
    private val nextButtonOnClickListener = View.OnClickListener { v ->
        if (readingsIndex < sessionInfo.readings.size - 1) {
            readingsIndex++
            clearReadStatusData()
            // Only the title changes here; the menu is rebuilt when onResourceNavigated fires for
            // the new reading.
            updateToolbar() //toolbar matches what we're reading
            updateButtons()
            presenter.makePendingRequest(readingInfo)
        } else {
            TrackerUtility.sendEvent("Reading Focus", "Finish")
            val mainFragment =
                parentFragment as IMainControllerFragment
            CommonLogosServices.getReadingPlanManager()
                .markReadingPlan(readingPlanId, sessionIndex, true)
            mainFragment.goToScreen(
                ReadingPlanScreenType.READING_PLAN_SESSION_COMPLETE,
                readingPlanId, readingPlanTitle, false, sessionIndex = sessionIndex
            )
        }
    }

    private val previousButtonOnClickListener = View.OnClickListener { v ->
        if (readingsIndex > 0) {
            readingsIndex--
        }
        // At index 0 the index stays put, but the status is still cleared and the same reading is
        // requested again.
        clearReadStatusData()
        updateToolbar()
        updateButtons()
        presenter.makePendingRequest(readingInfo)
    }

    private fun updateButtons() {
        // With no session the whole button bar is hidden, and the status text is never set.
        if (!::sessionInfo.isInitialized) {
            buttonLayout.visibility = View.GONE
            return
        }

        if (isFirstReading()) {
            oneButtonConstraintSet.applyTo(buttonLayout)
        } else {
            twoButtonConstraintSet.applyTo(buttonLayout)
        }
        // With 4 readings, only index 3 counts as last; a single reading is always last, so its
        // button reads Finish from the start.
        val isLastResource =
            sessionInfo.readings.size == 1 || readingsIndex == sessionInfo.readings.size - 1
        nextButton.text =
            getString(if (isLastResource) R.string.finish else R.string.next)
        setReadingStatus()
    }

    private fun updateToolbar() {
        toolbar.title = this.readingInfo.title
    }

    companion object {

        /**
         * @return instance of reading plan document view
         */
        fun newInstance(
            readingPlanId: String,
            sessionIndex: Int,
            readingIndex: Int): ReadingPlanResourceFragment {
            // Indices are stored as strings to match the parsing in initializeSessionInfo; no
            // ReadingPlanTitle is put, so a fragment made here gets an empty title.
            val fragment = ReadingPlanResourceFragment()
            val arguments = Bundle()
            arguments.putString("ReadingPlanId", readingPlanId)
            arguments.putString("SessionIndex", sessionIndex.toString())
            arguments.putString("ReadingsIndex", readingIndex.toString())
            fragment.arguments = arguments
            return fragment
        }
    }
}
