/*
 * Lets the user pick a highlight style from palette groups in an expandable list, either for an
 * existing note or for a new highlight over a text range. onCreateView reads the arguments into
 * fields, builds the adapter and asks the presenter to load the note; the presenter then calls
 * setUpStyle, which records the starting style, expands the matching palette and scrolls to it.
 * Child clicks store the picked style, and the toolbar's done item runs goBackWithNewHighlight.
 * That method maps the pick to a NoteHighlight and then creates a highlight, saves the note's
 * style, or just closes when nothing changed.
 */
package com.solvolio.notes.view

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ExpandableListView
import androidx.appcompat.widget.Toolbar
import com.lansavio.notesapi.v1.models.NoteHighlight
import com.solvolio.architecture.BackButtonLifecycleObserver
import com.solvolio.commonlogos.R
import com.solvolio.digitallibrary.visualmarkup.VisualMarkupInternalStyle
import com.solvolio.digitallibrary.visualmarkup.VisualMarkupNamedStyle
import com.solvolio.documents.contracts.highlighting.HighlightingManager
import com.solvolio.navigation.ScreenNavigator
import com.solvolio.notes.model.NoteHighlightIcon
import com.solvolio.notes.model.NoteIconStyle
import com.solvolio.notes.viewinterface.IHighlightStyle
import com.solvolio.notes.viewinterface.INotesParentFragment
import com.solvolio.notes.viewpresenter.HighlightStylePresenter
import com.solvolio.utility.android.CrashUtility
import com.solvolio.workspace.WorkspaceAnimationFragment

/**
 * Implements IHighlightStyle so the presenter can push the loaded style and ask for a group to be
 * expanded or the screen to be dismissed.
 */
