/*
 * Shows a selectable list of notebooks inside a parent notes screen, with a fixed "no notebook"
 * row first, and reports the chosen notebook's id back to that parent. onCreateView reads the
 * arguments, wires the views and asks the presenter for the first page. Results come back through
 * the INoteCategoriesView overrides: load appends a page and, when needed, asks for the current
 * notebook, and setNoteNotebook puts the checkmark on it. Scrolling down fetches further pages
 * with nextNotebookKey, and pull-to-refresh or reloadItems starts over from the first page. The
 * fields loading, nextNotebookKey, currentNotebookSet, previousPosition and selectedNotebook hold
 * the paging and selection state that these calls share.
 */
package com.solvolio.notes.view

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.solvolio.architecture.BackButtonLifecycleObserver
import com.solvolio.architecture.facetfilter.view.SearchComponent
import com.solvolio.notes.model.NoteCategory
import com.solvolio.notes.viewinterface.IItemClickListener
import com.solvolio.notes.viewinterface.INoteCategoriesView
import com.solvolio.notes.viewinterface.INotesParentFragment
import com.solvolio.notes.viewpresenter.NotesCategoriesPresenter
import com.solvolio.utility.android.ClearableAutoCompleteTextView
import com.solvolio.workspace.WorkspaceAnimationFragment

