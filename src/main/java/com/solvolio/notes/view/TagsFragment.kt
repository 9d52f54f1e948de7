/*
 * Shows a note's applied tags as removable chips above an expandable list of available tags. The
 * user can apply a listed tag, or create a new one by typing it and pressing Enter. Each user
 * action goes to TagsPresenter, which calls back through the ITagsView methods to update the chips
 * and the list adapter. Loading starts from onCreateView through initialization(), and the
 * reloading flag makes list clicks do nothing until setUpTagsList runs. Text typed into the search
 * field filters the adapter through SearchComponent, and the presenter's jobs are cancelled in
 * onDestroy.
 */
package com.solvolio.notes.view

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ExpandableListView
import android.widget.ProgressBar

import androidx.appcompat.widget.Toolbar

import com.lansavio.notesapi.v1.models.NoteTagDto
import com.google.android.flexbox.FlexboxLayout
import com.solvolio.architecture.BackButtonLifecycleObserver
import com.solvolio.architecture.facetfilter.view.ChipView
import com.solvolio.architecture.facetfilter.view.SearchComponent
import com.solvolio.commonlogos.R
import com.solvolio.notes.model.ChipNoteTag
import com.solvolio.notes.model.NoteTagCount
import com.solvolio.notes.viewinterface.INotesParentFragment
import com.solvolio.notes.viewinterface.ITagsView
import com.solvolio.notes.viewpresenter.TagsPresenter
import com.solvolio.utility.android.ClearableAutoCompleteTextView
import com.solvolio.workspace.WorkspaceAnimationFragment

/**
 * newInstance writes these argument keys, and onCreateView and initialization read them back with
 * !!, so a fragment created without that bundle throws when its view is built.
 */
private const val KEY_NOTE_ID = "NoteId"
private const val KEY_FRAGMENT_TITLE = "FragmentTitle"

open class TagsFragment : WorkspaceAnimationFragment(), ITagsView {
    private lateinit var searchComponent: SearchComponent
    /**
     * This is assigned in initialization, not in onCreateView, and the Enter key handler reads it,
     * so any subclass that overrides initialization must still assign it.
     */
    protected lateinit var tagsApplied: ChipView<ChipNoteTag>
    private lateinit var noteId: String
    private lateinit var toolbar: Toolbar
    private lateinit var fragmentTitle: String

    private lateinit var tagsSearch: ClearableAutoCompleteTextView
    protected lateinit var flexbox: FlexboxLayout
    private lateinit var tagsExpandableListView: ExpandableListView
    private lateinit var tagsListAdapter: TagsListAdapter
    private lateinit var loadingProgress: ProgressBar
    protected lateinit var presenter: TagsPresenter

    /** True while the tags list is loading; clicks on list rows are ignored meanwhile.
     * False once the list has been set up.
     */
    private var reloading: Boolean = false

    companion object {
        @JvmStatic
        fun newInstance(
            noteId: String,
            fragmentTitle: String
        ): TagsFragment {
            val fragment = TagsFragment()
            val bundle = Bundle()
            bundle.putString(KEY_NOTE_ID, noteId)
            bundle.putString(KEY_FRAGMENT_TITLE, fragmentTitle)
            fragment.arguments = bundle

            return fragment
        }
    }

