/*
 * Shows a paged, searchable and filterable list of notes for one of three screen kinds (all notes,
 * one notebook, or trash), acting as the view that NoteListPresenter drives. onCreateView reads
 * the arguments and wires the widgets, then either seeds filters and the search query from the
 * parent's model and loads the first page, or, when the adapter still holds items, only restores
 * the chips. loadNotes picks the presenter call by currentScreen, and the presenter answers
 * through load(), whose nextNoteKey lets the scroll listener fetch further pages. Long-press or
 * the edit menu enters selection mode, which swaps the toolbar menu and shows a bottom action bar
 * until cancelSelection reverses it.
 */
package com.solvolio.notes.view

import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.graphics.PorterDuff
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.lansavio.notesapi.v1.models.NoteAnchorDto
import com.google.android.flexbox.FlexboxLayout
import com.solvolio.architecture.BackButtonLifecycleObserver
import com.solvolio.architecture.bottomsheet.LansavioBottomSheetDialog
import com.solvolio.architecture.bottomsheet.LansavioBottomSheetItem
import com.solvolio.architecture.facetfilter.view.ChipView
import com.solvolio.architecture.facetfilter.view.SearchComponent
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.app.AnimationState
import com.solvolio.commonlogos.app.IAnimationControl
import com.solvolio.navigation.ScreenNavigator
import com.solvolio.notes.model.FilterItemModel
import com.solvolio.notes.model.Note
import com.solvolio.notes.viewinterface.INoteClickListener
import com.solvolio.notes.viewinterface.INoteListView
import com.solvolio.notes.viewinterface.INotesParentFragment
import com.solvolio.notes.viewpresenter.NoteListPresenter
import com.solvolio.utility.android.ApplicationUtility
import com.solvolio.utility.android.ClearableAutoCompleteTextView
import com.solvolio.utility.android.ContextUtility
import com.solvolio.workspace.WorkspaceControlService
import com.solvolio.workspace.WorkspaceEditorScreen
import com.solvolio.workspace.model.WorkspaceManager

/**
 * Implements both the presenter's view contract and the adapter's click callbacks, so row events
 * go to the presenter and presenter results come back as the INoteListView overrides below.
 */
class NoteListFragment : Fragment(), INoteListView, INoteClickListener {

    private lateinit var chipView: ChipView<FilterItemModel>
    private lateinit var recyclerView: RecyclerView
    private lateinit var searchComponent: SearchComponent
    private lateinit var searchBox: ClearableAutoCompleteTextView
    private lateinit var adapter: NoteListAdapter
    private lateinit var notesFilter: ImageView
    private lateinit var selectionOptions: ConstraintLayout
    private lateinit var numberSelectedView: TextView
    private lateinit var multiSelectKebab: ImageView
    private lateinit var swipeRefresh: SwipeRefreshLayout
    private lateinit var loadingProgress: ProgressBar
    private lateinit var fragmentTitle: String
    private lateinit var searchHint: String
    private lateinit var currentScreen: NotesScreenType
    private lateinit var previousScreen: NotesScreenType
    private lateinit var listId: String
    /**
     * True while rows show selection state; it decides what back and notebookTitle do.
     */
    private var selectionMode: Boolean = false
    /**
     * Set before every page request and cleared in load(), so the scroll listener and
     * syncingComplete do not start a second request while one is pending.
     */
    private var loading: Boolean = false
    /**
     * Key of the next page from the last load(); null either before the first page or when no more
     * pages exist, and it is reset to null before any reload so loadNotes starts from the
     * beginning.
     */
    private var nextNoteKey: String? = null
    // Set when the search text is filled in programmatically so the search callback skips refreshing.
    private var setSearchBoxText = false
    private lateinit var renameNotebookEditText: EditText
    /**
     * Exposed through isActive; true only between onCreateView and onDestroyView.
     */
    private var active = false

    /**
     * Reads renameNotebookEditText, which renameNotebook() assigns before showing the dialog that
     * uses this listener, so the lateinit field is set whenever the listener can fire.
     */
    private val renameNotebook = DialogInterface.OnClickListener { _, _ ->
        presenter.renameNotebook(listId, renameNotebookEditText.text.toString())
    }

