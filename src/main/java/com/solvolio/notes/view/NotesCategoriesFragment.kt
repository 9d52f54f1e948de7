/*
 * Shows one notes category list, picked by the screen type in its arguments: the fixed main
 * categories, the notebooks, the trash summary or the trashed notebooks. It also serves as the
 * view that NotesCategoriesPresenter drives. onCreateView reads the arguments and wires up swipe
 * refresh, scroll paging, the toolbar, the search box and back handling. setUpContent then either
 * builds fixed rows itself or asks the presenter for data, and the data comes back through load,
 * loadTrashCount, reloadItems and the other view callbacks. The scroll listener, setUpContent and
 * load share the paging state in nextNotebookKey and loading. A long press or the edit menu item
 * enters selection mode, and a local broadcast receiver is registered for as long as it lasts. The
 * parent fragment must implement INotesParentFragment to supply the toolbar, navigation and search
 * query, and several paths cast to it without checking.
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
import com.solvolio.architecture.BackButtonLifecycleObserver
import com.solvolio.architecture.bottomsheet.LansavioBottomSheetDialog
import com.solvolio.architecture.bottomsheet.LansavioBottomSheetItem
import com.solvolio.architecture.facetfilter.view.SearchComponent
import com.solvolio.commonlogos.R
import com.solvolio.notes.model.NoteCategory
import com.solvolio.notes.viewinterface.IItemClickListener
import com.solvolio.notes.viewinterface.INoteCategoriesView
import com.solvolio.notes.viewinterface.INotesParentFragment
import com.solvolio.notes.viewpresenter.NotesCategoriesPresenter
import com.solvolio.utility.android.ApplicationUtility
import com.solvolio.utility.android.ClearableAutoCompleteTextView
import com.solvolio.utility.android.ContextUtility
import com.solvolio.workspace.WorkspaceControlService

/**
 * A fragment representing a list of categories to search notes.
 */
class NotesCategoriesFragment : Fragment(), IItemClickListener, INoteCategoriesView {

    /**
     * Created in onCreate rather than in onCreateView, so its rows outlive a destroyed and
     * recreated view; onCreateView only loads content when the adapter is empty.
     */
    private lateinit var adapter: CategoryAdapter
    private lateinit var recyclerView: RecyclerView
    private lateinit var searchBox: ClearableAutoCompleteTextView
    private lateinit var searchComponent: SearchComponent
    private lateinit var selectionOptions: ConstraintLayout
    private lateinit var numberSelectedView: TextView
    private lateinit var multiSelectKebab: ImageView
    private lateinit var swipeRefresh: SwipeRefreshLayout
    /**
     * Reassigned each time the new-notebook dialog is built; the createNotebook listener reads
     * whichever instance was assigned last when Save is pressed.
     */
    private lateinit var newNotebookEditText: EditText
    /**
     * Reassigned by renameNotebook each time its dialog is built and read by the renameNotebook
     * listener on Save.
     */
    private lateinit var renameNotebookEditText: EditText
    private lateinit var loadingProgress: ProgressBar
    /**
     * Kept after onCreateView because cancelSelection calls setUpToolbar again with it to restore
     * the normal toolbar.
     */
    private lateinit var fragmentTitle: String
    private lateinit var searchHint: String

    /**
     * Decides which rows setUpContent produces, which loader the scroll listener calls, and which
     * menu items and bottom-sheet actions appear.
     */
    private lateinit var currentScreen: NotesScreenType
    private var previousScreen: NotesScreenType? = null
    /**
     * Paging cursor returned with the last page; null means either that no page has been fetched
     * yet or that no further page exists. Refresh and reload reset it to null so loading restarts
     * from the first page.
     */
    private var nextNotebookKey: String? = null

    /**
     * Stays 0 until onCreateView reads the tint colour, which it does before setUpContent so that
     * locally built rows and presenter requests get the real colour.
     */
    private var iconTintColor: Int = 0
    private var selectionMode = false