    /**
     * The adapter is built once per fragment instance, before onCreateView attaches it to the list
     * view.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        tagsListAdapter = TagsListAdapter(requireContext())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.note_edit_tags, container, false)

        presenter = TagsPresenter(this)

        toolbar = view.findViewById(R.id.toolbar)
        toolbar.setNavigationOnClickListener { goToPreviousScreen() }

        flexbox = view.findViewById(R.id.tags_applied)
        tagsSearch = view.findViewById(R.id.tags_search)
        tagsExpandableListView = view.findViewById(R.id.tags_expandable_list)
        loadingProgress = view.findViewById(R.id.tags_loading_progress)

        tagsExpandableListView.setAdapter(tagsListAdapter)
        // The listener returns true, so it consumes every child click, including clicks it ignores
        // while reloading is set.
        tagsExpandableListView.setOnChildClickListener { _, _, groupPosition, childPosition, _ ->
            if (!reloading)
            {
                // Check if the clicked row is the "more" prompt row
                if (tagsListAdapter.isMorePromptRow(groupPosition, childPosition)) {
                    // A "more" prompt row asks the adapter to show more of that group instead of
                    // applying a tag.
                    tagsListAdapter.moreRequested(groupPosition)
                } else {
                    val noteTag = tagsListAdapter.getChild(groupPosition, childPosition)
                    addTag(noteTag)
                }
            }

            true
        }

        searchComponent = SearchComponent()

        // Only the ACTION_DOWN of Enter or soft-right is handled, and the matching ACTION_UP
        // returns false. Blank text, or text already shown as a chip, creates nothing, but the
        // field is still cleared and the key is consumed. For example, typing "work" while a
        // "work" chip exists just empties the field.
        tagsSearch.setOnKeyListener { _, keyCode, event ->
            when (event.action) {
                KeyEvent.ACTION_DOWN -> {
                    if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_SOFT_RIGHT) {
                        val tagText = tagsSearch.getText()?.toString() ?: ""
                        val tagAlreadyApplied = tagsApplied.isTagApplied(tagText)

                        if (! tagText.isNullOrBlank() && ! tagAlreadyApplied) {
                            createTag(tagText)
                        }

                        tagsSearch.getText().clear()

                        true
                    } else {
                        false
                    }
                }
                else -> false
            }
        }

        fragmentTitle = requireArguments().getString(KEY_FRAGMENT_TITLE)!!
        setUpToolbar(fragmentTitle)
        val backButtonCallback =
            BackButtonLifecycleObserver(activity) { goToPreviousScreen() }
        lifecycle.addObserver(backButtonCallback)

        // The spinner is shown and reloading is set before initialization starts the load, so list
        // clicks stay ignored until setUpTagsList hides the spinner and clears the flag.
        loadingProgress.visibility = View.VISIBLE
        reloading = true

        initialization()
        return view
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)

        // On each text change, the callback refilters the adapter with the field's current text,
        // treating null as empty.
        searchComponent.attach(requireActivity(), tagsSearch) { updateAutoComplete() }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pending presenter work is cancelled when the fragment instance is destroyed, not when
        // only its view is.
        presenter.cancelJobs()
    }

    override fun setUpAppliedTags(noteTagsList: List<ChipNoteTag>) {
        tagsApplied.addAllChips(noteTagsList)
    }

    /**
     * The presenter calls this once tags are loaded; it expands every group and then re-enables
     * list clicks.
     */
    override fun setUpTagsList(noteTagsList: List<NoteTagCount>) {
        loadingProgress.visibility = View.GONE
        tagsListAdapter.setItems(noteTagsList)

        // Expand all groups
        val groupCount = tagsListAdapter.groupCount
        (0 until groupCount).forEach { i ->
            tagsExpandableListView.expandGroup(i)
        }

        reloading = false
    }

    override fun allTagsList(noteTagsList: List<NoteTagCount>) {
        tagsListAdapter.setAllItems(noteTagsList)
    }

    override fun addAppliedTag(chipNoteTag: ChipNoteTag) {
        tagsApplied.addChips(listOf(chipNoteTag))
    }

    override fun removeExpandableItemView(noteTag: NoteTagCount) {
        tagsListAdapter.removeTag(noteTag)
    }

    /**
     * A newly created tag is always handed to the adapter, but addToList is false when a search is
     * active and the tag text does not start with it. The check is case-sensitive: with the search
     * "pro", a tag "home" is passed with false.
     */
    override fun addExpandableItemView(noteTag: NoteTagDto) {
        val search = tagsSearch.getText()?.toString() ?: ""
        val addToList = search.isNullOrBlank() || noteTag.plain.text.startsWith(search)

        tagsListAdapter.addItem(noteTag, addToList)
        resetExpandableList()
    }

    open fun initialization() {
        // Removing a chip sends that chip's tag through onChipRemoved to presenter.removeTag.
        tagsApplied = ChipView(flexbox, { onChipRemoved(it.noteTag) }, context)

        noteId = requireArguments().getString(KEY_NOTE_ID)!!
        presenter.loadNoteTags(noteId)
    }

    /**
     * The presenter takes a list of note ids, so the single note id is wrapped in a one-element
     * list.
     */
    open fun addTag(noteTagCount: NoteTagCount) {
        presenter.addTag(listOf(noteId), noteTagCount)
    }

    open fun createTag(tagText: String) {
        presenter.createTag(listOf(noteId), tagText)
    }

    private fun goToPreviousScreen() {
        // Closing is left to the parent fragment; if the parent does not implement
        // INotesParentFragment, the back and navigation actions do nothing.
        val parent = parentFragment as? INotesParentFragment
        parent?.closeModal()
    }

    private fun setUpToolbar(fragmentTitle: String) {
        toolbar.title = fragmentTitle
        // Clearing the menu leaves only the title and the navigation click handler on the toolbar.
        toolbar.menu.clear()
    }

    private fun updateAutoComplete() {
        val search = tagsSearch.getText()?.toString()
        tagsListAdapter.searchTextFilter(search ?: "")
        resetExpandableList()
    }

    private fun onChipRemoved(noteTag: NoteTagDto) {
        presenter.removeTag(listOf(noteId), noteTag)
    }

    /**
     * Selects group 0 when the adapter has items, then expands each group the adapter lists in
     * expandedGroupPositions after its contents change.
     */
    private fun resetExpandableList() {
        if (! tagsListAdapter.isEmpty) {
            tagsExpandableListView.setSelectedGroup(0);
        }

        tagsListAdapter.expandedGroupPositions.forEach { groupPosition ->
            tagsExpandableListView.expandGroup(groupPosition);
        }
    }
}
