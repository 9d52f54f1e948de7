/*
 * Hosts a worksheet of at most two sections side by side in a SplitFrameView, placing each
 * section's child fragment in the container at the same index as the section. onViewCreated does
 * the setup in order: it reads the worksheet id, styles the splitter, listens for panels being
 * opened, loads the sections, creates or reattaches the child fragments, restores the splitter
 * position, observes worksheet changes and registers for back presses. onDestroyView undoes each
 * of these registrations. Every lookup helper maps a section id to its index in sections, then to
 * that container's child fragment, so the order of sections must match the container order.
 */
package com.solvolio.workspace

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.solvolio.architecture.Subscription
import com.solvolio.architecture.unsubscribeAll
import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.commonlogos.HistoryOptions
import com.solvolio.commonlogos.LogosServices
import com.solvolio.commonlogos.NavigationSource
import com.solvolio.commonlogos.PaneLinkOptions
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.ReadingPanelBackHistoryManager
import com.solvolio.commonlogos.ResourceLocationRequirement
import com.solvolio.commonlogos.SplitFrameView
import com.solvolio.commonlogos.app.IBackButtonHandler
import com.solvolio.commonlogos.app.IBackButtonListener
import com.solvolio.commonlogos.app.IUpdatableSettings
import com.solvolio.commonlogos.databinding.WorkspaceWorksheetBinding
import com.solvolio.commonlogos.onboarding.IOnboardingDialogButtonPressed
import com.solvolio.commonlogos.reading.DocumentPanelArguments
import com.solvolio.commonlogos.reading.GuidePanelArguments
import com.solvolio.commonlogos.reading.ReadingFragment
import com.solvolio.commonlogos.reading.ReadingPanelKind
import com.solvolio.commonlogos.reading.ReadingPanelNavigationArguments
import com.solvolio.commonlogos.reports.ReportsPanelArguments
import com.solvolio.commonlogos.resourcedisplay.IRequestHandler
import com.solvolio.commonlogos.resourcedisplay.ReadingFeatureArguments
import com.solvolio.commonlogos.resourcedisplay.ResourcePanelDisplay
import com.solvolio.commonlogos.resourcedisplay.ResourcePanelUtility
import com.solvolio.navigation.FactbookAppCommand
import com.solvolio.navigation.InlineSearchAppCommand
import com.solvolio.navigation.SearchAppCommand
import com.solvolio.utility.ParametersDictionary
import com.solvolio.utility.android.CrashUtility
import com.solvolio.workspace.model.Worksheet
import com.solvolio.workspace.model.WorksheetSection
import com.solvolio.workspace.model.WorkspaceManager