class HighlightStyleFragment : WorkspaceAnimationFragment(),
        IHighlightStyle {
    private lateinit var expandableListAdapter: ExpandableListAdapter
    private lateinit var noteId: String
    private lateinit var noteIconStyle: NoteIconStyle
    private lateinit var expandableListView: ExpandableListView
    private lateinit var presenter: HighlightStylePresenter
    /**
     * initialStyle and initialHighlightStyle keep the style as loaded, so goBackWithNewHighlight
     * can tell whether the user changed anything.
     */
    private lateinit var initialStyle: String
    /**
     * lateinit: setUpStyle or a child click must assign it before goBackWithNewHighlight reads it.
     */
    private lateinit var newStyle: String
    /**
     * Null until a child row is clicked; while it stays null, goBackWithNewHighlight keeps the
     * NoteHighlight set in setUpStyle.
     */
    private var newVisualMarkupStyle: VisualMarkupNamedStyle? = null
    private lateinit var initialHighlightStyle: NoteHighlight
    private lateinit var newHighlightStyle: NoteHighlight
    private lateinit var toolbar: Toolbar
    private lateinit var fragmentTitle: String
    private var resourceId = ""
    private var resourceVersion = ""
    /**
     * -1 means no text range was given and selects note mode; any other value makes loadNote's
     * flag true and makes the done action create a highlight.
     */
    private var textRangeLength = -1
    private var textRangeOffset = -1
    private val TAG = "HighlightStyleFragment"

    companion object {
        @JvmStatic
        fun newInstance(noteId: String?, fragmentTitle: String): HighlightStyleFragment {
            val bundle = Bundle()
            if (!noteId.isNullOrEmpty()) {
                bundle.putString("NoteId", noteId)
            }
            bundle.putString("FragmentTitle", fragmentTitle)
            val fragment = HighlightStyleFragment()
            fragment.arguments = bundle
            return fragment
        }

        @JvmStatic
        fun newInstance(resourceId: String?, version: String?, length: Int, offset: Int): HighlightStyleFragment {
            val bundle = Bundle()
            if (!resourceId.isNullOrEmpty()) {
                bundle.putString("ResourceId", resourceId)
            }
            if (!version.isNullOrEmpty()) {
                bundle.putString("ResourceVersion", version)
            }
            bundle.putInt("TextRangeLength", length)
            bundle.putInt("TextRangeOffset", offset)
            val fragment = HighlightStyleFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        CrashUtility.logMessage(Log.DEBUG, TAG,"highlightstylefragment_oncreateview")
        val view = inflater.inflate(R.layout.note_highlight_style, container, false)
        presenter = HighlightStylePresenter(this)
        toolbar = view.findViewById(R.id.toolbar)
        toolbar.setNavigationOnClickListener {
            goToPreviousScreen()
        }

        // The id is optional; without it the presenter is asked to load an empty id.
        noteId = if (this.requireArguments().containsKey("NoteId")) {
            requireArguments().getString("NoteId")!!
        } else {
            ""
        }
        fragmentTitle = if(this.requireArguments().containsKey("FragmentTitle"))
            this.requireArguments().getString("FragmentTitle")!!
        else
            getString(R.string.notes_highlight_toolbar_title)

        if(this.requireArguments().containsKey("ResourceId")) {
            resourceId = requireArguments().getString("ResourceId")!!
        }
        if(this.requireArguments().containsKey("ResourceVersion")) {
            resourceVersion = requireArguments().getString("ResourceVersion")!!
        }
        if(this.requireArguments().containsKey("TextRangeLength")) {
            textRangeLength = requireArguments().getInt("TextRangeLength")
        }
        if(this.requireArguments().containsKey("TextRangeOffset")) {
            textRangeOffset = requireArguments().getInt("TextRangeOffset")
        }

        setUpToolbar(fragmentTitle)

        expandableListAdapter = ExpandableListAdapter(requireContext())
        // The adapter gets the palette list and the palette map through two setPalettes overloads
        // before it is attached to the list.
        expandableListAdapter.setPalettes(NoteHighlightIcon.getPalettes(requireContext()))
        expandableListAdapter.setPalettes(NoteHighlightIcon.getPaletteMap(requireContext()))
        expandableListView = view.findViewById(R.id.highlight_list_expand)
        expandableListView.setAdapter(expandableListAdapter);

        // A null child still overwrites newVisualMarkupStyle and clears an earlier pick, while
        // newStyle and the check mark stay as they were. Returning true marks the click as
        // handled.
        expandableListView.setOnChildClickListener({ parent: ExpandableListView, v:View, groupPosition, childPosition, id ->
            val namedStyle = expandableListAdapter.getChild(groupPosition,childPosition)
            if (namedStyle != null) {
                expandableListAdapter.setCheckMark(namedStyle)
                newStyle = namedStyle.stylePath
            }
            newVisualMarkupStyle = namedStyle
            true
        })

        // The system back button takes the same path as the toolbar navigation icon.
        lifecycle.addObserver(BackButtonLifecycleObserver(activity, ::goToPreviousScreen))

        // Runs last because the presenter's callbacks use the adapter and list set up above.
        presenter.loadNote(noteId, textRangeLength != -1)

        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops presenter work that could otherwise call back into this fragment after it is
        // destroyed.
        presenter.cancelJobs()
    }

    override fun setUpStyle(noteIconStyle: NoteIconStyle) {
        this.noteIconStyle = noteIconStyle

        expandableListAdapter.setCheckMark(noteIconStyle, requireContext())
        expandableListAdapter.setNoteIconStyle(noteIconStyle)
        initialStyle = noteIconStyle.markupStyle
        newStyle = initialStyle
        initialHighlightStyle = noteIconStyle.highlight
        newHighlightStyle = initialHighlightStyle

        // getPalettePosition returns 0 when no group from index 1 on matches, so 0 means nothing
        // is expanded.
        val position = getPalettePosition(noteIconStyle)
        if (position != 0) {
            expandItem(position)
        }

        // Example: the style is the second child of expanded group 1. getScrollPosition returns 4,
        // so the list scrolls to row 2, which keeps a row of context above the match. Results of 3
        // or less are not scrolled.
        var scrollPos = getScrollPosition(noteIconStyle.markupStyle)
        if (scrollPos > 3) {
            scrollPos -= 2
            smoothScrollToPositionFromTop(scrollPos)
        }
    }

    override fun expandItem(index: Int) {
        expandableListView.expandGroup(index)
    }

    override fun dismissModal() {
        goToPreviousScreen()
    }

    /**
     * Inside an INotesParentFragment the parent closes the modal. Otherwise the navigator goes
     * back, and nothing happens if ScreenNavigator.get returns null.
     */
    private fun goToPreviousScreen() {
        val parentFragment = parentFragment
        if (parentFragment is INotesParentFragment) {
            parentFragment.closeModal()
        } else {
            ScreenNavigator.get(context)?.goBack()
        }
    }

    private fun setUpToolbar(title: String) {
        toolbar.title = title
        toolbar.menu.clear()
        // The menu is cleared first so it holds only the items from this resource.
        MenuInflater(context).inflate(R.menu.set_note_icon_toolbar, toolbar.menu)
        toolbar.setOnMenuItemClickListener { item ->
            if (item.itemId == R.id.note_style_done) {
                goBackWithNewHighlight()
            }
            // Returns true for every item, including ones other than done.
            true
        }
    }

    private fun goBackWithNewHighlight() {
        CrashUtility.logMessage(Log.DEBUG, TAG,"highlightstylefragment_gobackwithnewhighlight_start")

        // Internal highlight maps to HIGHLIGHT and internal no-highlight maps to NONE, both with
        // an empty style path. Any other named style is CUSTOM and keeps the path stored by the
        // click.
        newVisualMarkupStyle?.let {
            when {
                VisualMarkupInternalStyle.isInternalHighlightStyle(it) -> {
                    newHighlightStyle = NoteHighlight.HIGHLIGHT
                    newStyle = ""
                }
                VisualMarkupInternalStyle.isInternalNoHighlightStyle(it) -> {
                    newHighlightStyle = NoteHighlight.NONE
                    newStyle = ""
                }
                else -> {
                    newHighlightStyle = NoteHighlight.CUSTOM
                }
            }
        }

        // Text-range mode always creates a highlight, even if the style is unchanged, and this
        // branch does not navigate away itself.
        if(textRangeLength != -1) {
            HighlightingManager.getInstance().setActiveMarkupStylePath(newStyle)
            presenter.createHighlight(resourceId, resourceVersion, textRangeLength, textRangeOffset, newStyle, newHighlightStyle)
        }
        else if(initialStyle == newStyle && initialHighlightStyle == newHighlightStyle) {
            goToPreviousScreen()
            CrashUtility.logMessage(Log.DEBUG, TAG,"highlightstylefragment_gobackwithnewhighlight_end")
            return
        } else {
            HighlightingManager.getInstance().setActiveMarkupStylePath(newStyle)
            val parentFragment = parentFragment
            // A notes parent takes the new style itself. Otherwise the presenter saves it against
            // noteId before the screen closes.
            if (parentFragment is INotesParentFragment) {
                parentFragment.newNoteHighlightStyle(newStyle, newHighlightStyle)
            }else{
                presenter.updateNoteHighlightStyle(noteId, newStyle, newHighlightStyle)
                goToPreviousScreen()
            }
        }
        CrashUtility.logMessage(Log.DEBUG, TAG,"highlightstylefragment_gobackwithnewhighlight_end")
    }

    /**
     * Returns one more than the flattened row index of selectedStyle, or 0 when it is in group 0
     * or not found.
     */
    private fun getScrollPosition(selectedStyle : String?) : Int {
        // Position in the flattened list, counting group headers and children
        var iteratingIndex = 0

        // Styles in the first group need no scrolling
        var indexGroup = 0
        run loop@ {
            // return@getScrollPosition leaves the whole function from inside the forEach lambda,
            // not just the current iteration.
            val markups = NoteHighlightIcon.getMarkupStyle(expandableListAdapter.getGroup(indexGroup), requireContext())
            markups.forEach {
                if(it.stylePath ==selectedStyle) {
                    return@getScrollPosition 0
                }
            }
        }

        // Search the children of the expanded groups
        if (expandableListAdapter.groupCount > 0) {
            // Each group header adds one, and children are counted only for expanded groups,
            // following ExpandableListView's flattened rows. Example: group 0 is collapsed and
            // group 1 is expanded. The index reaches 1 and 2 for the two headers, then 3 and 4 for
            // group 1's children.
            do {
                iteratingIndex++
                if (expandableListView.isGroupExpanded(indexGroup)) {
                    run loop@ {
                        NoteHighlightIcon.getMarkupStyle(expandableListAdapter.getGroup(indexGroup), requireContext()).forEach {
                            iteratingIndex++
                            if(it.stylePath ==selectedStyle ) {
                                return@getScrollPosition iteratingIndex
                            }
                        }
                    }
                }
                indexGroup++
            } while (indexGroup < expandableListAdapter.groupCount)
        }
        return 0
    }

    /**
     * Finds the first group from index 1 on that holds a style whose plain title equals that of
     * the current colour; group 0 is never returned as a match.
     */
    private fun getPalettePosition(currentIconSelected: NoteIconStyle): Int {
        var i = 1
        val currentColour = NoteHighlightIcon.getHighlightStyle(requireContext(), currentIconSelected)
        // With fewer than two groups there is nothing to search, and the result is 0.
        if (i < expandableListAdapter.groupCount) {
            do {
                NoteHighlightIcon.getMarkupStyle(expandableListAdapter.getGroup(i), requireContext()).forEach {
                    val s = it.getPlainTitle(context)
                    if (s == currentColour?.getPlainTitle(context))
                        return i
                }
            } while (++i < expandableListAdapter.groupCount);
        }
        return 0
    }

    private fun smoothScrollToPositionFromTop(position: Int) {
        // Both calls are posted to the main looper, so they run after setUpStyle returns and after
        // the expandGroup call. The smooth scroll is queued first, then setSelection places the
        // row at the same position.
        Handler(Looper.getMainLooper()).post {  expandableListView.smoothScrollToPositionFromTop(position, 0, 0)}
        Handler(Looper.getMainLooper()).post { expandableListView.setSelection(position) }
    }
}
