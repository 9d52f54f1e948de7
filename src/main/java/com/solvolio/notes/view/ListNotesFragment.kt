/*
 * Shows the notes whose IDs it is given, inside a parent fragment that owns the toolbar and
 * navigation. newInstance puts the note IDs and a title into the arguments bundle, and
 * onCreateView reads them back. onCreateView then attaches the adapter made in onCreate to the
 * RecyclerView, sets up the toolbar and asks the presenter for the notes. loadNotes passes
 * delivered notes to the adapter, and a click on a note asks the parent to open that note. The
 * presenter's and adapter's jobs are cancelled only in onDestroy.
 */
package com.solvolio.notes.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.solvolio.commonlogos.R
import com.solvolio.navigation.ScreenNavigator
import com.solvolio.notes.model.Note
import com.solvolio.notes.viewinterface.IListNotesView
import com.solvolio.notes.viewinterface.INoteItemClickListener
import com.solvolio.notes.viewinterface.INotesParentFragment
import com.solvolio.notes.viewpresenter.ListNotesPresenter

private const val NOTE_IDS_LIST = "ListNoteIds"
private const val FRAGMENT_TITLE = "FragmentTitle"

class ListNotesFragment : Fragment(), IListNotesView, INoteItemClickListener {

    private var active = false
    /**
     * onDestroyView does not reset this flag, so a view rebuilt on the same instance does not
     * fetch the notes again. The adapter made in onCreate keeps the items it already holds.
     */
    private var notesRequested = false
    private val presenter = ListNotesPresenter(this)
    private lateinit var adapter: ListNotesAdapter

    private lateinit var recyclerView: RecyclerView
    private lateinit var noteIdsList: List<String>
    private lateinit var fragmentTitle: String

    companion object {

        @JvmStatic
        fun newInstance(noteIds: List<String>, fragmentTitle: String) =
                ListNotesFragment().apply {
                    arguments = Bundle().apply {
                        // The bundle stores an ArrayList<String>, so any other List is copied into
                        // one here.
                        putStringArrayList(NOTE_IDS_LIST, ArrayList(noteIds))
                        putString(FRAGMENT_TITLE, fragmentTitle)
                    }
                }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        adapter = ListNotesAdapter(this)
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.notes_list_of_notes, container, false)
        recyclerView = root.findViewById(R.id.list_of_notes)

        // The !! throws if the fragment was not built through newInstance. toList keeps a
        // read-only copy of the IDs.
        noteIdsList = requireArguments().getStringArrayList(NOTE_IDS_LIST)!!.toList()

        fragmentTitle = requireArguments().getString(FRAGMENT_TITLE)!!

        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.addItemDecoration(DividerItemDecoration(recyclerView.context,
                (recyclerView.layoutManager as LinearLayoutManager).orientation))
        recyclerView.adapter = adapter

        active = true

        setUpToolbar(fragmentTitle)
        setUpContent()

        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        active = false
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.cancelJobs()
        // Cancelled here, not in onDestroyView, because the presenter and adapter outlive each
        // view.
        adapter.cancelJobs()
    }

    override fun loadNotes(notes: List<Note>) {
        adapter.addItems(notes)
    }

    /**
     * This needs a parent that implements INotesParentFragment, because the hard cast throws
     * otherwise.
     */
    override fun onNoteClick(noteId: String) {
        (parentFragment as INotesParentFragment).goToNotesScreen(NotesScreenType.NOTE, noteId)
    }

    private fun setUpContent() {
        if (notesRequested) return
        notesRequested = true
        presenter.getNotes(noteIdsList)
    }

    private fun closeModal() {
        ScreenNavigator[this.context]!!.goBack()
    }

    private fun setUpToolbar(title: String) {
        fragmentTitle = title
        // This uses a safe cast, unlike onNoteClick, so without a matching parent the toolbar is
        // left alone.
        val parentFragment: INotesParentFragment? = parentFragment as? INotesParentFragment
        if (parentFragment != null) {
            val toolbar = parentFragment.getToolbar()
            toolbar?.title = title
            // Home-as-up pops this screen through ScreenNavigator, whose !! throws if none is
            // found for the context. Clearing the menu leaves this screen with no toolbar items.
            parentFragment.showHomeAsUp(true) { this.closeModal() }
            toolbar?.menu?.clear()
        }
    }
}
