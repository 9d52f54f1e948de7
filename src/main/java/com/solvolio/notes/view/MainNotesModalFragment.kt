/*
 * Hosts a notes screen inside the workspace that shows either one note or a list of notes, based
 * on note ids passed in through its arguments. Content screens are swapped in the child container
 * `notes_fragment_container`. Secondary screens such as notebook, style, tags, highlight and
 * filter are shown in a separate overlay container, `notes_modal`, with an enter animation. Their
 * callbacks are applied to the current NoteFragment, and then the overlay closes with an exit
 * animation. The toolbar is disabled and the workspace controls are hidden while an overlay is
 * open, and both are restored when it closes. Child screens reach the shared settings model
 * through the INotesParentFragment methods.
 */
package com.solvolio.notes.view

import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.widget.Toolbar
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.fragment.app.Fragment
import com.lansavio.notesapi.v1.models.NoteColor
import com.lansavio.notesapi.v1.models.NoteHighlight
import com.lansavio.notesapi.v1.models.NoteIndicator
import com.solvolio.animation.onAnimationEnd
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.SettingsActivity
import com.solvolio.commonlogos.SettingsToDisplay
import com.solvolio.commonlogos.TrackerUtility
import com.solvolio.commonlogos.resourcedisplay.ResourcePanelNavigationRequest
import com.solvolio.commonlogos.versepicker.BibleReferencePickerScreen
import com.solvolio.datatypes.IBibleReference
import com.solvolio.navigation.ScreenNavigator
import com.solvolio.notes.model.FilterItemModel
import com.solvolio.notes.model.NotesScreenSettingsModel
import com.solvolio.notes.viewinterface.INotesParentFragment
import com.solvolio.utility.android.ContextUtility
import com.solvolio.utility.android.CrashUtility
import com.solvolio.workspace.WorkspaceAnimationFragment
import com.solvolio.workspace.WorkspaceControlService

