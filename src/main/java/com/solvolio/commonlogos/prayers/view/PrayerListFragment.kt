/*
 * Shows one prayer list as an editable title above two recycler views, one for unanswered prayers
 * and one for answered prayers, both fed by the injected presenter. onCreate reads the list id and
 * builds the adapters, onViewCreated binds the views and asks the presenter to load, and the
 * presenter answers through loadPrayerList. loadPrayerList splits the prayers, sets section
 * visibility, decides editability and starts tracking title edits. Changes reported through
 * changeObserver, the refresh menu item and refresh all reload through the presenter, while
 * saveChanges sends the title text back.
 */
package com.solvolio.commonlogos.prayers.view

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.app.DebouncedOnMenuItemClickListener
import com.solvolio.commonlogos.app.ifChanges
import com.solvolio.commonlogos.prayers.model.PrayerList
import com.solvolio.commonlogos.prayers.model.isAnswered
import com.solvolio.commonlogos.prayers.model.isTodaysPrayers
import com.solvolio.commonlogos.prayers.presenter.PrayerListPresenter
import com.solvolio.commonlogos.prayers.viewinterface.IPrayerListView
import com.solvolio.workspace.WorkspaceControlService
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlin.properties.Delegates

@AndroidEntryPoint
class PrayerListFragment : Hilt_PrayerListFragment(), IPrayerListView {
    /**
     * The adapters receive this presenter in onCreate, so injection must have happened before
     * onCreate runs.
     */
    lateinit var presenter: PrayerListPresenter
        @Inject set

    private lateinit var prayerListId: String
    private lateinit var prayerListTitleView: EditText
    private lateinit var prayForTitleView: TextView
    private lateinit var prayerListAdapter: PrayerListAdapter
    private lateinit var prayerListView: RecyclerView
    private lateinit var answeredPrayerListAdapter: PrayerListAdapter
    private lateinit var answeredPrayerListView: RecyclerView
    private lateinit var answeredTitleView: TextView