    /**
     * True from the moment a request is issued until load() receives its result; it stops the
     * scroll listener from sending duplicate page requests and stops syncingComplete from starting
     * a second setup.
     */
    private var loading = false
    /**
     * Set just before the code writes the search box itself, so the text-changed listener skips
     * the refresh that a user edit would trigger.
     */
    private var setSearchBoxText = false

    /**
     * Bound to this fragment for the fragment's whole life; its jobs are cancelled in onDestroy,
     * not when the view is destroyed.
     */
    private val presenter = NotesCategoriesPresenter(this)

    /**
     * Reads the text field when the button is pressed, not when the dialog is built.
     */
    private val createNotebook = DialogInterface.OnClickListener { _, _ ->
        presenter.createNotebook(newNotebookEditText.text.toString(), iconTintColor)
    }

    /**
     * Uses only the first selected id, which matches the bottom sheet: it offers rename only when
     * exactly one notebook is selected on the NOTEBOOKS screen.
     */
    private val renameNotebook = DialogInterface.OnClickListener { _, _ ->
        val selectedIds = adapter.selectedNotebookIds
        // Renaming only a single item
        presenter.renameNotebook(selectedIds[0], renameNotebookEditText.text.toString(), iconTintColor)
    }

    /**
     * Registered only in selectItems and unregistered in cancelSelection and onDestroyView, so it
     * reacts only while the selection bar is shown. The action string must match the IntentFilter
     * used in selectItems.
     */
    private val workspaceControlsReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if ("WorkspaceControlService.SHOWING_CONTROLS_CHANGED" == intent.action) {
                adjustBottomControlMargin()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        adapter = CategoryAdapter(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.notes_categories, container, false)
        // All view lookups happen before any listener or content setup below that touches these
        // fields.
        swipeRefresh = view.findViewById(R.id.swipe_to_refresh_layout)
        recyclerView = view.findViewById(R.id.notes_categories)
        searchBox = view.findViewById(R.id.notes_search)
        searchComponent = SearchComponent()
        selectionOptions = view.findViewById(R.id.selection_options)
        numberSelectedView = view.findViewById(R.id.number_selected)
        multiSelectKebab = view.findViewById(R.id.multi_select_options)
        loadingProgress = view.findViewById(R.id.loading_progress)

        // The !! and the cast throw if the arguments were not built by newInstance, which always
        // supplies the title, hint and current screen.
        fragmentTitle = requireArguments().getString(FRAGMENT_TITLE)!!
        searchHint = requireArguments().getString(SEARCH_HINT)!!
        currentScreen = requireArguments().getSerializable(CURRENT_SCREEN) as NotesScreenType
        // newInstance stores PREVIOUS_SCREEN only when it is non-null, so without the key
        // previousScreen stays null and going back does nothing.
        if (requireArguments().containsKey(PREVIOUS_SCREEN)) {
            previousScreen = requireArguments().getSerializable(PREVIOUS_SCREEN) as NotesScreenType
        }

        // A pull-to-refresh drops the cursor and asks the presenter to refresh. The spinner is
        // hidden at once, while loading stays true so scroll paging is blocked until the refreshed
        // page arrives.
        swipeRefresh.setOnRefreshListener {
            loading = true
            swipeRefresh.isRefreshing = false
            nextNotebookKey = null
            presenter.refreshItems()
        }

        multiSelectKebab.setOnClickListener {
            showBottomSheetDialog(adapter.selectedNotebookIds)
        }

        val linearLayoutManager = LinearLayoutManager(context)
        recyclerView.layoutManager = linearLayoutManager
        // Requests the next page only while scrolling down, only when a cursor exists and no
        // request is in flight, and only near the end of the list. The current search text is
        // passed so the new page matches the filter used for the earlier ones.
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (dy > 0 && nextNotebookKey != null && !loading && recyclerView.isNearingEnd()) {
                    loading = true
                    // Only the two notebook lists page; on other screens this branch sets loading
                    // but sends no request.
                    if (currentScreen == NotesScreenType.TRASH_NOTEBOOKS) {
                        presenter.loadTrashedNotebooks(
                            nextNotebookKey,
                            iconTintColor,
                            (searchBox.text?.toString() ?: "")
                        )
                    } else if (currentScreen == NotesScreenType.NOTEBOOKS) {
                        presenter.load(
                            nextNotebookKey,
                            iconTintColor,
                            (searchBox.text?.toString() ?: "")
                        )
                    }
                }
            }
        })

        // The fixed main-category rows get no divider lines; every other screen does.
        if (currentScreen != NotesScreenType.MAIN_CATEGORIES) {
            recyclerView.addItemDecoration(
                DividerItemDecoration(
                    recyclerView.context,
                    (recyclerView.layoutManager as LinearLayoutManager).orientation
                )
            )
        }

        // setUpContent repeats this check because it can run again later through reloadItems or
        // syncingComplete.
        if (currentScreen == NotesScreenType.MAIN_CATEGORIES
            || currentScreen == NotesScreenType.TRASH
        ) {
            // Disable swipe refresh for main categories screen and trash
            swipeRefresh.isEnabled = false
        }

        setUpToolbar(fragmentTitle)
        setUpSearchBox(searchHint)

        // Override back button to cancel selection or go to previous screen
        lifecycle.addObserver(
            BackButtonLifecycleObserver(
                activity,
                { true },
                {
                    // Returns true when the back press is handled here. Nothing is handled unless
                    // the parent reports this screen as visible. Selection mode is cancelled
                    // first; outside selection, a modal parent goes to the previous screen, and
                    // otherwise false leaves the press to default handling.
                    val notesParentFragment = (parentFragment as? INotesParentFragment)
                    if (notesParentFragment?.currentlyVisible() == true) {
                        if (selectionMode) {
                            cancelSelection()
                            true
                        } else if (isModal()) {
                            goToPreviousScreen()
                            true
                        } else {
                            false
                        }
                    } else {
                        false
                    }
                }
            )
        )

        // Must come before setUpContent so that rows built by mainCategoriesItems and the loader
        // requests carry the resolved tint.
        iconTintColor = ContextCompat.getColor(requireContext(), R.color.editor_item_icon_tint_color)
        adapter.setColorFilterForIcons(iconTintColor)
        recyclerView.adapter = adapter

        // After this point, the recycler view and adapter should be initialized
        if (adapter.getItemCount() == 0) {
            setUpContent()
        }

        WorkspaceControlService.createTouchListener(requireContext(), { true }, { true }).let {
            recyclerView.setOnTouchListener(it)
        }
        return view
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        // setUpContent in onCreateView wrote the box before this listener existed, so its flag is
        // cleared here. The listener clears it after every change, so only a write made while it
        // is attached is skipped.
        setSearchBoxText = false
        // Attached only once state restoration is done. A text change the user makes updates the
        // parent's stored query and refreshes the list, while a write by setUpContent is skipped
        // through the flag.
        searchComponent.attach(requireActivity(), searchBox, onTextChanged = {
            if (!setSearchBoxText) {
                (parentFragment as? INotesParentFragment)?.updateSearchText(searchBox.text.toString())
                presenter.refreshItems()
            }
            setSearchBoxText = false
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Detach balances the attach in onViewStateRestored. LocalBroadcastManager ignores
        // unregistering a receiver that is not registered, so this also covers leaving the view
        // outside selection mode.
        searchComponent.detach()
        LocalBroadcastManager.getInstance(ApplicationUtility.getApplicationContext())
            .unregisterReceiver(workspaceControlsReceiver)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Presenter work is cancelled only here because the presenter belongs to the fragment
        // instance, not to its view.
        presenter.cancelJobs()
    }

    /**
     * Go to the screen of the clicked category
     */
    override fun onItemClick(adapterPosition: Int, category: NoteCategory) {
        // Rows in the trashed-notebooks list do not open; everywhere else the parent navigates to
        // the row's screen type, passing the row id, which is null for the fixed rows.
        if (currentScreen != NotesScreenType.TRASH_NOTEBOOKS) {
            (parentFragment!! as INotesParentFragment).goToNotesScreen(
                category.notesScreenType,
                category.id
            )
        }
    }

    override fun onItemLongClick(category: NoteCategory) {
        // Selection starts only on the two notebook lists and only for rows with a non-blank id,
        // so fixed rows with null ids never start it.
        if (currentScreen == NotesScreenType.NOTEBOOKS || currentScreen == NotesScreenType.TRASH_NOTEBOOKS) {
            category.id?.let {
                if (it.isNotBlank()) {
                    presenter.selectNotebooks(it)
                }
            }
        }
    }

    /**
     * A count of 0 disables and greys the kebab and hides the count. The controls are re-enabled
     * only when the count view is not yet visible, meaning the count has just left 0. For example,
     * going from 0 to 1 re-enables them, while going from 1 to 2 only changes the text.
     */
    override fun updateSelectionCount(count: Int) {
        numberSelectedView.text = getString(R.string.notes_selected_count, count)
        if (count == 0) {
            multiSelectKebab.isEnabled = false
            val disabledColor = ContextCompat.getColor(requireContext(), R.color.disabled_color)
            multiSelectKebab.setColorFilter(disabledColor, PorterDuff.Mode.SRC_IN)
            numberSelectedView.visibility = View.GONE
        } else if (count > 0) {
            if (numberSelectedView.visibility != View.VISIBLE) {
                multiSelectKebab.isEnabled = true
                multiSelectKebab.clearColorFilter()
                numberSelectedView.visibility = View.VISIBLE
            }
        }
    }

    override fun progressBarVisible(visible: Boolean) {
        if (visible) {
            loadingProgress.visibility = View.VISIBLE
        } else {
            loadingProgress.visibility = View.GONE
        }
    }

    /**
     * Clears rows and cursor before rebuilding, because load() appends and would otherwise add the
     * new rows after the old ones.
     */
    override fun reloadItems() {
        adapter.clearItems()
        nextNotebookKey = null
        setUpContent()
    }

    /**
     * The single entry point for both presenter pages and locally built rows: it ends the
     * in-flight state, records the cursor (null ends paging) and appends the rows.
     */
    override fun load(notebooks: List<NoteCategory>, nextNotebookKey: String?) {
        loading = false
        this.nextNotebookKey = nextNotebookKey
        adapter.addItems(notebooks)
    }

    /**
     * Builds two fixed rows, one for trashed notes and one for trashed notebooks, each carrying
     * its count. It does nothing if the fragment has no context, since getString and
     * requireContext need one.
     */
    override fun loadTrashCount(numberOfNotebooks: Int, numberOfNotes: Int) {
        val categories = mutableListOf<NoteCategory>()
        if (context != null) {
            categories.add(
                NoteCategory(
                    null,
                    getString(R.string.notes_all_trashed_notes),
                    numberOfNotes,
                    R.drawable.ic_menu_note_box,
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.notes_trashed_note_icon_color
                    ),
                    false,
                    NotesScreenType.TRASH_NOTES
                )
            )
            categories.add(
                NoteCategory(
                    null,
                    getString(R.string.notes_notebooks_trashed_title),
                    numberOfNotebooks,
                    R.drawable.ic_menu_notebook,
                    iconTintColor,
                    false,
                    NotesScreenType.TRASH_NOTEBOOKS
                )
            )
            // Passes the current cursor through unchanged; the call here is mainly to clear
            // loading and add the rows.
            load(categories, nextNotebookKey)
        }
    }

    override fun setNoteNotebook(notebook: NoteCategory?) {
        // Not implemented
    }

    override fun loadNewNotebook(notebook: NoteCategory) {
        // Adds one created notebook without clearing the list or touching the paging cursor.
        adapter.addNotebooks(listOf(notebook))
    }

    override fun createNewNote(noteId: String) {
        // Silently ignored when the parent does not implement the interface.
        if (parentFragment is INotesParentFragment) {
            (parentFragment as INotesParentFragment).createNewNote(noteId)
        }
    }

    /**
     * Enters selection mode. It disables pull-to-refresh, marks the given notebook, redraws every
     * row so each shows its selection state, swaps in the cancel toolbar and shows the selection
     * bar. The margin is set for the current control state before the receiver starts tracking
     * later changes.
     */
    override fun selectItems(notebookId: String) {
        swipeRefresh.isEnabled = false
        selectionMode = true
        adapter.setSelection(selectionMode, notebookId)
        adapter.notifyItemRangeChanged(0, adapter.getItemCount())
        setToolbarCancel()
        selectionOptions.visibility = View.VISIBLE
        adjustBottomControlMargin()
        LocalBroadcastManager.getInstance(ApplicationUtility.getApplicationContext())
            .registerReceiver(
                workspaceControlsReceiver,
                IntentFilter("WorkspaceControlService.SHOWING_CONTROLS_CHANGED")
            )
    }

    override fun updateNotebookItem(noteCategory: NoteCategory) {
        adapter.updateItem(noteCategory)
    }

    /**
     * Setup UI based on whether we attempted to refresh any items or not
     */
    fun syncingComplete() {
        // The parent may call this before onCreate has created the adapter; reading an
        // uninitialised lateinit would throw.
        if (this::adapter.isInitialized) {
            // Check if there has been an update while views weren't instantiated
            if (adapter.getItemCount() == 0 && !loading) {
                // Loads only when the list is empty and no request is pending, so a request
                // already in flight is not duplicated.
                setUpContent()
            }
        }
    }

    private fun setUpSearchBox(searchHint: String) {
        searchBox.hint = searchHint
        // The main categories and trash summary are short fixed lists, so their search box is
        // hidden.
        if (!showSearchForScreen()) {
            searchBox.visibility = View.GONE
        }
    }

    private fun setUpContent() {
        // Set first so the scroll listener and syncingComplete see a request as in flight.
        loading = true
        // Search text precedence is the parent model's query, then the box's own text, then an
        // empty string.
        val currentSearchText =
            (parentFragment as INotesParentFragment).getModel()?.searchQuery
                ?: searchBox.text?.toString() ?: ""
        // Writes the box only when it is blank, so text the user has typed is never overwritten.
        // For example, with a parent query of "abc" and an empty box, the box becomes "abc" and
        // the flag makes the listener skip its refresh.
        if (searchBox.text.isBlank()) {
            setSearchBoxText = true
            searchBox.setText(currentSearchText)
        }

        if (currentScreen == NotesScreenType.MAIN_CATEGORIES
            || currentScreen == NotesScreenType.TRASH
        ) {
            // Disable swipe refresh for main categories screen and trash
            swipeRefresh.isEnabled = false
        }

        // Main categories are built locally, the trash summary asks only for counts, and the two
        // notebook lists request a page starting at nextNotebookKey.
        when (currentScreen) {
            NotesScreenType.MAIN_CATEGORIES -> mainCategoriesItems()
            NotesScreenType.NOTEBOOKS -> presenter.load(
                nextNotebookKey,
                iconTintColor,
                currentSearchText
            )
            NotesScreenType.TRASH -> presenter.loadTrashCount()
            NotesScreenType.TRASH_NOTEBOOKS -> presenter.loadTrashedNotebooks(
                nextNotebookKey,
                iconTintColor,
                currentSearchText
            )
            else -> {
                Log.e(
                    "NotesCategoriesFragment",
                    "Screen $currentScreen" + "not supported for this fragment."
                )
            }
        }
    }

    private fun goToPreviousScreen() {
        // Does nothing when there is no previous screen or the parent lacks the interface.
        if (parentFragment is INotesParentFragment && previousScreen != null) {
            (parentFragment as INotesParentFragment).goToNotesScreen(previousScreen!!)
        }
    }

    private fun mainCategoriesItems() {
        // Three fixed rows with null ids and null counts, each pointing at the screen it opens;
        // they go through load() so loading is cleared.
        val categories = mutableListOf<NoteCategory>()
        categories.add(
            NoteCategory(
                null,
                getString(R.string.notes_categories_all_notes),
                null,
                R.drawable.ic_menu_notes,
                iconTintColor,
                false,
                NotesScreenType.ALL_NOTES
            )
        )
        categories.add(
            NoteCategory(
                null,
                getString(R.string.notes_categories_notebooks),
                null,
                R.drawable.ic_menu_notebook,
                iconTintColor,
                false,
                NotesScreenType.NOTEBOOKS
            )
        )
        categories.add(
            NoteCategory(
                null,
                getString(R.string.notes_categories_trash),
                null,
                R.drawable.ic_menu_trash,
                iconTintColor,
                false,
                NotesScreenType.TRASH
            )
        )
        load(categories, nextNotebookKey)
    }

    private fun setUpToolbar(title: String) {
        // Does nothing unless the parent supplies a toolbar. Main categories show no up arrow;
        // other screens use it to go to the previous screen.
        val notesParentFragment = parentFragment as? INotesParentFragment
        notesParentFragment?.getToolbar()?.let { toolbar ->
            toolbar.title = title
            // Back button
            if (currentScreen == NotesScreenType.MAIN_CATEGORIES) {
                // Don't allow going backward
                notesParentFragment.showHomeAsUp(false) { }
            } else {
                notesParentFragment.showHomeAsUp(true) {
                    goToPreviousScreen()
                }
            }

            // Toolbar actions
            val menu = toolbar.menu
            // Clears the menu before inflating because setToolbarCancel may have replaced it, and
            // inflating without clearing would add the items twice.
            menu.clear()
            MenuInflater(context).inflate(R.menu.categories_toolbar_menu, menu)
            if (currentScreen != NotesScreenType.NOTEBOOKS) {
                menu.findItem(R.id.new_notebook).isVisible = false
            }
            // MODULATE multiplies each icon's colours by the theme's menu icon tint.
            val iconColorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                ContextUtility.obtainStyledColorAttribute(requireContext(), R.attr.menuItemIconTintColor),
                BlendModeCompat.MODULATE
            )
            // The edit action appears only on the two notebook lists, which are the only screens
            // with a selection mode.
            if (currentScreen == NotesScreenType.TRASH_NOTEBOOKS || currentScreen == NotesScreenType.NOTEBOOKS) {
                menu.findItem(R.id.edit_notebooks).apply {
                    isVisible = true
                    icon.colorFilter = iconColorFilter
                }
            }
            if (currentScreen == NotesScreenType.TRASH ||
                currentScreen == NotesScreenType.TRASH_NOTEBOOKS) {
                // Don't allow creating notes in the trash
                menu.findItem(R.id.new_note).isVisible = false
            }
            menu.findItem(R.id.notes_view_settings).icon.colorFilter = iconColorFilter
            notesParentFragment.setSyncingIcon()

            // Returns true for every item, so the toolbar consumes all menu clicks. edit_notebooks
            // asks the presenter to select without an initial notebook id.
            toolbar.setOnMenuItemClickListener { item ->
                when (item.itemId) {
                    R.id.new_note -> {
                        presenter.createNewNote()
                    }
                    R.id.new_notebook -> {
                        createNewNotebook()
                    }
                    R.id.edit_notebooks -> {
                        presenter.selectNotebooks()
                    }
                    R.id.notes_view_settings -> {
                        (parentFragment as? INotesParentFragment)?.showViewSettings()
                    }
                    else -> {
                        println("Item title ${item.title}")
                    }
                }
                true
            }
        }
    }

    /**
     * Replaces the whole menu with a single cancel item; cancelSelection calls setUpToolbar to
     * restore the normal menu.
     */
    private fun setToolbarCancel() {
        val notesParentFragment = parentFragment as? INotesParentFragment
        notesParentFragment?.getToolbar()?.let { toolbar ->
            val menu = toolbar.menu
            menu.clear()
            MenuInflater(context).inflate(R.menu.notes_toolbar_menu_cancel, menu)
            toolbar.setOnMenuItemClickListener { item ->
                when (item.itemId) {
                    R.id.cancel_menu_item -> {
                        cancelSelection()
                    }
                    else -> {
                        println("Item title ${item.title}")
                    }
                }
                true
            }
        }
    }

    /**
     * Undoes each step of selectItems in turn: it re-enables refresh, clears the marks, redraws
     * the rows, restores the toolbar, hides the bar and stops listening for control changes.
     */
    private fun cancelSelection() {
        swipeRefresh.isEnabled = true
        selectionMode = false
        adapter.setSelection(selectionMode)
        adapter.notifyItemRangeChanged(0, adapter.getItemCount())
        setUpToolbar(fragmentTitle)
        selectionOptions.visibility = View.GONE
        LocalBroadcastManager.getInstance(ApplicationUtility.getApplicationContext())
            .unregisterReceiver(workspaceControlsReceiver)
    }

    /**
     * Gives the selection bar a bottom margin equal to the theme's workspaceControlHeight when
     * workspace controls are showing and the parent is not in the top worksheet section; otherwise
     * the margin is 0. It does nothing without an INotesParentFragment parent or without margin
     * layout params.
     */
    private fun adjustBottomControlMargin() {
        val showingWorkspaceControls =
            WorkspaceControlService.get(context)?.showingControls() == true
        val notesParentFragment = parentFragment as? INotesParentFragment
        notesParentFragment?.let { parentFragment ->
            val isInTopWorksheetSection = parentFragment.isInTopWorksheetSection()
            val params = selectionOptions.layoutParams as? ViewGroup.MarginLayoutParams
            if (params != null) {
                if (showingWorkspaceControls && !isInTopWorksheetSection) {
                    // we should add extra margin
                    params.bottomMargin =
                        ContextUtility.obtainStyledIntegerDimension(
                            context,
                            R.attr.workspaceControlHeight
                        )
                } else {
                    params.bottomMargin = 0
                }
                // Reassigning the params makes the view lay out again with the new margin.
                selectionOptions.layoutParams = params
            }
        }
    }

    private fun createNewNotebook() {
        // A new view is inflated for each dialog, and newNotebookEditText is rebound to it before
        // the createNotebook listener can read it.
        val editTextView = LayoutInflater.from(context).inflate(R.layout.new_notebook_popup, null)
        newNotebookEditText = editTextView.findViewById(R.id.new_document_name)
        val alertBuilder = AlertDialog.Builder(context)
        alertBuilder
            .setTitle(R.string.notes_new_notebook)
            .setMessage(R.string.notes_new_notebook_message)
            .setView(editTextView)
            .setPositiveButton(
                R.string.notes_new_notebook_save,
                createNotebook
            )
            .setNegativeButton(R.string.notes_new_notebook_cancel, null) // do nothing
        alertBuilder.create().show()
    }

    private fun renameNotebook(notebookId: String) {
        val editTextView = LayoutInflater.from(context)
            .inflate(R.layout.rename_document_popup, null)
        renameNotebookEditText = editTextView.findViewById(R.id.new_document_name)
        // Prefills the current title so the user edits it rather than retyping it.
        val existingName = adapter.getTitleForNotebook(notebookId)
        renameNotebookEditText.setText(existingName)
        // Place cursor at end of text box
        renameNotebookEditText.setSelection(renameNotebookEditText.text.length)

        val alertBuilder = AlertDialog.Builder(context)
        alertBuilder
            .setTitle(R.string.notes_rename_notebook)
            .setMessage(R.string.notes_rename_notebook_message)
            .setView(editTextView)
            .setPositiveButton(
                R.string.notes_new_notebook_save,
                renameNotebook
            )
            .setNegativeButton(R.string.notes_new_notebook_cancel, null) // do nothing
        alertBuilder.create().show()
    }

    /**
     * All four actions are built, and the current screen decides which are added. NOTEBOOKS gets
     * rename (only when exactly one notebook is selected) and trash; TRASH_NOTEBOOKS gets restore
     * and permanent delete.
     */
    private fun showBottomSheetDialog(selectedIds: List<String>) {
        val bottomSheetItems = mutableListOf<LansavioBottomSheetItem>()
        val renameItem =
            LansavioBottomSheetItem(R.string.notes_rename,
                onClickAction = {
                    renameNotebook(selectedIds[0])
                }
            )
        val restoreItem =
            LansavioBottomSheetItem(R.string.notes_trash_restore,
                onClickAction = {
                    presenter.restoreNotebookIds(selectedIds)
                }
            )
        val trashItem =
            LansavioBottomSheetItem(R.string.notes_move_to_trash,
                onClickAction = {
                    presenter.trashNotebooks(selectedIds)
                }
            )
        val deleteItem =
            LansavioBottomSheetItem(R.string.notes_trash_permanently_delete,
                onClickAction = {
                    presenter.permanentlyDeleteNotebookIds(selectedIds)
                }
            )
        // With no selection the sheet is not shown at all; the kebab is also disabled at a count
        // of 0.
        if (selectedIds.isNotEmpty()) {
            when (currentScreen) {
                NotesScreenType.NOTEBOOKS -> {
                    if (selectedIds.size == 1) {
                        bottomSheetItems.add(renameItem)
                    }
                    bottomSheetItems.add(trashItem)
                }
                NotesScreenType.TRASH_NOTEBOOKS -> {
                    bottomSheetItems.add(restoreItem)
                    bottomSheetItems.add(deleteItem)
                }
                else -> {
                    Log.e(
                        "NotesCategoriesFragment",
                        "Multi Select is not supported for $currentScreen screen."
                    )
                }
            }
            LansavioBottomSheetDialog(requireContext(), bottomSheetItems).show()
        }
    }

    private fun showSearchForScreen(): Boolean {
        return currentScreen != NotesScreenType.MAIN_CATEGORIES &&
            currentScreen != NotesScreenType.TRASH
    }

    private fun isModal(): Boolean {
        // False when the parent does not implement the interface.
        return (parentFragment as? INotesParentFragment)?.isModal() == true
    }

    companion object {
        /**
         * Bundle keys shared by newInstance, which writes them, and onCreateView, which reads
         * them.
         */
        private const val FRAGMENT_TITLE = "FragmentTitle"
        private const val SEARCH_HINT = "SearchHint"
        private const val CURRENT_SCREEN = "CurrentScreen"
        private const val PREVIOUS_SCREEN = "PreviousScreen"

        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @return A new instance of fragment NotesCategoriesFragment.
         */
        @JvmStatic
        fun newInstance(
            fragmentTitle: String,
            searchHint: String,
            previousScreen: NotesScreenType?,
            currentScreen: NotesScreenType
        ) =
            NotesCategoriesFragment().apply {
                arguments = Bundle().apply {
                    putString(FRAGMENT_TITLE, fragmentTitle)
                    putString(SEARCH_HINT, searchHint)
                    putSerializable(CURRENT_SCREEN, currentScreen)
                    // A null previous screen is left out of the bundle, and onCreateView's
                    // containsKey check relies on that.
                    if (previousScreen != null) {
                        putSerializable(PREVIOUS_SCREEN, previousScreen)
                    }
                }
            }
    }
}
