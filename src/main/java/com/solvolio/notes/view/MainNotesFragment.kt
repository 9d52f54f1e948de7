/*
 * Hosts the notes tool inside one worksheet section by swapping child screens in a container and
 * showing modal panels over them. Navigation runs through goToNotesScreen, which builds the child
 * fragment for a NotesScreenType and hands it to replaceFragment. That step records the screen in
 * screenSettings, saves the history string through the workspace manager, feeds the history
 * presenter and lets BackStackManager swap the fragment. Filter, search and collapsed-group state
 * is kept per screen and keyed by currentScreen, so getModel and the update calls act on whichever
 * screen was opened last. onCreate must run before onViewCreated because the section id and
 * history presenter are set there.
 */
package com.solvolio.notes.view

import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.appcompat.widget.Toolbar
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.lansavio.notesapi.v1.models.NoteColor
import com.lansavio.notesapi.v1.models.NoteHighlight
import com.lansavio.notesapi.v1.models.NoteIndicator
import com.solvolio.animation.onAnimationEnd
import com.solvolio.architecture.BackStackManager
import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.commonlogos.LogosServices
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.SettingsActivity
import com.solvolio.commonlogos.SettingsToDisplay
import com.solvolio.commonlogos.TrackerUtility
import com.solvolio.commonlogos.app.IBackButtonListener
import com.solvolio.commonlogos.app.IUpdatableSettings
import com.solvolio.commonlogos.onboarding.OnboardingDialogUtility
import com.solvolio.commonlogos.reading.ReadingPanelFragment
import com.solvolio.commonlogos.reading.ReadingPanelKind
import com.solvolio.commonlogos.resourcedisplay.ResourcePanelNavigationRequest
import com.solvolio.commonlogos.versepicker.BibleReferencePickerScreen
import com.solvolio.datatypes.IBibleReference
import com.solvolio.navigation.ScreenNavigator
import com.solvolio.notes.model.FilterItemModel
import com.solvolio.notes.model.NotesScreenSettings
import com.solvolio.notes.model.NotesScreenSettingsModel
import com.solvolio.notes.viewinterface.INotesParentFragment
import com.solvolio.notes.viewpresenter.MainNotesHistoryPresenter
import com.solvolio.utility.ParametersDictionary
import com.solvolio.utility.android.ContextUtility
import com.solvolio.workspace.HistoryScreen
import com.solvolio.workspace.WorkspaceAnimationFragment
import com.solvolio.workspace.WorkspaceControlService
import com.solvolio.workspace.model.WorkspaceManager

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import kotlin.coroutines.CoroutineContext

/**
 * Child screens and modals call back into this fragment through INotesParentFragment, and it
 * forwards their results to the NoteFragment or NoteListFragment currently in the container.
 */