class MainNotesModalFragment : WorkspaceAnimationFragment(), INotesParentFragment {
    private lateinit var toolbarView: Toolbar
    /**
     * Filled in onViewCreated from the "NoteIdList" argument. Any method that reads it, such as
     * createListNotesFragment or removeTrashedNoteFromList, must run after that point.
     */
    private lateinit var noteIdsList: ArrayList<String>
    /**
     * Set by replaceFragment before each content transaction and read by createNoteFragment. Its
     * value tells a new NoteFragment whether it was opened from the list.
     */
    private var currentScreen: NotesScreenType = NotesScreenType.MAIN_CATEGORIES
    /**
     * Settings shared with child screens through getModel. The update methods replace its fields
     * with new mutable copies of the lists they receive.
     */
    private var notesScreenSettingsModel: NotesScreenSettingsModel = NotesScreenSettingsModel()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?): View? {
        CrashUtility.logMessage(Log.DEBUG, "MainNotesModalFragment", "mainnotesmodalfragment_oncreateview")

        val view = inflater.inflate(R.layout.notes_main, container, false)
        toolbarView = view.findViewById(R.id.toolbar)
        // This back handler is replaced whenever showHomeAsUp is called. The `!!` throws if no
        // ScreenNavigator is found for the context.
        toolbarView.setNavigationOnClickListener {
            val screenNavigator = ScreenNavigator.get(context)
            screenNavigator!!.goBack()
        }
        val frameLayout = view.findViewById<View>(R.id.notes_fragment_container) as FrameLayout
        // Taps on the content container are forwarded as a single tap to the workspace controller,
        // when one exists.
        frameLayout.setOnClickListener {
            WorkspaceControlService.get(frameLayout.context)?.sendSingleTap()
        }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A missing key gives an empty list. Exactly one id opens that note directly, while zero
        // or several ids show the list. For example, ["a"] opens NOTE "a", and [] or ["a","b"]
        // open LIST_NOTES.
        noteIdsList = requireArguments().getStringArrayList("NoteIdList") ?: arrayListOf()
        if (noteIdsList.size == 1) {
            goToNotesScreen(NotesScreenType.NOTE, noteIdsList[0])
        } else {
            goToNotesScreen(NotesScreenType.LIST_NOTES)
        }
    }

    override fun isModal() = true

    override fun getToolbar() = toolbarView

    override fun createPopupOptions(request: ResourcePanelNavigationRequest) {}

    override fun setSyncingIcon() {}

    override fun currentlyVisible(): Boolean = true

    override fun goToNotesScreen(notesScreen: NotesScreenType?, noteId: String?) {
        // Any other screen type, including null, leaves the current content unchanged.
        if (notesScreen == NotesScreenType.NOTE) {
            replaceFragment(createNoteFragment(noteId), notesScreen)
        } else if (notesScreen == NotesScreenType.LIST_NOTES) {
            replaceFragment(createListNotesFragment(), notesScreen)
        }
    }

    override fun openNotebookModal(notebookId: String?) {
        val title = getString(R.string.notes_set_notebook_title)
        val searchTerm = getString(R.string.notes_search_notebooks_hint)
        val fragment = SelectNotebookFragment.newInstance(notebookId, title, searchTerm)
        openModal(fragment)
    }

    override fun openNoteStyleModal(noteId: String) {
        val title = getString(R.string.notes_style_toolbar_title)
        val fragment = NoteStyleFragment.newInstance(noteId, title)
        openModal(fragment)
    }

    override fun openAddAnchorsModal() {
        val screenNavigator = ScreenNavigator.get(context)
        if (screenNavigator != null) {
            val title = getString(R.string.notes_add_anchor_title)
            val screen = BibleReferencePickerScreen(title)
            // The picker is kept out of history. In its result callback, the picker is popped
            // first. Only an IBibleReference result that arrives while a NoteFragment is the
            // current child adds an anchor, stored as the reference's saved string. Every other
            // result is dropped.
            screenNavigator.buildNavigation(screen).excludeFromHistory()
                .forResult {
                    screenNavigator.goBack()
                    val bibleReference: IBibleReference? = it as? IBibleReference
                    if (bibleReference != null) {
                        val noteFragment = childFragmentManager.findFragmentById(R.id.notes_fragment_container) as? NoteFragment
                        if (noteFragment != null) {
                            val versesReference = bibleReference.saveToString()
                            noteFragment.addAnchorToNote(versesReference)
                        }
                    }
                }
                .go()
        }
    }

    override fun openEditTagsModal(noteIds: List<String>) {
        // A single id edits one note's tags. Any other count, including an empty list, goes to the
        // multi-note tags screen.
        val fragment = if (noteIds.size == 1) {
            val title = getString(R.string.notes_tags_title)
            TagsFragment.newInstance(noteIds[0], title)
        } else {
            val title = getString(R.string.notes_tags_title)
            MultipleTagsFragment.newInstance(noteIds, title)
        }
        openModal(fragment)
    }

    override fun openHighlightStyleModal(noteId: String) {
        val title = getString(R.string.notes_highlight_toolbar_title)
        val fragment = HighlightStyleFragment.newInstance(noteId, title)
        openModal(fragment)
    }

    override fun openFilterModal(searchTerm: String?, notebookId: String?, trashed:Boolean) {
        // Blank strings become null, so "   " is treated the same as having no notebook or search
        // term.
        val safeNotebookId = if (notebookId.isNullOrBlank()) null else notebookId
        val safeSearchTerm = if (searchTerm.isNullOrBlank()) null else searchTerm
        val title = getString(R.string.notes_filter_toolbar_title)
        val fragment = FilterFragment.newInstance(title, safeSearchTerm, safeNotebookId, trashed)
        openModal(fragment)
    }

    override fun getModel(): NotesScreenSettingsModel {
        return notesScreenSettingsModel
    }

    override fun notifyModelListChanged() {
        // Only a NoteListFragment in the content container is told to reapply filters. With any
        // other child, nothing happens.
        val currentFragment = childFragmentManager.findFragmentById(R.id.notes_fragment_container) as? NoteListFragment
        currentFragment?.newFiltersApplied()
    }

    override fun updateModelList(filtersList: List<FilterItemModel>) {
        // toMutableList makes a new list, so later changes to the caller's list do not reach the
        // model.
        notesScreenSettingsModel.filtersList = filtersList.toMutableList()
    }

    override fun updateSearchText(searchText: String) {
        notesScreenSettingsModel.searchQuery = searchText
    }

    override fun updateCollapsedGroups(groupIdList: List<Long>) {
        notesScreenSettingsModel.collapsedGroups = groupIdList.toMutableList()
    }

    override fun newNotebookSelected(notebookId: String?) {
        // The choice is applied only if the current child is a NoteFragment, but the overlay
        // closes in either case. The two style callbacks below work the same way.
        val currentFragment = childFragmentManager.findFragmentById(R.id.notes_fragment_container) as? NoteFragment
        currentFragment?.setNoteToNewNotebook(notebookId)
        closeModal()
    }

    override fun isInTopWorksheetSection() = false

    override fun newNoteIconStyle(noteIndicator: NoteIndicator, noteColor: NoteColor) {
        val currentFragment = childFragmentManager.findFragmentById(R.id.notes_fragment_container) as? NoteFragment
        currentFragment?.setNoteIconStyle(noteIndicator, noteColor)
        closeModal()
    }

    override fun newNoteHighlightStyle(newStyle: String, highlightStyle: NoteHighlight) {
        val currentFragment = childFragmentManager.findFragmentById(R.id.notes_fragment_container) as? NoteFragment
        currentFragment?.setNoteHighlightStyle(newStyle, highlightStyle)
        closeModal()
    }

    override fun closeModal() {
        // The modal is the fragment that openModal placed in `notes_modal`.
        val modalFragment = childFragmentManager.findFragmentById(R.id.notes_modal)
        val animator = AnimatorSet()
        // A 0-to-1 ValueAnimator starts the set so the fragment's exit animator can be attached
        // with `with`. Cleanup waits until the animation ends, so the fragment is not removed
        // while it is still animating.
        val builder = animator.play(ValueAnimator.ofInt(0, 1))
        builder.with((modalFragment as WorkspaceAnimationFragment).createExitAnimator())
        animator.start()
        animator.onAnimationEnd {
            // These steps reverse openModal: remove the fragment, hide the overlay container, show
            // the workspace controls and re-enable the toolbar.
            val transaction = childFragmentManager.beginTransaction()
            transaction.remove(modalFragment)
            transaction.commit()
            val notesModal = view?.findViewById<FrameLayout>(R.id.notes_modal) as FrameLayout
            notesModal.visibility = View.GONE
            WorkspaceControlService.get(view?.context)?.show()
            toolbarView.isEnabled = true
        }
    }

    override fun createNewNote(noteId: String) {
        // The note fragment is built from currentScreen as it is at this moment, so a note created
        // from the list remembers that origin.
        replaceFragment(createNoteFragment(noteId), NotesScreenType.NOTE)
    }

    override fun closeModalFragment() {
        val screenNavigator = ScreenNavigator.get(context)

        // The `!!` throws if no ScreenNavigator is found for the context.
        screenNavigator!!.goBack()
    }

    override fun removeTrashedNoteFromList(noteId: String) {
        // Removes the first matching id. It does nothing if the id is not in the list.
        noteIdsList.remove(noteId)
    }

    override fun showHomeAsUp(homeAsUp: Boolean, onClickAction: () -> Unit) {
        // The icon is set or cleared first, so the tint below is applied only when an icon is
        // present.
        if (homeAsUp) {
            toolbarView.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp)
        } else {
            toolbarView.navigationIcon = null
        }
        // Tint the toolbar navigation icon with the themed icon color.
        val iconColor = ContextUtility.obtainStyledColorAttribute(context, R.attr.toolbarIconColor)
        // MODULATE multiplies the icon's pixels by the themed color. This recolors a white icon to
        // iconColor.
        toolbarView.navigationIcon?.colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(iconColor,
            BlendModeCompat.MODULATE)
        // This listener replaces the back handler installed in onCreateView.
        toolbarView.setNavigationOnClickListener {
            onClickAction()
        }
    }

    override fun showViewSettings() {
        // The analytics event is sent before the settings activity is launched.
        TrackerUtility.sendEvent("Reading Action", "Display Settings")

        val intent = Intent(activity, SettingsActivity::class.java)
            .putExtra("SettingsToDisplay", SettingsToDisplay(true, false, false, true))

        startActivity(intent)
    }

    private fun replaceFragment(fragment: Fragment, notesScreen: NotesScreenType) {
        // currentScreen changes at once. FragmentTransaction.commit only schedules the swap, so
        // the fragment itself is replaced later.
        currentScreen = notesScreen
        val transaction = childFragmentManager.beginTransaction()
        transaction.replace(R.id.notes_fragment_container, fragment)
        transaction.commit()
    }

    private fun openModal(fragment: WorkspaceAnimationFragment) {
        // The toolbar stays disabled until closeModal re-enables it, which blocks navigation while
        // the overlay is open.
        toolbarView.isEnabled = false
        val animator = AnimatorSet()
        val builder = animator.play(ValueAnimator.ofInt(0, 1))

        val workspaceController = WorkspaceControlService.get(view?.context)
        workspaceController?.hide()
        // The enter animator is built only once the fragment reports it is visible, so the
        // animation runs after the fragment has been shown.
        fragment.onVisible {
            val enterAnimator = fragment.createEnterAnimator()
            builder.with(enterAnimator)
            animator.start()
        }
        val notesModal = view?.findViewById<FrameLayout>(R.id.notes_modal) as FrameLayout
        // The container is made visible before the fragment is committed into it.
        notesModal.visibility = View.VISIBLE
        val transaction = childFragmentManager.beginTransaction()
        transaction.replace(R.id.notes_modal, fragment)
        transaction.commit()
    }

    private fun createListNotesFragment(): Fragment {
        val title = getString(R.string.notes_title)
        return ListNotesFragment.newInstance(noteIdsList, title)
    }

    private fun createNoteFragment(noteId: String?): Fragment {
        // Passing LIST_NOTES lets the note know it came from the list. On first open with a single
        // id, currentScreen still holds MAIN_CATEGORIES, because replaceFragment runs after this
        // method, so null is passed.
        return if (currentScreen == NotesScreenType.LIST_NOTES) {
            val title = getString(R.string.notes_note_title)
            NoteFragment.newInstance(noteId, title, currentScreen)
        } else {
            val title = getString(R.string.notes_note_title)
            NoteFragment.newInstance(noteId, title, null)
        }
    }

    companion object {

        @JvmStatic
        fun newInstance(noteIds: List<String>): MainNotesModalFragment {
            val args = Bundle()
            // The ids are copied into an ArrayList because putStringArrayList requires one. The
            // key must match the one read in onViewCreated.
            args.putStringArrayList("NoteIdList", ArrayList(noteIds))
            val fragment = MainNotesModalFragment()
            fragment.arguments = args
            return fragment
        }

    }
}