class WorksheetFragment : Fragment(), IBackButtonListener, IOnboardingDialogButtonPressed,
        SplitFrameView.SplitterPositionListener {

    /**
     * Set in onViewCreated from the arguments that newInstance writes. Reading it before then
     * throws, as it does for any unset lateinit property.
     */
    lateinit var worksheetId: String

    /**
     * Assigned only in onViewCreated and never refreshed by the observer callbacks, so after
     * sections are added or removed it still reflects the worksheet as it was loaded.
     */
    private lateinit var sections: List<WorksheetSection>
    private lateinit var splitFrameView: SplitFrameView
    private lateinit var panelHistoryManager: ReadingPanelBackHistoryManager

    /**
     * Null means this fragment is not registered with the activity's back handler; onViewCreated
     * registers only while it is null and onDestroyView resets it.
     */
    private var backButtonSubscription: Subscription? = null

    /**
     * When a resource panel opens in one section, this checks whether one of the two sections
     * shows a Bible and the other a study Bible. If so, the study Bible's dynamic translation is
     * set to the Bible's resource id.
     */
    private val resourceOpenedBroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            when (intent?.action) {
                "com.solvolio.action.RESOURCE_PANEL_OPENED" -> {
                    // With one section or none there is no second panel to pair with.
                    if (sections.size < 2) {
                        return
                    }

                    // A missing extra ends handling. The intent is non-null here because its
                    // action matched.
                    val id = intent?.getStringExtra("com.solvolio.extra.EXTRA_RESOURCE_PANEL_SECTION_ID") ?: return
                    // indexOfFirst yields -1 when no section has this id, and
                    // getResourcePanelDisplayFor turns -1 into null, which ends handling.
                    val changedSectionIndex = sections.indexOfFirst { it.id == id }
                    val changedDisplay = getResourcePanelDisplayFor(changedSectionIndex) ?: return

                    // With two sections this is the section other than the one that changed. If
                    // both sections share the id it yields -1, and handling stops.
                    val otherSectionIndex = sections.indexOfFirst { it.id != id }
                    val otherDisplay = getResourcePanelDisplayFor(otherSectionIndex) ?: return

                    // The other display is checked second, so it overrides the changed one.
                    // Example: changed is a study Bible and other is a Bible gives a link. If both
                    // are Bibles, no commentary display is set and nothing happens.
                    var bibleDisplay: ResourcePanelDisplay? = null
                    var bibleCommentaryDisplay: ResourcePanelDisplay? = null

                    // isBible is tested first, so a resource reporting both flags counts as a
                    // Bible and never as a study Bible.
                    if (changedDisplay.resource.isBible) {
                        bibleDisplay = changedDisplay
                    } else if (changedDisplay.resource.isStudyBible) {
                        bibleCommentaryDisplay = changedDisplay
                    }

                    if (otherDisplay.resource.isBible) {
                        bibleDisplay = otherDisplay
                    } else if (otherDisplay.resource.isStudyBible) {
                        bibleCommentaryDisplay = otherDisplay
                    }

                    if (bibleCommentaryDisplay != null && bibleDisplay != null) {
                        bibleCommentaryDisplay.setDynamicTranslationResource(bibleDisplay.resource.resourceId)
                    }
                }
            }
        }
    }

    /**
     * Holds the worksheet observer subscription; onDestroyView unsubscribes everything in it.
     */
    private val subscriptions = ArrayList<Subscription>()


    // region Fragment

    companion object {

        private const val KEY_WORKSHEET_ID = "WorksheetId"


        // Builds the fragment with its worksheet id in the arguments. onViewCreated reads the id
        // through requireArguments and !!, so an instance made without this factory fails there.
        fun newInstance(id: String): WorksheetFragment {
            val arguments = Bundle()
            arguments.putString(KEY_WORKSHEET_ID, id)
            val fragment = WorksheetFragment()
            fragment.arguments = arguments
            return fragment
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        // attachToParent is false because the fragment manager attaches the returned root itself.
        val binding = WorkspaceWorksheetBinding.inflate(inflater, container, false)
        this.splitFrameView = binding.splitFrameView
        return binding.root
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Throws if the id key is absent from the arguments.
        worksheetId = requireArguments().getString(KEY_WORKSHEET_ID)!!

        // One TypedValue is reused for both lookups, so each resolved value is copied out of data
        // before the next resolveAttribute overwrites it.
        val value = TypedValue()
        this.requireContext().theme.resolveAttribute(R.attr.splitterColor, value, true)
        val splitterColor = value.data

        this.requireContext().theme.resolveAttribute(R.attr.splitterSelectedColor, value, true)
        val splitterSelectedColor = value.data

        this.splitFrameView.setSplitterThickness(28)
        this.splitFrameView.setSplitterSelectedThickness(28)
        this.splitFrameView.setSplitterColor(splitterColor)
        this.splitFrameView.setSplitterSelectedColor(splitterSelectedColor)
        // Makes this fragment receive splitter callbacks; onDoneChangingSplitterPosition is the
        // one that stores the position and can close a section.
        this.splitFrameView.setSplitterPositionListener(this)

        // Registered against the view lifecycle here and unregistered in onDestroyView, so the
        // receiver only touches the view while it exists.
        LocalBroadcastManager.getInstance(requireActivity())
                .registerReceiver(
                        resourceOpenedBroadcastReceiver,
                        IntentFilter("com.solvolio.action.RESOURCE_PANEL_OPENED")
                )

        // Null when the worksheet id is unknown. That case and an empty list are only reported as
        // warnings along with the current workspace JSON, and setup continues.
        var sections = WorkspaceManager.getWorksheetSections(worksheetId)

        if (sections == null) {
            val currentWorkspace = CommonLogosServices.getWorkspaceManager().currentWorkspaceAsJson
            CrashUtility.reportWarning(Log.WARN,
                    "WorksheetFragment",
                    "Could not find worksheet with id: $worksheetId\n$currentWorkspace")
        } else if (sections.size < 1) {
            val currentWorkspace = CommonLogosServices.getWorkspaceManager().currentWorkspaceAsJson
            CrashUtility.reportWarning(Log.WARN,
                    "WorksheetFragment",
                    "At least one worksheet section should be present. Current number is ${sections.size}\n$currentWorkspace")
        }

        // A null result becomes an empty list so the lateinit field is set and every later loop
        // over sections simply does nothing.
        if (sections == null) {
            sections = emptyList()
        }
        this.sections = sections

        // The split view is driven as exactly two panes, first and second, so a third section
        // cannot be placed.
        if (sections.size > 2) {
            throw IllegalStateException("Only two worksheet sections are currently supported")
        }

        // A single section takes the whole view by hiding the second pane.
        if (sections.size == 1) {
            splitFrameView.setSecondVisible(false)
        }

        // Pending sections and sections with empty settings get no fragment. Containers are filled
        // in order of shownSections, so the container index counts only the kept sections.
        val shownSections = ArrayList<WorksheetSection>()
        for (section in sections) {
            if (section.isPending || section.settings.isEmpty()) {
                continue
            }

            shownSections.add(section)
        }

        // On a fresh start, child fragments are created and placed in one transaction, skipping
        // sections for which createFragment returns null. After a restore, the fragment manager
        // has already recreated the children, so they are found by container id and only
        // re-initialized with their section.
        if (savedInstanceState == null) {
            val fragmentTransaction = childFragmentManager.beginTransaction()
            for ((sectionIndex, section) in shownSections.withIndex()) {
                val fragment = WorksheetSectionManager.createFragment(section) ?: continue
                val worksheetSectionContainer = splitFrameView.getChildAt(sectionIndex) as ViewGroup
                fragmentTransaction.replace(worksheetSectionContainer.id, fragment)
            }
            // commit schedules the transaction rather than running it at once, so the child
            // fragments are not yet attached when this method continues.
            fragmentTransaction.commit()

        } else {
            for ((sectionIndex, section) in shownSections.withIndex()) {
                val worksheetSectionContainer = splitFrameView.getChildAt(sectionIndex) as ViewGroup
                val fragment = childFragmentManager.findFragmentById(worksheetSectionContainer.id)
                if (fragment != null) {
                    WorksheetSectionManager.initializeFragment(fragment, section)
                }
            }
        }

        // Used to find the most recent panel history item for back handling, and to take
        // navigation ids for inline search requests.
        this.panelHistoryManager = LogosServices.getHistoryManager(requireContext().applicationContext).panelBackHistoryManager

        val workspaceManager = WorkspaceManager

        // This looks up the first section, and skips the splitter when the list is empty,
        // including the missing-worksheet case above.
        val firstSectionWorksheet = this.sections.firstOrNull()?.let { workspaceManager.getWorksheetForSectionId(it.id) }
        // Applies the stored position only when the first section's worksheet is found.
        if (firstSectionWorksheet != null) {
            splitFrameView.trySetSplitterPosition(firstSectionWorksheet.splitterPosition)
        }

        // The returned subscription goes into subscriptions, so these callbacks stop in
        // onDestroyView.
        workspaceManager.observeWorksheet(worksheetId, object : WorkspaceManager.WorksheetObserver {
            // Index 0 shows the first pane. Index 1 shows the second pane and resets the splitter,
            // and other indexes change no visibility. The pane is shown even if createFragment
            // then returns null and no fragment is placed.
            override fun onSectionAdded(worksheetSectionIndex: Int, worksheet: Worksheet) {
                val section = worksheet.sections[worksheetSectionIndex]

                when (worksheetSectionIndex) {
                    0 -> splitFrameView.isFirstVisible = true

                    1 -> {
                        splitFrameView.isSecondVisible = true
                        splitFrameView.setSplitterToDefault()
                    }
                }

                val fragment = WorksheetSectionManager.createFragment(section) ?: return

                val worksheetSectionContainer = splitFrameView.getChildAt(worksheetSectionIndex) as ViewGroup
                val fragmentTransaction = childFragmentManager.beginTransaction()
                // replace discards any fragment already in that container before the new one is
                // added.
                fragmentTransaction.replace(worksheetSectionContainer.id, fragment)
                fragmentTransaction.commit()
            }

            // Does nothing when the container holds no fragment. Example with sections [A, B]:
            // removing index 0 removes A and B and adds a recreated B to container 0, then hides
            // the second pane. Removing index 1 only removes B and hides the second pane.
            override fun onSectionRemoved(worksheetSectionIndex: Int) {
                val worksheetSectionContainer = splitFrameView.getChildAt(worksheetSectionIndex) as ViewGroup

                var fragment = childFragmentManager.findFragmentById(worksheetSectionContainer.id)
                if (fragment != null) {
                    val fragmentTransactionDelete = childFragmentManager.beginTransaction()
                    val fragmentTransactionTranslocate = childFragmentManager.beginTransaction()
                    fragmentTransactionDelete.remove(fragment)

                    // This compares against the section list loaded in onViewCreated, not the
                    // worksheet's current sections.
                    if (worksheetSectionIndex + 1 < this@WorksheetFragment.sections.size) {
                        // move the following section's fragment into the freed container
                        splitFrameView.isFirstVisible = true
                        splitFrameView.isSecondVisible = false

                        val secondWorksheetSectionContainer = splitFrameView.getChildAt(worksheetSectionIndex + 1) as ViewGroup
                        fragment = childFragmentManager.findFragmentById(secondWorksheetSectionContainer.id)
                        if (fragment != null) {
                            fragmentTransactionDelete.remove(fragment)
                            // A fragment that is already added cannot be re-added under another
                            // container id, so a new instance carrying its saved state takes its
                            // place.
                            fragment = recreateFragment(fragment)
                            fragmentTransactionTranslocate.add(
                                worksheetSectionContainer.id,
                                fragment
                            )

                        }

                    } else when (worksheetSectionIndex) {
                        0 -> splitFrameView.isFirstVisible = false

                        1 -> splitFrameView.isSecondVisible = false
                    }
                    // The removals are committed before the add, so the freed container is emptied
                    // before the recreated fragment is placed in it.
                    fragmentTransactionDelete.commit()
                    fragmentTransactionTranslocate.commit()
                    splitFrameView.setSplitterToDefault()
                }
            }

            // Turns the section's new settings into a pending request on the section's request
            // handler fragment, chosen by the settings kind. Then it separately pushes the raw
            // settings to the fragment that accepts settings updates. Both steps are skipped
            // silently when no matching fragment exists.
            override fun onSectionChanged(worksheetSection: WorksheetSection,
                                          updateHistoryAndLinkset: Boolean) {
                val requestFragment = getRequestHandlerFragmentFor(worksheetSection.id)
                if (requestFragment != null) {
                    val requestSettingsDictionary = ParametersDictionary(worksheetSection.settings)
                    // The entry under the empty key names the kind of content the section shows.
                    when (requestSettingsDictionary[""]) {
                        "Search" -> {
                            val command = SearchAppCommand()
                            command.load(requestSettingsDictionary)
                            val settings = command.toSearchSettings()
                            requestFragment.makePendingRequest(
                                    ReadingFeatureArguments(ReadingPanelKind.SEARCH, settings))
                        }

                        "Factbook" -> {
                            val command = FactbookAppCommand()
                            command.load(requestSettingsDictionary)
                            val reportsPanelArguments = ReportsPanelArguments(command.reference,
                                    command.text, command.title, command.template)
                            requestFragment.makePendingRequest(
                                    ReadingFeatureArguments(ReadingPanelKind.FACTBOOK, reportsPanelArguments))
                        }

                        "Sermon" -> {
                            // Sermon, Clippings and PassageList take the same path and differ only
                            // in panel kind. When no arguments can be built from the Id entry, no
                            // request is made.
                            val documentId =
                                requestSettingsDictionary["Id"]
                            val arguments =
                                DocumentPanelArguments.createDocumentPanelArgumentsFromDocumentId(
                                    documentId
                                )
                            if (arguments != null) {
                                requestFragment.makePendingRequest(
                                    ReadingFeatureArguments(
                                        ReadingPanelKind.SERMON_DOCUMENT,
                                        arguments
                                    )
                                )
                            }
                        }

                        "Clippings" -> {
                            val documentId =
                                requestSettingsDictionary["Id"]
                            val arguments =
                                DocumentPanelArguments.createDocumentPanelArgumentsFromDocumentId(
                                    documentId
                                )
                            if (arguments != null) {
                                requestFragment.makePendingRequest(
                                    ReadingFeatureArguments(
                                        ReadingPanelKind.CLIPPINGS_DOCUMENT,
                                        arguments
                                    )
                                )
                            }
                        }

                        "PassageList" -> {
                            val documentId =
                                requestSettingsDictionary["Id"]
                            val arguments =
                                DocumentPanelArguments.createDocumentPanelArgumentsFromDocumentId(
                                    documentId
                                )
                            if (arguments != null) {
                                requestFragment.makePendingRequest(
                                    ReadingFeatureArguments(
                                        ReadingPanelKind.PASSAGE_LIST_DOCUMENT,
                                        arguments
                                    )
                                )
                            }
                        }

                        "Guides" -> {
                            // The created pair supplies both the panel kind (first) and its
                            // arguments (second); null means the dictionary did not describe a
                            // guide.
                            val guidesArguments =
                                GuidePanelArguments.createFromLogos4FavoritesItemDictionary(
                                    requestSettingsDictionary
                                )
                            if (guidesArguments != null) {
                                requestFragment.makePendingRequest(
                                    ReadingFeatureArguments(
                                        guidesArguments.first,
                                        guidesArguments.second
                                    )
                                )
                            }
                        }

                        else -> {
                            // Both keys are needed to treat the settings as an inline search
                            // inside a resource. Any other unnamed kind is read as a favorites
                            // item and turned into a navigation URI.
                            if (requestSettingsDictionary.containsKey("InlineSearchQuery") &&
                                    requestSettingsDictionary.containsKey("Id")) {
                                val appCommand = InlineSearchAppCommand(requestSettingsDictionary)
                                val navigationRequest = appCommand.toNavigationRequest()
                                val navigateResourcePanelArguments = ResourcePanelUtility.createNavigateResourcePanelArgumentsForRequest(
                                        ReadingPanelNavigationArguments(panelHistoryManager.nextNavigationId, NavigationSource.OTHER,
                                                PaneLinkOptions.DO_NOT_LINK, HistoryOptions.EXCLUDE),
                                        navigationRequest, ResourceLocationRequirement.OPTIONAL, null, null
                                )

                                // The section id travels with the request only when
                                // updateHistoryAndLinkset is true.
                                val sectionIdForPendingRequest = if (updateHistoryAndLinkset) worksheetSection.id else null
                                requestFragment.makePendingRequest(
                                        ReadingFeatureArguments(ReadingPanelKind.RESOURCE, navigateResourcePanelArguments, sectionIdForPendingRequest))
                            }
                            else {
                                val navigationUri = ResourcePanelUtility.createUriFromLogos4FavoritesItemDictionary(requestSettingsDictionary)
                                val sectionIdForPendingRequest = if (updateHistoryAndLinkset) worksheetSection.id else null
                                requestFragment.makePendingRequest(
                                        ReadingFeatureArguments(navigationUri, sectionIdForPendingRequest))
                            }
                        }
                    }
                }

                // The kind from the new settings is compared with the stored section's kind.
                // Example: stored "Search" and new "Factbook" find no fragment, so no settings
                // update happens.
                val updatableSettingsFragment = getFragmentWithUpdatableSettingsFor(
                    worksheetSection.id,
                    ParametersDictionary(worksheetSection.settings)[""]
                )
                updatableSettingsFragment?.updateSettings(worksheetSection.settings)
            }

        }).addTo(this.subscriptions)

        // The null check prevents a second registration. The cast fails if the host activity does
        // not implement IBackButtonHandler.
        if (backButtonSubscription == null) {
            backButtonSubscription =
                    (activity as IBackButtonHandler).addBackButtonListener(this)
        }
    }


    /**
     * Undoes onViewCreated's registrations before the view is torn down.
     */
    override fun onDestroyView() {
        LocalBroadcastManager.getInstance(requireActivity()).unregisterReceiver(resourceOpenedBroadcastReceiver)

        subscriptions.unsubscribeAll()
        backButtonSubscription?.unsubscribe()
        backButtonSubscription = null

        super.onDestroyView()
    }


    /**
     * Forwards the press to the parent fragment when it implements the same interface; otherwise
     * the press is ignored.
     */
    override fun onboardingButtonPressed() {
        val parentFragment = parentFragment
        if (parentFragment is IOnboardingDialogButtonPressed) {
            (parentFragment as IOnboardingDialogButtonPressed).onboardingButtonPressed()
        }
    }

    /**
     * Saves the old fragment's instance state, builds a new instance of the same class through its
     * no-argument constructor, and copies the arguments and saved state across. Any reflection
     * failure is rethrown as a RuntimeException naming the class.
     */
    private fun recreateFragment(oldFragment: Fragment): Fragment {
        try {
            val savedState = childFragmentManager.saveFragmentInstanceState(oldFragment)
            val newFragment = oldFragment.javaClass.newInstance()
            newFragment.arguments = oldFragment.arguments
            newFragment.setInitialSavedState(savedState)
            return newFragment
        } catch (e: Exception) {
            throw RuntimeException("Cannot recreate fragment ${oldFragment.javaClass.name}", e)
        }

    }

    // endregion


    // region IBackButtonListener

    override fun onBackPressed(): Boolean {
        // Acts only while the worksheet is shown. The section owning the most recent panel history
        // item answers first, and its result is returned even when false. Without such an item,
        // sections are tried in order until one consumes the press.
        if (WorkspaceManager.isWorksheetShown(worksheetId)) {
            var backButtonListener = getBackButtonListenerForLastHistoryItem()
            if (backButtonListener != null) {
                return backButtonListener.onBackPressed()
            }

            for (section in sections) {
                backButtonListener = getBackButtonListenerFor(section.id) ?: continue
                val result = backButtonListener.onBackPressed()
                if (result) {
                    return result
                }
            }
        }

        return false
    }


    /**
     * Same routing as onBackPressed, applied to long presses.
     */
    override fun onBackLongPressed(): Boolean {
        if (WorkspaceManager.isWorksheetShown(worksheetId)) {
            var backButtonListener = getBackButtonListenerForLastHistoryItem()
            if (backButtonListener != null) {
                return backButtonListener.onBackLongPressed()
            }

            for (section in sections) {
                backButtonListener = getBackButtonListenerFor(section.id) ?: continue
                val result = backButtonListener.onBackLongPressed()
                if (result) {
                    return result
                }
            }
        }

        return false
    }

    // endregion


    // region SplitterPositionListener

    override fun onSplitterPositionChanged(oldSplitterPosition: Float, splitterPosition: Float) {
        // No-op
    }

    // endregion


    // region public

    override fun onDoneChangingSplitterPosition(oldSplitterPosition: Float, splitterPosition: Float) {
        // Stores the new position on the worksheet of the first section. Dragging to either edge
        // closes the section whose pane collapses. Example: 0.03 removes the second section and
        // 0.97 removes the first; in both cases the splitter is reset and 0.0 is stored. The
        // manager is then notified in every case.
        val manager = WorkspaceManager
        //get the worksheet for the first section
        val worksheet = manager.getWorksheetForSectionId(sections[0].id)
        worksheet?.splitterPosition = splitterPosition
        when {
            splitterPosition < .05 -> {
                //close the second section
                manager.removeWorksheetSection(sections[1])
                splitFrameView.setSplitterToDefault()
                worksheet?.setSplitterPosition(0.0f)
            }
            splitterPosition > .95 -> {
                //close the first section
                manager.removeWorksheetSection(sections[0])
                splitFrameView.setSplitterToDefault()
                worksheet?.setSplitterPosition(0.0f)
            }
        }
        manager.splitterPositionUpdated()
    }


    /**
     * Passes each section's container view, keyed by section id, to the snapshot manager. Pairing
     * goes by index in sections, so it relies on the section-to-container order kept elsewhere.
     */
    fun takeSnapshot() {
        for ((sectionIndex, section) in sections.withIndex()) {
            val worksheetSectionContainer = splitFrameView.getChildAt(sectionIndex)
            WorkspaceSnapshotManager.takeSnapshot(section.id, worksheetSectionContainer)
        }
    }

    // endregion


    // region private

    private fun getBackButtonListenerForLastHistoryItem(): IBackButtonListener? {
        // Collects this worksheet's section ids so the history manager can pick the latest item
        // among them. The listener of that item's section is returned, or null when no item is
        // found.
        val worksheetSectionIds = ArrayList<String>(sections.size)
        for (section in sections) {
            worksheetSectionIds.add(section.id)
        }

        val lastHistoryItem = panelHistoryManager.findLastHistoryItemForWorksheetSections(worksheetSectionIds)
        return if (lastHistoryItem != null) {
            getBackButtonListenerFor(lastHistoryItem.worksheetSectionId)
        } else null

    }


    /**
     * Returns the matching section's fragment only if it implements IBackButtonListener. Otherwise
     * the scan continues, which matters only if an id appears twice.
     */
    private fun getBackButtonListenerFor(worksheetSectionId: String): IBackButtonListener? {
        for ((sectionIndex, section) in sections.withIndex()) {
            if (section.id != worksheetSectionId) {
                continue
            }

            val worksheetSectionContainer = splitFrameView.getChildAt(sectionIndex) as ViewGroup
            val fragment = childFragmentManager.findFragmentById(worksheetSectionContainer.id)
            val listener = fragment as? IBackButtonListener
            listener?.let {
                return listener
            }
        }

        return null
    }


    /**
     * Same id-to-container lookup as getBackButtonListenerFor, keeping only fragments that
     * implement IRequestHandler.
     */
    private fun getRequestHandlerFragmentFor(worksheetSectionId: String): IRequestHandler? {
        for ((sectionIndex, section) in sections.withIndex()) {
            if (section.id != worksheetSectionId) {
                continue
            }

            val worksheetSectionContainer = splitFrameView.getChildAt(sectionIndex) as ViewGroup
            val fragment = childFragmentManager.findFragmentById(worksheetSectionContainer.id)
            val requestHandler = fragment as? IRequestHandler
            requestHandler?.let {
                return requestHandler
            }
        }

        return null
    }


    /**
     * Accepts -1 and indexes past the end by returning null. Only a ReadingFragment contributes
     * its active resource panel display.
     */
    private fun getResourcePanelDisplayFor(sectionIndex: Int): ResourcePanelDisplay? {
        var resourcePanelDisplay: ResourcePanelDisplay? = null

        if (sectionIndex != -1 && sectionIndex < sections.size) {
            val worksheetSectionContainer = splitFrameView.getChildAt(sectionIndex) as ViewGroup
            val fragment = childFragmentManager.findFragmentById(worksheetSectionContainer.id)
            if (fragment is ReadingFragment) {
                resourcePanelDisplay = fragment.activeResourcePanelDisplay
            }
        }

        return resourcePanelDisplay
    }


    /**
     * A section matches on both id and settings kind. If the matching container's fragment cannot
     * take settings, the scan moves on to later sections.
     */
    private fun getFragmentWithUpdatableSettingsFor(worksheetSectionId: String, type: String?): IUpdatableSettings? {
        for ((sectionIndex, section) in sections.withIndex()) {
            if (section.id == worksheetSectionId &&
                    ParametersDictionary(section.settings)[""] == type) {
                val fragmentWithUpdatableSettings: IUpdatableSettings? =
                    getFragmentWithUpdatableSettingsFor(
                        sectionIndex
                    )
                return fragmentWithUpdatableSettings ?: continue

            }
        }

        return null
    }


    /**
     * Returns the container's fragment when it implements IUpdatableSettings, otherwise null.
     * Unlike getResourcePanelDisplayFor, the index is not range-checked here.
     */
    private fun getFragmentWithUpdatableSettingsFor(sectionIndex: Int): IUpdatableSettings? {
        val worksheetSectionContainer = splitFrameView.getChildAt(sectionIndex) as ViewGroup
        val fragment = childFragmentManager.findFragmentById(worksheetSectionContainer.id)
        return fragment as? IUpdatableSettings

    }

    // endregion
}