class MainNotesFragment : ReadingPanelFragment(),
        INotesParentFragment,
        IUpdatableSettings,
        CoroutineScope,
        IBackButtonListener {
    /**
     * Created in onCreateView and used only by replaceFragment, so navigation must wait until the
     * view exists.
     */
    private lateinit var backStackManager: BackStackManager
    /**
     * Built in onCreate from the section id; back presses are handled entirely by it.
     */
    private lateinit var historyPresenter: MainNotesHistoryPresenter

    /**
     * Empty until onCreate reads it from the arguments; it keys every workspace lookup and the
     * saved screen settings.
     */
    private var worksheetSectionId: String = ""
    private lateinit var toolbar: Toolbar
    /**
     * Non-null only between onResume and onPause; onReceive checks it so broadcasts arriving after
     * unregistering are ignored.
     */
    private var receiver: BroadcastReceiver? = null
    /**
     * Last sync state received by broadcast; setSyncingIcon also checks the sync service's own
     * flag.
     */
    private var isSyncing = false

    /**
     * Changed only in replaceFragment; it decides which screen's settings getModel and the update
     * methods read and write.
     */
    private var currentScreen = NotesScreenType.MAIN_CATEGORIES
    private var screenSettings = NotesScreenSettings()
    /**
     * Parent of every coroutine launched through this scope; cancelling it in onDestroy stops
     * pending broadcast handling.
     */
    private val job: CompletableJob = Job()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        TrackerUtility.sendView("/notes")

        // newInstance always stores this argument, so the non-null assertion holds for fragments
        // created that way.
        worksheetSectionId = requireArguments().getString(EXTRA_WORKSHEET_SECTION_ID)!!
        historyPresenter = MainNotesHistoryPresenter(worksheetSectionId)

        // The onboarding dialog appears only while a sync is running, no notes are stored yet, and
        // the product configuration allows the NotesTool feature.
        if (CommonLogosServices.getNotesToolSyncService().isSyncing &&
                LogosServices.getNotesToolManager().noteCount() == 0 &&
                OnboardingDialogUtility.canShowOnboardingForFeature("NotesTool", CommonLogosServices.getProductConfiguration())) {
            val feature = "NotesTool"
            val iconResource = R.drawable.ic_menu_notes
            val titleText = getString(R.string.onboarding_notes_tool_title)
            val bodyText = getString(R.string.onboarding_notes_tool_body)
            OnboardingDialogUtility.showOnboardingDialog(childFragmentManager, feature, iconResource, titleText, bodyText)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.notes_main, container, false)

        toolbar = root.findViewById(R.id.toolbar)
        // Taps that reach the container background are passed to the workspace as a single tap.
        root.findViewById<FrameLayout>(R.id.notes_fragment_container).setOnClickListener { view ->
            WorkspaceControlService.get(view.context)?.sendSingleTap()
        }
        // Bound to childFragmentManager, so it is rebuilt each time the view is recreated.
        backStackManager = BackStackManager(childFragmentManager)
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // If the section is not found, the settings are null and both lookups below come from a
        // dictionary built from null.
        val settings = WorkspaceManager.getWorksheetSectionForId(worksheetSectionId)?.getSettings()
        val parametersDictionary = ParametersDictionary(settings)
        val notesScreenHistory = parametersDictionary[PARAM_STRINGS_NOTES_SCREEN_HISTORY]
        val notesId = parametersDictionary[PARAM_STRINGS_NOTES_ID]
        // The section's settings are set up first, then the saved history is applied, and the
        // screen to open is read back from screenSettings afterward.
        screenSettings.setupScreenSettings(worksheetSectionId)
        screenSettings.setScreenHistory(notesScreenHistory)
        // notesId matters only for NOTES_FOR_NOTEBOOK and NOTE; the other screen types ignore it.
        goToNotesScreen(screenSettings.getCurrentScreen(), notesId)
    }

    override fun onResume() {
        super.onResume()
        // Registered in onResume and unregistered in onPause, so sync updates reach this fragment
        // only while it is resumed.
        val intentFilter = IntentFilter()
        intentFilter.addAction(NOTES_TOOL_SYNC_STATUS_CHANGED)
        receiver = createBroadcastReceiver()
        LocalBroadcastManager.getInstance(requireActivity()).registerReceiver(receiver!!, intentFilter)
    }

    override fun onPause() {
        super.onPause()
        LocalBroadcastManager.getInstance(requireActivity()).unregisterReceiver(receiver!!)
        // Clearing the field makes any delivery still in flight return early in onReceive.
        receiver = null
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Saves the per-screen settings when the view is torn down, so a recreated view can
        // restore them in onViewCreated.
        screenSettings.saveScreenSettings(worksheetSectionId)
    }

    override fun onDestroy() {
        super.onDestroy()
        if (!job.isCancelled) {
            job.cancel()
        }
    }

    override fun getToolbar(): Toolbar? {
        return toolbar
    }

    /**
     * Only NOTES_FOR_NOTEBOOK and NOTE pass the id on. A null type reaches the else branch, and
     * the container is left unchanged.
     */
    override fun goToNotesScreen(notesScreenType: NotesScreenType?, id: String?) {
        when (notesScreenType) {
            NotesScreenType.MAIN_CATEGORIES -> replaceFragment(createMainCategoriesFragment(), NotesScreenType.MAIN_CATEGORIES)
            NotesScreenType.ALL_NOTES -> replaceFragment(createAllNotesListFragment(), NotesScreenType.ALL_NOTES)
            NotesScreenType.NOTEBOOKS -> replaceFragment(createNotebooksFragment(), NotesScreenType.NOTEBOOKS)
            NotesScreenType.GROUPS -> println("Open Groups")
            NotesScreenType.TRASH -> replaceFragment(createTrashFragment(), NotesScreenType.TRASH)
            NotesScreenType.TRASH_NOTES -> replaceFragment(createNotesTrashedFragment(), NotesScreenType.TRASH_NOTES)
            NotesScreenType.TRASH_NOTEBOOKS -> replaceFragment(createNotebooksTrashedFragment(), NotesScreenType.TRASH_NOTEBOOKS)
            NotesScreenType.NOTES_FOR_NOTEBOOK -> replaceFragment(createNotebookNotesListFragment(id), NotesScreenType.NOTES_FOR_NOTEBOOK, id)
            NotesScreenType.NOTE -> replaceFragment(createNoteFragment(id), NotesScreenType.NOTE, id)
            else -> println("NotesScreenType $notesScreenType cannot be opened")
        }
    }

    override fun openNotebookModal(notebookId: String?) {
        openModal(SelectNotebookFragment.newInstance(notebookId, getString(R.string.notes_set_notebook_title), getString(R.string.notes_search_notebooks_hint)))
    }

    override fun openNoteStyleModal(noteId: String) {
        openModal(NoteStyleFragment.newInstance(noteId, getString(R.string.notes_style_toolbar_title)))
    }

    /**
     * Returns without doing anything when no ScreenNavigator is available. The verse picker is
     * kept out of history, and its result goes back first, then adds the reference as an anchor.
     * The anchor is added only if the result is a Bible reference and a NoteFragment is showing.
     */
    override fun openAddAnchorsModal() {

        val screenNavigator = ScreenNavigator.get(context) ?: return
        val navigation = screenNavigator.buildNavigation(BibleReferencePickerScreen(getString(R.string.notes_add_anchor_title)))
        navigation.excludeFromHistory().forResult { dataTypeReference ->
            screenNavigator.goBack()

            val reference = dataTypeReference as? IBibleReference ?: return@forResult
            val noteFragment = childFragmentManager.findFragmentById(R.id.notes_fragment_container) as? NoteFragment
                    ?: return@forResult
            // The reference is stored in its serialized string form, and NoteFragment receives
            // that string.
            val refStrings = reference.saveToString()
            noteFragment.addAnchorToNote(refStrings)
        }.go()
    }

    override fun openEditTagsModal(noteIds: List<String>) {
        // One id opens the single-note tag editor; an empty list or several ids go to
        // MultipleTagsFragment.
        if (noteIds.size == 1) {
            openModal(TagsFragment.newInstance(noteIds[0], getString(R.string.notes_tags_title)))
        } else {
            openModal(MultipleTagsFragment.newInstance(noteIds, getString(R.string.notes_tags_title)))
        }
    }

    override fun openHighlightStyleModal(noteId: String) {
        openModal(HighlightStyleFragment.newInstance(noteId, getString(R.string.notes_highlight_toolbar_title)))
    }

    override fun openFilterModal(searchTerm: String?, notebookId: String?, trashed: Boolean) {
        // Blank values become null; for example, "  " and "" both reach FilterFragment as null.
        val notebookIdFix = notebookId.takeIf { !it.isNullOrBlank() }
        val searchTermFix = searchTerm.takeIf { !it.isNullOrBlank() }
        openModal(FilterFragment.newInstance(getString(R.string.notes_filter_toolbar_title),
                searchTermFix,
                notebookIdFix,
                trashed))
    }

    /**
     * The modal closes even when the container does not hold a NoteFragment, and in that case the
     * chosen notebook is dropped.
     */
    override fun newNotebookSelected(notebookId: String?) {
        val noteFragment = childFragmentManager.findFragmentById(R.id.notes_fragment_container) as? NoteFragment
        noteFragment?.setNoteToNewNotebook(notebookId)
        closeModal()
    }

    /**
     * Same pattern as newNotebookSelected: apply the change to the shown note if there is one,
     * then close the modal.
     */
    override fun newNoteIconStyle(noteIndicator: NoteIndicator, noteColor: NoteColor) {
        val noteFragment = childFragmentManager.findFragmentById(R.id.notes_fragment_container) as? NoteFragment
        noteFragment?.setNoteIconStyle(noteIndicator, noteColor)
        closeModal()
    }

    override fun newNoteHighlightStyle(newStyle: String, highlightStyle: NoteHighlight) {
        val noteFragment = childFragmentManager.findFragmentById(R.id.notes_fragment_container) as? NoteFragment
        noteFragment?.setNoteHighlightStyle(newStyle, highlightStyle)
        closeModal()
    }

    /**
     * Returns the settings of the screen last opened through replaceFragment, not of whichever
     * screen happens to call.
     */
    override fun getModel(): NotesScreenSettingsModel? {
        return screenSettings.settingsForScreen(currentScreen)
    }

    /**
     * Stores the filters under currentScreen; notifyModelListChanged is the separate call that
     * makes the list apply them.
     */
    override fun updateModelList(filtersList: List<FilterItemModel>) {
        screenSettings.updateFilterList(currentScreen, filtersList)
    }

    override fun updateCollapsedGroups(groupIdList: List<Long>) {
        screenSettings.updateCollapsedGroups(currentScreen, groupIdList)
    }

    override fun updateSearchText(searchText: String) {
        screenSettings.updateSearchText(currentScreen, searchText)
    }

    override fun notifyModelListChanged() {
        // Only a NoteListFragment in the container is told to reload; any other screen ignores the
        // change.
        val noteListFragment = childFragmentManager.findFragmentById(R.id.notes_fragment_container) as? NoteListFragment
        noteListFragment?.newFiltersApplied()
    }

    /**
     * Expects a WorkspaceAnimationFragment in the notes_modal container; the cast throws
     * otherwise. This reverses openModal: the exit animation plays, then the fragment is removed,
     * the container is hidden, the workspace controls return and the toolbar is enabled again.
     */
    override fun closeModal() {
        val modalCurrentFragment = childFragmentManager.findFragmentById(R.id.notes_modal)

        val inAnim = AnimatorSet()
        // A 0-to-1 animator anchors the set, so the modal's exit animator plays alongside it.
        inAnim.play(ValueAnimator.ofInt(0, 1))
                .with((modalCurrentFragment as WorkspaceAnimationFragment).createExitAnimator())
        inAnim.start()
        inAnim.onAnimationEnd {
            val transaction = childFragmentManager.beginTransaction()
            transaction.remove(modalCurrentFragment)
            transaction.commit()
            view?.findViewById<FrameLayout>(R.id.notes_modal)!!.visibility = View.GONE
            WorkspaceControlService.get(view?.context)?.show()
            toolbar.isEnabled = true
        }
    }

    override fun createNewNote(noteId: String) {
        // Goes through replaceFragment so the new note is recorded in history as NOTE with its id.
        replaceFragment(createNoteFragment(noteId), NotesScreenType.NOTE, noteId)
    }

    override fun currentlyVisible(): Boolean {
        return CommonLogosServices.getWorkspaceManager().isWorksheetSectionShown(worksheetSectionId)
    }

    override fun setSyncingIcon() {
        // The icon spins if either this fragment's last broadcast or the sync service reports a
        // sync in progress.
        if (isSyncing || CommonLogosServices.getNotesToolSyncService().isSyncing) {
            updateSyncStatus(true)
        } else {
            updateSyncStatus(false)
        }
    }

    /**
     * The navigation icon is tinted with the theme's toolbar icon colour, and the tint is skipped
     * once the icon is cleared. The click action is installed in both cases.
     */
    override fun showHomeAsUp(homeAsUp: Boolean, onClickAction: () -> Unit) {
        if (homeAsUp) {
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp)
        } else {
            toolbar.navigationIcon = null
        }
        val iconColor = ContextUtility.obtainStyledColorAttribute(context, R.attr.toolbarIconColor)
        toolbar.navigationIcon?.colorFilter = BlendModeColorFilterCompat
                .createBlendModeColorFilterCompat(iconColor, BlendModeCompat.MODULATE)
        toolbar.setNavigationOnClickListener {
            onClickAction()
        }
    }

    override fun createPopupOptions(request: ResourcePanelNavigationRequest) {
        // The popup receives the number of sections in this worksheet and this section's position
        // among them.
        val workspaceManager = CommonLogosServices.getWorkspaceManager()
        val totalSections = workspaceManager.getNumberOfWorksheetSections(worksheetSectionId)
        val sectionPosition = workspaceManager.getSectionNumberInWorksheet(worksheetSectionId)

        val popup = NoteLinkPopup(worksheetSectionId)
        popup.createNavigationPopupOptions(request, totalSections, sectionPosition, requireContext())
    }

    /**
     * True only when the workspace reports this section in the TOP position.
     */
    override fun isInTopWorksheetSection(): Boolean {
        return WorkspaceManager.getWorksheetSectionPosition(worksheetSectionId) ==
                WorkspaceManager.SectionPosition.TOP
    }

    override fun showViewSettings() {
        // Logs the display-settings event, then opens SettingsActivity with the flags given to
        // SettingsToDisplay.
        TrackerUtility.sendEvent(READING_ACTION_CATEGORY, DISPLAY_SETTINGS_ACTION_LABEL)
        val settingsIntent = Intent(activity, SettingsActivity::class.java)
                .putExtra("SettingsToDisplay",
                        SettingsToDisplay(true, false, false, true))
        startActivity(settingsIntent)
    }

    override fun updateSettings(settings: String) {
        val parametersDictionary = ParametersDictionary(settings)
        val screenHistory = parametersDictionary[PARAM_STRINGS_NOTES_SCREEN_HISTORY]
        // The last comma-separated history entry names the screen to open; for example,
        // "MAIN_CATEGORIES,NOTEBOOKS,NOTES_FOR_NOTEBOOK" opens NOTES_FOR_NOTEBOOK with the stored
        // id.
        val lastPage: String? = screenHistory?.split(",")?.last()
        val id = parametersDictionary[PARAM_STRINGS_NOTES_ID]
        // The history must be present and its last entry must exactly match a NotesScreenType
        // name; otherwise this line throws.
        val screenType = categoryType(lastPage!!)
        // The section's settings are reset and given the new history before navigation, so
        // replaceFragment appends to that history.
        screenSettings.resetSettings(worksheetSectionId)
        screenSettings.setScreenHistory(screenHistory)
        goToNotesScreen(screenType, id)
    }

    override fun onBackPressed(): Boolean {
        // The presenter's result tells the host whether the back press was consumed.
        return historyPresenter.goBack()
    }

    /**
     * Opens the history screen and always reports the long press as handled, even when no
     * navigator is found.
     */
    override fun onBackLongPressed(): Boolean {
        val screenNavigator = ScreenNavigator.get(context)
        val navigation = screenNavigator?.buildNavigation(HistoryScreen())
        navigation?.go()
        return true
    }

    override fun removeTrashedNoteFromList(noteId: String) {
    }

    override fun closeModalFragment() {
    }

    /**
     * Coroutines default to the IO dispatcher under job; the receiver switches to Main explicitly
     * because it touches views.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.IO + job
    /**
     * Always false: this fragment is never a modal itself.
     */
    override fun isModal(): Boolean =
        false

    override fun getReadingPanelKind(): ReadingPanelKind = ReadingPanelKind.NOTES_TNG

    private fun createBroadcastReceiver(): BroadcastReceiver {
        return object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                if (receiver == null) {
                    return
                }
                launch(Dispatchers.Main) {
                    // A missing "IsSyncing" extra counts as not syncing.
                    isSyncing = intent.getBooleanExtra("IsSyncing", false)
                    // Passing startup as true means a broadcast that ends the sync also tells the
                    // visible list or categories screen that syncing is complete.
                    updateSyncStatus(isSyncing, true)
                }
            }
        }
    }

    /**
     * Does nothing if the toolbar menu has no sync item. The action view is inflated again on
     * every call, so each call works on a fresh icon. When shouldAnimate is false, the item is
     * hidden again and, if startup is set, the current screen is told that syncing is done.
     */
    internal fun updateSyncStatus(shouldAnimate: Boolean, startup: Boolean = false) {
        val syncMenuItem = toolbar.menu.findItem(R.id.notes_syncing) ?: return
        syncMenuItem.isVisible = true
        syncMenuItem.setActionView(R.layout.notes_toolbar_sync)
        val syncIcon = syncMenuItem.actionView!!.findViewById<ImageView>(R.id.sync_icon)
        if (shouldAnimate) {
            // One full turn about the icon's centre each second at a constant speed, repeated
            // until clearAnimation runs.
            val rotation = RotateAnimation(
                    0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
            rotation.duration = 1000
            rotation.repeatCount = Animation.INFINITE
            rotation.interpolator = LinearInterpolator()
            syncIcon.startAnimation(rotation)
        } else {
            syncIcon.clearAnimation()
            if (startup) {
                notifyDoneSyncing()
            }
            syncMenuItem.isVisible = false
        }
    }

    private fun notifyDoneSyncing() {
        // Only NoteListFragment and NotesCategoriesFragment are told that syncing finished; other
        // screens are skipped.
        val currentFragment = childFragmentManager.findFragmentById(R.id.notes_fragment_container)
        if (currentFragment is NoteListFragment) {
            currentFragment.syncingComplete()
        } else if (currentFragment is NotesCategoriesFragment) {
            currentFragment.syncingComplete()
        }
    }

    private fun categoryType(stringType: String): NotesScreenType {
        // Needs an exact, case-sensitive enum name and throws IllegalArgumentException for any
        // other string.
        return NotesScreenType.valueOf(stringType)
    }

    private fun replaceFragment(fragment: Fragment, notesScreenType: NotesScreenType) {
        replaceFragment(fragment, notesScreenType, null)
    }

    /**
     * currentScreen is set first because both the navigation history update and the history string
     * saved to the workspace depend on it. BackStackManager then receives the type, id and
     * container, and its factory returns the fragment that was already built.
     */
    private fun replaceFragment(fragment: Fragment, notesScreenType: NotesScreenType,
                                noteOrNotebookId: String?) {
        currentScreen = notesScreenType
        screenSettings.updateScreenNavigationHistory(currentScreen)
        val historyToSave = screenSettings.getScreenHistoryString()
        CommonLogosServices.getWorkspaceManager().updateNotesSettings(
                worksheetSectionId,
                historyToSave,
                noteOrNotebookId)
        historyPresenter.updateHistory(notesScreenType, noteOrNotebookId)
        backStackManager.replaceFragment(notesScreenType, noteOrNotebookId, R.id.notes_fragment_container) { fragment }
    }

    /**
     * Disables the toolbar and hides the workspace controls, shows the modal container, and then
     * commits the fragment into it.
     */
    private fun openModal(fragment: WorkspaceAnimationFragment) {
        toolbar.isEnabled = false
        val inAnim = AnimatorSet()
        val animBuilder = inAnim.play(ValueAnimator.ofInt(0, 1))
        WorkspaceControlService.get(view?.context)?.hide()
        // The enter animation can only be built once the modal fragment is visible
        fragment.onVisible {
            animBuilder.with(fragment.createEnterAnimator())
            inAnim.start()
        }
        view?.findViewById<FrameLayout>(R.id.notes_modal)!!.visibility = View.VISIBLE
        val transaction = childFragmentManager.beginTransaction()
        transaction.replace(R.id.notes_modal, fragment)
        transaction.commit()
    }

    /**
     * Each factory passes a title, a search hint, the screen before it and its own type; the top
     * screen has an empty hint and no screen before it.
     */
    private fun createMainCategoriesFragment(): Fragment {
        return NotesCategoriesFragment.newInstance(getString(R.string.notes_title),
                "",
                null,
                NotesScreenType.MAIN_CATEGORIES)
    }

    private fun createNotebooksFragment(): Fragment {
        return NotesCategoriesFragment.newInstance(getString(R.string.notes_notebooks_title),
                getString(R.string.notes_search_notebooks_hint),
                NotesScreenType.MAIN_CATEGORIES,
                NotesScreenType.NOTEBOOKS)
    }

    private fun createTrashFragment(): Fragment {
        return NotesCategoriesFragment.newInstance(getString(R.string.notes_trash_title),
                "",
                NotesScreenType.MAIN_CATEGORIES,
                NotesScreenType.TRASH)
    }

    private fun createNotesTrashedFragment(): Fragment {
        return NoteListFragment.newInstance(null,
                getString(R.string.notes_all_trashed_notes),
                getString(R.string.notes_all_notes_search_hint),
                NotesScreenType.TRASH,
                NotesScreenType.TRASH_NOTES)
    }

    private fun createNotebooksTrashedFragment(): Fragment {
        return NotesCategoriesFragment.newInstance(getString(R.string.notes_notebooks_trashed_title),
                getString(R.string.notes_search_notebooks_hint),
                NotesScreenType.TRASH,
                NotesScreenType.TRASH_NOTEBOOKS)
    }

    private fun createAllNotesListFragment(): Fragment {
        return NoteListFragment.newInstance(null,
                getString(R.string.notes_all_notes),
                getString(R.string.notes_all_notes_search_hint),
                NotesScreenType.MAIN_CATEGORIES,
                NotesScreenType.ALL_NOTES)
    }

    private fun createNotebookNotesListFragment(id: String?): Fragment {
        // The notebook id selects whose notes are listed; the search hint is formatted with the
        // notebook title string.
        return NoteListFragment.newInstance(id,
                getString(R.string.notes_notebook_title),
                getString(R.string.notes_notebook_search_hint, getString(R.string.notes_notebook_title)),
                NotesScreenType.NOTEBOOKS,
                NotesScreenType.NOTES_FOR_NOTEBOOK)
    }

    /**
     * This runs before replaceFragment changes currentScreen, so currentScreen is still the screen
     * being left. The return screen is the previous screen recorded for NOTE if there is one,
     * otherwise the current screen, and MAIN_CATEGORIES only when a note is opened from another
     * note. For example, opening a note from ALL_NOTES with nothing recorded returns to ALL_NOTES.
     */
    private fun createNoteFragment(id: String?): Fragment {
        val notesScreenType = NotesScreenType.NOTE
        val previousScreenType = screenSettings.getPreviousScreen(notesScreenType)
        return if (previousScreenType != null) {
            NoteFragment.newInstance(id, getString(R.string.notes_note_title), previousScreenType)
        } else if (currentScreen != notesScreenType){
            NoteFragment.newInstance(id, getString(R.string.notes_note_title), currentScreen)
        } else {
            NoteFragment.newInstance(id, getString(R.string.notes_note_title), NotesScreenType.MAIN_CATEGORIES)
        }
    }

    companion object {
        /**
         * Key used by newInstance and onCreate to pass the worksheet section id.
         */
        private const val EXTRA_WORKSHEET_SECTION_ID = "WorksheetSectionId"
        /**
         * This key and PARAM_STRINGS_NOTES_ID read the saved screen history and id from the
         * section's settings string.
         */
        private const val PARAM_STRINGS_NOTES_SCREEN_HISTORY = "NotesScreenHistory"
        private const val PARAM_STRINGS_NOTES_ID = "NotesId"
        /**
         * Local broadcast action that the receiver registered in onResume listens for.
         */
        private const val NOTES_TOOL_SYNC_STATUS_CHANGED = "NotesToolSyncStatusChanged"
        private const val READING_ACTION_CATEGORY = "Reading Action"
        private const val DISPLAY_SETTINGS_ACTION_LABEL = "Display Settings"

        @JvmStatic
        fun newInstance(worksheetSectionId: String): MainNotesFragment {
            val args = Bundle()
            args.putString(EXTRA_WORKSHEET_SECTION_ID, worksheetSectionId)
            val fragment = MainNotesFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