class SelectNotebookFragment : WorkspaceAnimationFragment(), IItemClickListener,
    INoteCategoriesView {
    /**
     * Built with this fragment as its view when the fragment is constructed, so its jobs are
     * cancelled in onDestroy rather than onDestroyView.
     */
    private val presenter: NotesCategoriesPresenter = NotesCategoriesPresenter(this)
    private lateinit var recyclerView: RecyclerView
    private lateinit var swipeRefresh: SwipeRefreshLayout
    private lateinit var loadingProgress: ProgressBar
    private lateinit var adapter: CategoryAdapter
    /**
     * Paging cursor for the next request. Null means the first page is still to be loaded or there
     * are no more pages, and the scroll listener requests nothing while it is null.
     */
    private var nextNotebookKey: String? = null
    /**
     * Keeps page requests from overlapping. Refresh and the scroll listener set it, and load
     * clears it, which also tells load that a refresh spinner may need stopping.
     */
    private var loading: Boolean = false
    private lateinit var toolbar: Toolbar
    private lateinit var searchBox: ClearableAutoCompleteTextView
    private lateinit var newNotebook: ImageView
    private lateinit var fragmentTitle: String
    private lateinit var searchHint: String
    private lateinit var searchComponent: SearchComponent
    private var color: Int = 0

    private lateinit var noNotebook: NoteCategory
    private lateinit var selectedNotebook: NoteCategory
    /**
     * Adapter position of the checked row. It starts at 0, the "no notebook" row, and is -1 when
     * setNoteNotebook could not find the notebook among the rows loaded so far.
     */
    private var previousPosition: Int = 0
    /**
     * Whether the current notebook has been looked up since the last refresh; the refresh listener
     * sets it back to false.
     */
    private var currentNotebookSet: Boolean = false
    /**
     * Holds the empty string when no id was passed in, which load and setNewNotebook treat as "no
     * current notebook".
     */
    private lateinit var notebookId: String
    private lateinit var newNotebookEditText : EditText

    companion object {
        @JvmStatic
        fun newInstance(
            notebookId: String?,
            fragmentTitle: String,
            searchHint: String
        ): SelectNotebookFragment {
            return SelectNotebookFragment().apply {
                var bundle: Bundle = Bundle()
                // A null or empty id is left out of the bundle, so onCreateView falls back to the
                // empty string.
                notebookId?.let {
                    if(it.isNotEmpty()){
                        bundle.putString("NotebookId", notebookId)
                    }
                }
                bundle.putString("FragmentTitle", fragmentTitle)
                bundle.putString("SearchHint", searchHint)
                this.arguments = bundle
            }
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view: View =
            inflater.inflate(com.solvolio.commonlogos.R.layout.notebook_list, container, false)
        // The same tint is used for the new-notebook icon, the "no notebook" row and every
        // presenter request.
        color = ContextCompat.getColor(
            requireContext(),
            com.solvolio.commonlogos.R.color.editor_item_icon_tint_color
        )
        toolbar = view.findViewById(com.solvolio.commonlogos.R.id.toolbar)
        toolbar.setNavigationOnClickListener { goToPreviousScreen() }

        swipeRefresh = view.findViewById(com.solvolio.commonlogos.R.id.swipe_to_refresh_layout)
        recyclerView = view.findViewById(com.solvolio.commonlogos.R.id.notes_categories)

        searchBox = view.findViewById(com.solvolio.commonlogos.R.id.notebooks_search)
        searchComponent = SearchComponent()

        loadingProgress = view.findViewById(com.solvolio.commonlogos.R.id.loading_progress)

        newNotebook = view.findViewById(com.solvolio.commonlogos.R.id.new_notebook)
        newNotebook.setColorFilter(color, PorterDuff.Mode.MULTIPLY)

        // Changes in the search box restart the list through the presenter, and each page request
        // passes the box's current text as the filter.
        searchComponent.attach(requireActivity(), searchBox) { presenter.refreshItems() }

        newNotebook.setOnClickListener { createNewNotebook() }

        if (requireArguments().containsKey("NotebookId")) {
            notebookId = requireArguments().getString("NotebookId")!!
        } else {
            notebookId = ""
        }

        // Both strings must have been set, as newInstance does; a missing key makes the !! throw.
        fragmentTitle = requireArguments().getString("FragmentTitle")!!
        searchHint = requireArguments().getString("SearchHint")!!

        swipeRefresh.setOnRefreshListener {
            loading = true
            // Cleared so that the first page after the refresh looks up and re-checks the current
            // notebook.
            currentNotebookSet = false
            presenter.refreshItems()
        }

        val linearLayoutManager = LinearLayoutManager(context)
        recyclerView.layoutManager = linearLayoutManager

        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Only downward scrolling can trigger the next page.
                if (dy <= 0) return
                if (nextNotebookKey != null && !loading) {
                    if (recyclerView.isNearingEnd()) {
                        loading = true
                        presenter.load(nextNotebookKey, color, searchBox.text?.toString() ?: "")
                    }
                }
            }
        })

        recyclerView.addItemDecoration(
            DividerItemDecoration(
                recyclerView.context,
                (recyclerView.getLayoutManager() as LinearLayoutManager).orientation
            )
        )

        setUpToolbar(fragmentTitle)
        setNotesSearchHint(searchHint)

        // Null id, so selecting this row makes setNewNotebook report null to the parent.
        noNotebook = NoteCategory(
            null,
            getString(com.solvolio.commonlogos.R.string.notes_no_notebook),
            null,
            com.solvolio.commonlogos.R.drawable.ic_menu_no_notebook,
            color,
            false,
            null
        )
        adapter = CategoryAdapter(this)
        // Added before any fetched notebook, so it always sits at position 0, matching the initial
        // previousPosition.
        adapter.addItems(listOf(noNotebook))

        adapter.changeIconToCheck(
            ContextCompat.getColor(
                requireContext(),
                com.solvolio.commonlogos.R.color.editor_item_icon_tint_color
            ),
            ContextCompat.getColor(
                requireContext(),
                com.solvolio.commonlogos.R.color.notes_checkmark_color
            ),
            com.solvolio.commonlogos.R.drawable.ic_menu_checkmark
        )

        recyclerView.adapter = adapter

        // First request: nextNotebookKey is still null and the filter is whatever text the search
        // box holds.
        setUpContent()

        // The system back button closes the modal the same way as the toolbar navigation icon
        // does.
        val backButtonLifecycleObserver: BackButtonLifecycleObserver =
            BackButtonLifecycleObserver(
                activity,
                simpleGoBack = ::goToPreviousScreen
            )
        lifecycle.addObserver(backButtonLifecycleObserver)

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        searchComponent.detach()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.cancelJobs()
    }

    override fun createNewNote(noteId: String) {
    }

    /**
     * Unchecks the row recorded in previousPosition, then checks the tapped row and records it as
     * the new selection.
     */
    override fun onItemClick(adapterPosition: Int, category: NoteCategory) {
        adapter.updateCheckMark(previousPosition, false)
        adapter.updateCheckMark(adapterPosition, true)
        selectedNotebook = category
        previousPosition = adapterPosition
    }

    override fun onItemLongClick(category: NoteCategory) {
    }

    override fun progressBarVisible(visible: Boolean) {
        if (visible) {
            loadingProgress.visibility = View.VISIBLE
        } else {
            loadingProgress.visibility = View.GONE
        }
    }

    override fun updateNotebookItem(noteCategory: NoteCategory) {
    }

    /**
     * Resets to only the "no notebook" row and a null cursor, then requests the first page again.
     * currentNotebookSet is left as it is.
     */
    override fun reloadItems() {
        adapter.clearItems()
        adapter.addItems(listOf(noNotebook))
        nextNotebookKey = null
        setUpContent()
    }

    override fun load(notebooks: List<NoteCategory>, nextNotebookKey: String?) {
        // The spinner is only stopped for requests started by refresh or scrolling; a load started
        // by setUpContent leaves it untouched.
        if (loading) {
            swipeRefresh.isRefreshing = false
        }
        loading = false
        this.nextNotebookKey = nextNotebookKey
        adapter.addItems(notebooks)
        // After the first page, the current notebook is only looked up again when a notebook id
        // was passed in and no row is selected yet; with no id, the "no notebook" row is marked
        // once per refresh cycle.
        if (!currentNotebookSet || (notebookId.isNotBlank() && previousPosition == -1)) {
            presenter.getCurrentNotebook(notebookId, color)
            currentNotebookSet = true
        }
    }

    /**
     * A null notebook means the note has none, so the "no notebook" row is checked. For example,
     * if the notebook is on a page not yet loaded, position is -1: no row is checked,
     * previousPosition becomes -1, and load asks again after the next page.
     */
    override fun setNoteNotebook(notebook: NoteCategory?) {
        val noteItem = (notebook ?: noNotebook)
        val position = adapter.getPosition(noteItem)
        if (position != -1) {
            adapter.updateCheckMark(position, true)
        }
        selectedNotebook = noteItem
        previousPosition = position
    }

    override fun selectItems(notebookId: String) {
    }

    override fun updateSelectionCount(count: Int) {
    }

    private fun setNotesSearchHint(hint: String) {
        searchBox.hint = hint
    }

    /**
     * Continues from the current cursor with the current search text, so after reloadItems it
     * fetches the first page.
     */
    private fun setUpContent() {
        presenter.load(nextNotebookKey, color, searchBox.text?.toString() ?: "")
    }

    /**
     * Does nothing when the parent does not implement INotesParentFragment.
     */
    private fun goToPreviousScreen() {
        val parentFragment = parentFragment
        if (parentFragment is INotesParentFragment) {
            parentFragment.closeModal()
        }
    }

    private fun setUpToolbar(fragmentTitle: String) {
        toolbar.title = fragmentTitle
        val toolbarMenu = toolbar.menu
        // The menu is cleared before inflating so that calling this again does not add the items
        // twice.
        toolbarMenu.clear()
        val inflater: MenuInflater = MenuInflater(context)
        inflater.inflate(com.solvolio.commonlogos.R.menu.set_notebook_toolbar, toolbarMenu)
        // Every menu click is reported as handled; only the done item acts.
        toolbar.setOnMenuItemClickListener { menuItem ->
            if (menuItem.itemId == com.solvolio.commonlogos.R.id.notebook_done) {
                setNewNotebook()
            } else {
                println("Item title " + menuItem.title)
            }
            true
        }
    }

    private fun setNewNotebook(){
        // Unlike goToPreviousScreen, this cast throws if there is no parent or the parent does not
        // implement INotesParentFragment.
        val notesParentFragment = parentFragment as INotesParentFragment
        // selectedNotebook is only assigned by onItemClick or setNoteNotebook; before either has
        // run, the notebook id passed in is kept.
        notesParentFragment.newNotebookSelected(
            if (::selectedNotebook.isInitialized) selectedNotebook.id else notebookId.ifBlank { null }
        )
    }

    /**
     * Reads the field that createNewNotebook set just before showing the dialog, so it takes the
     * text from the most recently opened dialog.
     */
    private val createNotebook: DialogInterface.OnClickListener =
        DialogInterface.OnClickListener { _, _ ->
            val newNotebookName: String = newNotebookEditText.text.toString()
            presenter.createNotebook(newNotebookName, color)
        }

    /**
     * Each call inflates a fresh popup and points newNotebookEditText at its field. Cancel has no
     * listener and only dismisses the dialog.
     */
    private fun createNewNotebook() {
        val alertInflater: LayoutInflater = LayoutInflater.from(context)
        val newNotebookView: View =
            alertInflater.inflate(com.solvolio.commonlogos.R.layout.new_notebook_popup, null)
        newNotebookEditText = newNotebookView.findViewById<EditText>(com.solvolio.commonlogos.R.id.new_document_name)
        val builder = AlertDialog.Builder(context)
        builder.setTitle(com.solvolio.commonlogos.R.string.notes_new_notebook)
            .setMessage(com.solvolio.commonlogos.R.string.notes_new_notebook_message)
            .setView(newNotebookView)
            .setPositiveButton(
                com.solvolio.commonlogos.R.string.notes_new_notebook_save,
                createNotebook
            )
            .setNegativeButton(
                com.solvolio.commonlogos.R.string.notes_new_notebook_cancel,
                null
            )
        val dialog: Dialog = builder.create()
        dialog.show()
    }

    override fun loadNewNotebook(notebook: NoteCategory) {
        // A notebook created from the dialog goes through addNotebooks instead of the addItems
        // call used for fetched pages.
        adapter.addNotebooks(listOf(notebook))
    }

    override fun loadTrashCount(numberOfNotebooks: Int, numberOfNotes: Int) {
    }

}