    /**
     * Starts true, and the observer rebuilds the toolbar only on a real flip. Loading a group list
     * turns it from true to false and rebuilds once, while reloading the same list leaves the
     * toolbar alone.
     */
    private var editable: Boolean by Delegates.observable(true) { _, old, new ->
        if (new != old) {
            // Rebuild the toolbar whenever editability changes
            initializeToolbar(toolbar)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = requireArguments()
        // Throws if the fragment was built without the id argument that newInstance stores.
        prayerListId = args.getString(ARG_PRAYER_LIST_ID)!!

        // The adapters are built here rather than in onViewCreated, so they outlive a recreated
        // view and keep their prayers. Both share the same click handler.
        prayerListAdapter = PrayerListAdapter(presenter, prayerListId) { selectedPrayerId, prayerListId ->
            showPrayer(selectedPrayerId, prayerListId)
        }

        answeredPrayerListAdapter = PrayerListAdapter(presenter, prayerListId) { selectedPrayerId, prayerListId ->
            showPrayer(selectedPrayerId, prayerListId)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.prayers2_prayer_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        prayerListTitleView = view.findViewById(R.id.prayer_list_title)
        prayForTitleView = view.findViewById(R.id.pray_for)
        prayerListView = view.findViewById(R.id.prayer_list)
        answeredTitleView = view.findViewById(R.id.answered)
        answeredPrayerListView = view.findViewById(R.id.answered_prayer_list)

        initialiseRecyclerView(prayerListView, prayerListAdapter)
        initialiseRecyclerView(answeredPrayerListView, answeredPrayerListAdapter)

        val scrollView: NestedScrollView = view.findViewById(R.id.scroll_view)
        scrollView.setOnTouchListener(
            WorkspaceControlService.createTouchListener(
                requireContext(),
                { true },
                { true }))
        // On a recreated view the adapters may still hold earlier prayers, so the headers are
        // restored from their item counts.
        prayForTitleView.visibility = if (prayerListAdapter.itemCount > 0) {
            View.VISIBLE
        } else {
            View.GONE
        }
        answeredTitleView.visibility = if (answeredPrayerListAdapter.itemCount > 0) {
            View.VISIBLE
        } else {
            View.GONE
        }

        // Loads only when both sections are empty, so a list with no prayers at all is reloaded
        // each time the view is created.
        if (prayerListAdapter.itemCount == 0 && answeredPrayerListAdapter.itemCount == 0) {
            presenter.loadPrayerList(prayerListId)
        }
    }

    override fun loadPrayerList(prayerList: PrayerList) {
        // Editable only when the group id is null, empty or whitespace and the list is not today's
        // prayers. For example, a groupId of "  " still counts as blank.
        editable = prayerList.groupId.isNullOrBlank() && !prayerList.isTodaysPrayers
        prayerListTitleView.isEnabled = editable
        prayerListTitleView.setText(prayerList.title)
        // filterNot and filter use the same predicate, so every prayer lands in exactly one of the
        // two sections.
        val unansweredPrayers = prayerList.prayers.filterNot {
            it.isAnswered
        }
        prayerListAdapter.setPrayers(unansweredPrayers)
        prayForTitleView.visibility = if (unansweredPrayers.isNotEmpty()) {
            View.VISIBLE
        } else {
            View.GONE
        }
        val answeredPrayers = prayerList.prayers.filter {
            it.isAnswered
        }
        answeredPrayerListAdapter.setPrayers(answeredPrayers)
        // Unlike the unanswered section, the answered section hides its list view as well as its
        // header.
        answeredPrayerListView.visibility = if (answeredPrayers.isNotEmpty()) {
            View.VISIBLE
        } else {
            View.GONE
        }
        answeredTitleView.visibility = if (answeredPrayers.isNotEmpty()) {
            View.VISIBLE
        } else {
            View.GONE
        }
        // Runs after setText, so the loaded title is the baseline that edits are compared against.
        monitorViewChanges()
    }

    override fun deletePrayerRequested(prayerId: String, prayerListId: String) {
        val context = requireContext()
        // Ask for confirmation of the delete
        AlertDialog.Builder(context)
                .setMessage(R.string.prayers_delete_prayer)
                .setPositiveButton(R.string.ok) { dialog, _ ->
                    presenter.deletePrayer(prayerId, prayerListId)
                    dialog.dismiss()
                }
                .setNegativeButton(R.string.cancel) { dialog, _ ->
                    dialog.dismiss()
                }
                .show()
    }

    private fun monitorViewChanges() {
        // Each load clears the flag and then registers a callback through ifChanges that sets it
        // on a later title change.
        changed = false
        prayerListTitleView.ifChanges {
            changed = true
        }
    }

    override fun saveChanges() {
        // Title cannot be edited if there is a group name, so no need to handle that
        presenter.updatePrayerListTitle(prayerListId, prayerListTitleView.text.toString())
    }

    override fun refresh() {
        presenter.loadPrayerList(prayerListId)
    }

    private fun initialiseRecyclerView(prayerListRecyclerView: RecyclerView, prayerListAdapter: PrayerListAdapter) {
        with(prayerListRecyclerView) {
            layoutManager = LinearLayoutManager(context)
            // The divider orientation comes from the layout manager set just above, which is
            // vertical by default.
            addItemDecoration(
                DividerItemDecoration(
                    context,
                    (layoutManager as LinearLayoutManager).orientation
                )
            )
            adapter = prayerListAdapter
        }
    }

    private fun showPrayer(prayerId: String, prayerListId: String) {
        Log.d(TAG, "Prayer clicked $prayerId")
        // Passes the clicked prayer's own list id and then this fragment's list id as separate
        // arguments.
        showScreen(PrayersScreenType.PRAYER, prayerId, prayerListId, this.prayerListId)
    }

    override fun changeObserver(prayerListId: String, prayerId: String?) {
        // A today's-prayers fragment reloads on a change in any list. Any other list reloads only
        // when the changed list id equals its own. prayerId is ignored.
        if (isTodaysPrayers() || prayerListId == this.prayerListId) {
            refresh()
        }
    }

    private fun goToPreviousScreen() {
        showScreen(PrayersScreenType.PRAYER_LISTS)
    }

    /**
     * Also called by the editable observer, so it may run several times on the same toolbar.
     */
    override fun initializeToolbar(toolbar: Toolbar) {
        showHomeAsUp(true) {
            goToPreviousScreen()
        }

        with(toolbar) {
            title = getString(R.string.prayers_prayer_list_title)
            val menu = toolbar.menu
            // The menu is cleared before inflating, so repeated calls do not duplicate the menu
            // items.
            menu.clear()
            val menuInflater = MenuInflater(this@PrayerListFragment.context)

            menuInflater.inflate(R.menu.prayers2_prayer_list_menu, menu)

            setOnMenuItemClickListener(DebouncedOnMenuItemClickListener { menuItem ->
                when(menuItem.itemId){
                    R.id.prayers_new -> presenter.newPrayerRequested(prayerListId)
                    R.id.refresh -> refresh()
                    else -> {
                        Log.w(TAG, "Unhandled menu item ${menuItem.title}")
                    }
                }
                // Returns true for every item, unhandled ones included, so each click counts as
                // consumed.
                true
            })
        }
    }

    override fun showNewPrayerDialog(defaultPrayerListId: String, defaultPrayerListTitle: String) {
        // Tells the dialog whether it was opened from today's prayers, together with the default
        // list id and title.
        NewPrayerDialog
            .newInstance(
                defaultPrayerListId,
                defaultPrayerListTitle,
                isTodaysPrayers()
            )
            .show(childFragmentManager, "NewPrayerFragment")
    }

    /**
     * The top-level function is called by its full name because the unqualified name would resolve
     * to this member and call itself.
     */
    private fun isTodaysPrayers(): Boolean =
        com.solvolio.commonlogos.prayers.model.isTodaysPrayers(prayerListId)

    companion object {
        fun newInstance(prayerListId: String): PrayerListFragment {
            val fragment = PrayerListFragment()
            val arguments = Bundle()
            // The id is kept in the arguments bundle so it is available again when the fragment is
            // recreated, and onCreate reads it back.
            arguments.putString(ARG_PRAYER_LIST_ID, prayerListId)
            fragment.arguments = arguments
            return fragment
        }

        private const val ARG_PRAYER_LIST_ID = "PrayerListId"
        private const val TAG = "PrayerListFragment"
    }
}