    /**
     * Refreshes a note only when the adapter already shows it, so updates to notes outside this
     * list are ignored; registered in onViewStateRestored and unregistered in onDestroy.
     */
    private val noteUpdatedReceiver: BroadcastReceiver = object :
        BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val noteId = intent.getStringExtra("NoteId")
            if (noteId != null && adapter.containsNote(noteId)) {
                presenter.updateNote(noteId)
            }
        }
    }

    /**
     * Registered only in selectItems and unregistered in cancelSelection and onDestroyView, so the
     * bottom bar margin follows the workspace controls only while the selection bar is visible.
     */
    private val workspaceControlsReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if ("WorkspaceControlService.SHOWING_CONTROLS_CHANGED" == intent.action) {
                adjustBottomControlMargin()
            }
        }
    }

    private val presenter = NoteListPresenter(this)
    /**
     * Kept on the fragment rather than the view, so it survives view recreation and is re-shown as
     * chips when onCreateView finds items already in the adapter.
     */
    private var filtersAppliedList: MutableList<FilterItemModel> = mutableListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Created in onCreate, not onCreateView, so loaded rows outlive a destroyed view;
        // onCreateView checks its item count to decide whether to reload.
        adapter = NoteListAdapter(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view: View = inflater.inflate(R.layout.notes_list, container, false)

        swipeRefresh = view.findViewById(R.id.swipe_to_refresh_layout)
        recyclerView = view.findViewById(R.id.notes_list)
        searchBox = view.findViewById(R.id.notes_search)
        chipView = ChipView(
            view.findViewById<FlexboxLayout>(R.id.filters_applied),
            ::onChipRemoved, context
        )
        notesFilter = view.findViewById(R.id.notes_filter)
        selectionOptions = view.findViewById(R.id.selection_options)
        numberSelectedView = view.findViewById(R.id.number_selected)
        multiSelectKebab = view.findViewById(R.id.multi_select_options)
        loadingProgress = view.findViewById(R.id.loading_progress)

        // newInstance leaves the key out for a null or empty id, so a missing key means no
        // notebook and is stored as an empty string.
        listId = if (requireArguments().containsKey(ARG_LIST_ID)) {
            requireArguments().getString(ARG_LIST_ID)!!
        } else {
            ""
        }

        searchComponent = SearchComponent()
        notesFilter.setOnClickListener {
            // The filter modal is told whether it filters trashed notes, and it receives the
            // current search text, or an empty string when the box has none.
            val isTrashFilter = currentScreen == NotesScreenType.TRASH_NOTES
            (parentFragment as? INotesParentFragment)?.openFilterModal(
                searchBox.text?.toString() ?: "",
                listId,
                isTrashFilter
            )
        }

        multiSelectKebab.setOnClickListener {
            val ids = adapter.selectedNoteIds
            showBottomSheetDialog(ids)
        }

        // These arguments are required: the `!!` and the casts below throw if newInstance was
        // bypassed and a key is missing.
        fragmentTitle = requireArguments().getString(ARG_FRAGMENT_TITLE)!!
        searchHint = requireArguments().getString(ARG_SEARCH_HINT)!!

        currentScreen = requireArguments().getSerializable(ARG_CURRENT_SCREEN) as NotesScreenType
        previousScreen = requireArguments().getSerializable(ARG_PREVIOUS_SCREEN) as NotesScreenType

        // The spinner is hidden at once because loadingProgress shows progress instead; loading is
        // set and paging reset so the refresh fetches page one and the scroll listener stays idle
        // meanwhile.
        swipeRefresh.setOnRefreshListener {
            loading = true
            swipeRefresh.isRefreshing = false
            nextNoteKey = null
            presenter.refreshItems()
        }

        val layoutManager = LinearLayoutManager(context)
        recyclerView.layoutManager = layoutManager
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Pages only on downward scrolls, only when a next key exists and no request is
                // pending, and only near the end of the list.
                if (dy > 0) {
                    if (nextNoteKey != null && !loading) {
                        if (recyclerView.isNearingEnd()) {
                            loading = true
                            loadNotes()
                        }
                    }
                }
            }
        })

        val divider = DividerItemDecoration(
            recyclerView.context,
                (recyclerView.layoutManager as LinearLayoutManager).orientation
        )
        recyclerView.addItemDecoration(divider)

        recyclerView.adapter = adapter
        active = true

        setUpToolbar(fragmentTitle)
        setNotesSearchHint(searchHint)
        // Back is consumed only when the parent notes fragment is the visible one: selection mode
        // is cancelled first, otherwise a modal parent goes to the previous screen; every other
        // case returns false so the press is left unhandled here.
        lifecycle.addObserver(BackButtonLifecycleObserver(activity, { true }) {
            val handled = if (parentFragment is INotesParentFragment
                && (parentFragment as? INotesParentFragment)?.currentlyVisible() == true) {
                if (selectionMode) {
                    cancelSelection()
                    true
                } else if (isModal()) {
                    goToPreviousScreen()
                    true
                } else {
                    false
                }
            }
            else {
                false
            }
            handled
        })

        // An empty adapter means a first creation or a cleared list, so content is loaded from the
        // parent model; otherwise the view was recreated over retained rows, and only the chips
        // and, for a notebook, its title are restored.
        if (adapter.itemCount == 0) {
            setUpContent()
        } else {
            chipView.addAllChips(filtersAppliedList)
            if (currentScreen == NotesScreenType.NOTES_FOR_NOTEBOOK) {
                presenter.loadNotebookTitle(listId)
            }
        }

        recyclerView.setOnTouchListener(
            WorkspaceControlService.createTouchListener(
            requireContext(), { true }, { true }))

        return view
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        // Text set by setUpContent during onCreateView happens before the search component is
        // attached, so the flag is cleared here; otherwise the user's first real search would be
        // skipped.
        setSearchBoxText = false
        // When the callback runs after a programmatic setText, the flag makes it skip the refresh
        // once and then clears itself; user edits push the text to the parent and refresh the
        // list.
        searchComponent.attach(
            requireActivity(),
            searchBox
        ) {
            if (!setSearchBoxText) {
                (parentFragment as? INotesParentFragment)?.updateSearchText(searchBox.text.toString())
                presenter.refreshItems()
            }
            setSearchBoxText = false
        }
        LocalBroadcastManager.getInstance(ApplicationUtility.getApplicationContext()).registerReceiver(noteUpdatedReceiver, IntentFilter("NoteUpdated"))
    }

    override fun onDestroyView() {
        super.onDestroyView()
        active = false
        searchComponent.detach()
        // Also drops the selection-mode receiver, in case the view is destroyed while selection
        // mode is still on.
        LocalBroadcastManager.getInstance(ApplicationUtility.getApplicationContext()).unregisterReceiver(workspaceControlsReceiver)
    }

    override val isActive: Boolean
        get() = active

    /**
     * The note-update receiver and the presenter and adapter jobs live as long as the fragment, so
     * they are released here rather than in onDestroyView.
     */
    override fun onDestroy() {
        super.onDestroy()
        LocalBroadcastManager.getInstance(ApplicationUtility.getApplicationContext()).unregisterReceiver(noteUpdatedReceiver)
        presenter.cancelJobs()
        adapter.cancelJobs()
    }

    override fun progressBarVisible(visible: Boolean) {
        if (visible) {
            loadingProgress.visibility = View.VISIBLE
        } else {
            loadingProgress.visibility = View.GONE
        }
    }

    /**
     * Clears the list and chips, then reloads from the parent's model.
     */
    override fun reloadItems() {
        resetFilters()
    }

    /**
     * Uses the plain title as the search hint, unlike notebookTitle, which formats it into a hint
     * string.
     */
    override fun updateNotebookTitle(newNotebookTitle: String) {
        fragmentTitle = newNotebookTitle
        setUpToolbar(fragmentTitle)
        setNotesSearchHint(fragmentTitle)
    }

    override fun updateNote(note: Note) {
        adapter.updateNote(note)
    }

    override fun removeNote(noteId: String) {
        adapter.removeNote(noteId)
    }

    /**
     * Appends a page and stores its continuation key; a null key stops further paging until a
     * reset.
     */
    override fun load(notes: List<Note>, nextNoteKey: String?) {
        loading = false
        adapter.addItems(notes)
        this.nextNoteKey = nextNoteKey
    }

    /**
     * In selection mode the cancel menu is kept instead of the normal toolbar; setUpToolbar would
     * otherwise replace it.
     */
    override fun notebookTitle(title: String) {
        searchHint = getString(R.string.notes_notebook_search_hint, title)
        if (!selectionMode) {
            setUpToolbar(title)
        } else {
            setToolbarCancel()
        }
        setNotesSearchHint(searchHint)
    }

    override fun notebookError() {
        (parentFragment as? INotesParentFragment)?.goToNotesScreen(NotesScreenType.MAIN_CATEGORIES)
    }

    override fun previousScreen() {
        goToPreviousScreen()
    }

    override fun createNewNote(noteId: String) {
        (parentFragment as? INotesParentFragment)?.createNewNote(noteId)
    }

    /**
     * Zero disables and greys the kebab and hides the count; a positive count re-enables them only
     * on the first change to visible, so going from 1 to 2 only updates the text.
     */
    override fun updateSelectionCount(count: Int) {
        numberSelectedView.text = getString(R.string.notes_selected_count, count)
        when {
            count == 0 -> {
                multiSelectKebab.isEnabled = false
                multiSelectKebab.setColorFilter(
                    ContextCompat.getColor(requireContext(), R.color.disabled_color),
                    PorterDuff.Mode.SRC_IN
                )
                numberSelectedView.visibility = View.GONE
            }
            count > 0 && numberSelectedView.visibility != View.VISIBLE -> {
                multiSelectKebab.isEnabled = true
                multiSelectKebab.clearColorFilter()
                numberSelectedView.visibility = View.VISIBLE
            }
        }
    }

    /**
     * An index of -1 adds a new worksheet from settings, and any other index selects that
     * worksheet. The screen navigates first, and the workspace change and the FROM_EDITOR state
     * are applied after a fixed 485 ms delay; the host context must implement IAnimationControl or
     * the cast throws.
     */
    override fun goToScreen(worksheetIndex: Int, settings: String) {
        val animationControl = context as IAnimationControl
        if (worksheetIndex == -1) {
            animationControl.animationState = AnimationState.FROM_WORKSPACE_ADD
            ScreenNavigator.get(context)
                ?.buildNavigation(WorkspaceEditorScreen())
                ?.excludeFromHistory()?.go()
            val handler = Handler(Looper.getMainLooper())
            handler.postDelayed({
                WorkspaceManager.addWorksheet(settings)
                animationControl.animationState = AnimationState.FROM_EDITOR
            }, 485L)
        } else {
            animationControl.animationState = AnimationState.FROM_WORKSPACE_SCROLL
            ScreenNavigator.get(context)?.buildNavigation(WorkspaceEditorScreen())
                ?.excludeFromHistory()?.go()
            val handler = Handler(Looper.getMainLooper())
            handler.postDelayed({
                WorkspaceManager.setSelectedWorksheet(worksheetIndex)
                animationControl.animationState = AnimationState.FROM_EDITOR
            }, 485L)
        }
    }

    /**
     * Enters selection mode with the pressed note preselected and rebinds every row so each shows
     * its selection state; swipe refresh is disabled so the list cannot reload mid-selection.
     */
    override fun selectItems(noteId: String) {
        swipeRefresh.isEnabled = false
        selectionMode = true
        adapter.setSelection(selectionMode, noteId)
        adapter.notifyItemRangeChanged(0, adapter.itemCount)
        setToolbarCancel()
        selectionOptions.visibility = View.VISIBLE
        adjustBottomControlMargin()
        LocalBroadcastManager.getInstance(ApplicationUtility.getApplicationContext()).registerReceiver(
            workspaceControlsReceiver, IntentFilter("WorkspaceControlService.SHOWING_CONTROLS_CHANGED"))
    }

    /**
     * Trashed notes cannot be opened. The hard cast throws if the parent is not an
     * INotesParentFragment.
     */
    override fun onNoteClick(note: Note) {
        if (currentScreen != NotesScreenType.TRASH_NOTES) {
            (parentFragment as INotesParentFragment).goToNotesScreen(note.notesScreenType, note.id)
        }
    }

    override fun onNoteLongClick(note: Note) {
        presenter.selectNotes(note.id)
    }

    override fun onNoteAnchorClicked(noteAnchor: NoteAnchorDto) {
        presenter.itemClicked(noteAnchor)
    }

    fun newFiltersApplied() {
        resetFilters()
    }

    /**
     * May be called before onCreate has created the adapter, hence the isInitialized check; it
     * loads only when the list is empty and nothing is pending.
     */
    fun syncingComplete() {
        if (::adapter.isInitialized && adapter.itemCount == 0 && !loading) {
            loadNotes()
        }
    }

    private fun setNotesSearchHint(searchHint: String) {
        searchBox.hint = searchHint
    }

    /**
     * Filters and query come from the parent's model; the query is written into the search box
     * only when the box is blank, and the flag keeps that write from triggering a second refresh.
     */
    private fun setUpContent() {
        val model = (parentFragment as INotesParentFragment).getModel()
        filtersAppliedList = model?.filtersList?.toMutableList() ?: mutableListOf()
        val searchQuery = model?.searchQuery ?: ""
        if (searchBox.text.isBlank() && searchQuery.isNotEmpty()) {
            setSearchBoxText = true
            searchBox.setText(searchQuery)
        }
        chipView.addAllChips(filtersAppliedList)
        loadNotes()
    }

    /**
     * Query precedence is the model's query, then the search box text, then an empty string. Note
     * that the trash call takes the query before the page key, unlike the other two.
     */
    private fun loadNotes() {
        loading = true
        val model = (parentFragment as INotesParentFragment).getModel()
        val searchQuery = model?.searchQuery ?: searchBox.text?.toString() ?: ""
        if (searchBox.text.isBlank() && !searchQuery.isBlank()) {
            setSearchBoxText = true
            searchBox.setText(searchQuery)
        }
        when (currentScreen) {
            NotesScreenType.ALL_NOTES -> presenter.loadNotes(nextNoteKey, searchQuery, filtersAppliedList)
            NotesScreenType.NOTES_FOR_NOTEBOOK -> presenter.loadNotebookNotes(listId, nextNoteKey, searchQuery, filtersAppliedList)
            NotesScreenType.TRASH_NOTES -> presenter.loadTrashedNotes(searchQuery, nextNoteKey, filtersAppliedList)
            else -> {
                Log.e("NotesListFragment", "Screen ${currentScreen}not supported for this fragment.")
            }
        }
    }

    /**
     * The parent's model is updated before resetFilters, because resetFilters reseeds
     * filtersAppliedList from that model; in the other order the removed chip would come back.
     */
    private fun onChipRemoved(filterItem: FilterItemModel) {
        filtersAppliedList.remove(filterItem)
        (parentFragment as? INotesParentFragment)?.updateModelList(filtersAppliedList)
        resetFilters()
    }

    /**
     * Order matters: rows, chips, filters and the page key are all cleared before setUpContent
     * reloads them, so the reload starts at page one with only the model's filters.
     */
    private fun resetFilters() {
        adapter.clearItems()
        chipView.clear()
        filtersAppliedList.clear()
        nextNoteKey = null
        setUpContent()
    }

    private fun goToPreviousScreen() {
        (parentFragment as? INotesParentFragment)?.goToNotesScreen(previousScreen)
    }

    /**
     * Rebuilds the whole menu on each call, so visibility settings reset every time. Rename and
     * trash-notebook appear only for a notebook, and new-note is hidden in trash. It does nothing
     * when the parent has no toolbar.
     */
    private fun setUpToolbar(title: String) {
        fragmentTitle = title
        (parentFragment as? INotesParentFragment)?.apply {
            val toolbar = getToolbar() ?: return@apply
            toolbar.title = title
            showHomeAsUp(true) {
                goToPreviousScreen()
            }
            val menu = toolbar.menu
            menu.clear()
            MenuInflater(context).inflate(R.menu.notes_toolbar_menu, menu)
            menu.findItem(R.id.notebook_overflow).isVisible = true

            val filter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                ContextUtility.obtainStyledColorAttribute(
                    requireContext(),
                    R.attr.menuItemIconTintColor
                ), BlendModeCompat.MODULATE)
            menu.findItem(R.id.edit_notes).icon.colorFilter = filter
            val rename = menu.findItem(R.id.rename_notebook)
            rename.icon.colorFilter = filter
            val trash = menu.findItem(R.id.trash_notebook)
            trash.icon.colorFilter = filter
            if (currentScreen != NotesScreenType.NOTES_FOR_NOTEBOOK) {
                rename.isVisible = false
                trash.isVisible = false
            }

            if (currentScreen == NotesScreenType.TRASH_NOTES) {
                menu.findItem(R.id.new_note).isVisible = false
            }

            menu.findItem(R.id.notes_view_settings).icon.colorFilter = filter

            setSyncingIcon()

            toolbar.setOnMenuItemClickListener { item ->
                when (item.itemId) {
                    R.id.new_note -> {
                        presenter.createNewNote(listId)
                    }
                    R.id.rename_notebook -> {
                        renameNotebook()
                    }
                    R.id.trash_notebook -> {
                        presenter.trashNotebook(listId)
                    }
                    R.id.edit_notes -> {
                        presenter.selectNotes()
                    }
                    R.id.notes_view_settings -> {
                        (parentFragment as? INotesParentFragment)?.showViewSettings()
                    }
                    else -> println("Item title ${item.title}")
                }
                true
            }
        }
    }

    /**
     * Replaces the menu with a single cancel action for selection mode; setUpToolbar restores the
     * normal menu.
     */
    private fun setToolbarCancel() {
        (parentFragment as? INotesParentFragment)?.apply {
            val toolbar = getToolbar() ?: return@apply
            val menu = toolbar.menu
            menu.clear()
            MenuInflater(context).inflate(R.menu.notes_toolbar_menu_cancel, menu)
            toolbar.setOnMenuItemClickListener { item ->
                when (item.itemId) {
                    R.id.cancel_menu_item -> {
                        cancelSelection()
                    }
                    else -> println("Item title ${item.title}")
                }
                true
            }
        }
    }

    /**
     * The edit field is prefilled with the current title and the cursor is placed at its end; Save
     * hands the entered text to the presenter through the renameNotebook listener.
     */
    private fun renameNotebook() {
        val inflater = LayoutInflater.from(context)
        val subView = inflater.inflate(R.layout.rename_document_popup, null)
        val name = subView.findViewById<EditText>(R.id.new_document_name)
        renameNotebookEditText = name
        renameNotebookEditText.setText(fragmentTitle)

        // Move cursor to end of title.
        renameNotebookEditText.setSelection(renameNotebookEditText.text.length)
        with(AlertDialog.Builder(context)) {
            setTitle(R.string.notes_rename_notebook)
            setMessage(R.string.notes_rename_notebook_message)
            setView(subView)
            setPositiveButton(R.string.notes_new_notebook_save, renameNotebook)
            setNegativeButton(R.string.notes_new_notebook_cancel, null)
            create().show()
        }
    }

    private fun editTags(selectedIds: List<String>) {
        (parentFragment as? INotesParentFragment)?.openEditTagsModal(selectedIds)
    }

    /**
     * Actions depend on the screen: edit tags and trash for normal lists, restore and permanent
     * delete in trash. With no selection no sheet is shown; an unsupported screen logs an error
     * and shows an empty sheet.
     */
    private fun showBottomSheetDialog(selectedIds: List<String>) {
        val dataList = mutableListOf<LansavioBottomSheetItem>()
        val editTags = LansavioBottomSheetItem(R.string.notes_edit_tags_title) {
            editTags(selectedIds)
        }
        val restoreNotes: LansavioBottomSheetItem = LansavioBottomSheetItem(R.string.notes_trash_restore) {
            presenter.restoreNoteIds(selectedIds)
        }
        val trashNotes: LansavioBottomSheetItem = LansavioBottomSheetItem(R.string.notes_move_to_trash) {
            presenter.trashNotes(selectedIds)
        }
        val permanentlyDelete: LansavioBottomSheetItem = LansavioBottomSheetItem(R.string.notes_trash_permanently_delete) {
            presenter.permanentlyDeleteNoteIds(selectedIds.toList())
        }

        if (selectedIds.isNotEmpty()) {
            when (currentScreen) {
                NotesScreenType.ALL_NOTES -> {
                    dataList.apply {
                        add(editTags)
                        add(trashNotes)
                    }
                }
                NotesScreenType.NOTES_FOR_NOTEBOOK -> {
                    dataList.apply {
                        add(editTags)
                        add(trashNotes)
                    }
                }
                NotesScreenType.TRASH_NOTES -> {
                    dataList.apply {
                        add(restoreNotes)
                        add(permanentlyDelete)
                    }
                }
                else -> {
                    Log.e(
                        "NotesListFragment",
                        "Multi Select is not supported for $currentScreen screen."
                    )
                }
            }
            val bottomSheet = LansavioBottomSheetDialog(requireContext(), dataList)
            bottomSheet.show()
        }
    }

    /**
     * Reverses selectItems step by step: re-enables refresh, clears row selection, restores the
     * normal toolbar, hides the bar and stops listening for workspace control changes.
     */
    private fun cancelSelection() {
        swipeRefresh.isEnabled = true
        selectionMode = false
        adapter.setSelection(selectionMode)
        adapter.notifyItemRangeChanged(0, adapter.itemCount)
        setUpToolbar(fragmentTitle)
        selectionOptions.visibility = View.GONE

        LocalBroadcastManager.getInstance(ApplicationUtility.getApplicationContext()).unregisterReceiver(workspaceControlsReceiver)
    }

    /**
     * Lifts the selection bar by the workspace control height only when those controls show and
     * the parent is not in the top worksheet section; otherwise the margin is 0.
     */
    private fun adjustBottomControlMargin() {
        val showingControls = WorkspaceControlService.get(context)?.showingControls() == true
        (parentFragment as? INotesParentFragment)?.let { parent ->
            val topSection = parent.isInTopWorksheetSection()
            val params = selectionOptions.layoutParams as? ViewGroup.MarginLayoutParams
            params?.apply {
                bottomMargin = if (showingControls && !topSection) {
                    ContextUtility.obtainStyledIntegerDimension(context, R.attr.workspaceControlHeight)
                } else {
                    0
                }
                selectionOptions.layoutParams = this
            }
        }
    }

    private fun isModal(): Boolean = (parentFragment as? INotesParentFragment)?.isModal() == true

    companion object {
        private const val ARG_LIST_ID = "ListId"
        private const val ARG_FRAGMENT_TITLE = "FragmentTitle"
        private const val ARG_SEARCH_HINT = "SearchHint"
        private const val ARG_PREVIOUS_SCREEN = "PreviousScreen"
        private const val ARG_CURRENT_SCREEN = "CurrentScreen"

        /**
         * The list id is stored only when it is non-empty; all other arguments are always stored
         * and are read back in onCreateView.
         */
        @JvmStatic
        fun newInstance(
            listId: String?,
            fragmentTitle: String,
            searchHint: String,
            previousScreen: NotesScreenType,
            currentScreen: NotesScreenType
        ): NoteListFragment {
            val args = Bundle()
            if (!listId.isNullOrEmpty()) {
                args.putString(ARG_LIST_ID, listId)
            }
            args.putString(ARG_FRAGMENT_TITLE, fragmentTitle)
            args.putString(ARG_SEARCH_HINT, searchHint)
            args.putSerializable(ARG_PREVIOUS_SCREEN, previousScreen)
            args.putSerializable(ARG_CURRENT_SCREEN, currentScreen)
            val fragment = NoteListFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
