/*
 * Keeps the three prayer-list sections (today's list, private lists, group lists), each a
 * RecyclerView with its own PrayerListsAdapter. The adapters are created with the controller and
 * hold their data across calls. initialisation binds them to a freshly inflated view and must run
 * before any load method or tap, because the views and the click handler are lateinit. Each load
 * method sets a section's visibility from the new data and then replaces that adapter's contents.
 */
package com.solvolio.commonlogos.prayers.view

import android.view.View
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.prayers.model.PrayerList
import com.solvolio.commonlogos.prayers.presenter.PrayerListsPresenter
import com.solvolio.workspace.WorkspaceControlService

/**
 * The fragment is used only to supply a context for the scroll view's touch listener.
 */
class PrayerListsViewController(val fragment : Fragment,
                                val presenter : PrayerListsPresenter) {
    private lateinit var todaysPrayerList : RecyclerView
    private lateinit var privatePrayerListsTitle : TextView
    private lateinit var privatePrayerLists : RecyclerView
    private lateinit var groupPrayerListsTitle : TextView
    private lateinit var groupPrayerLists : RecyclerView
    /**
     * The lambda reads clickHandler when a tap happens, not when the adapter is built, so the
     * handler set later in initialisation is the one that gets used.
     */
    private val todaysPrayerListAdapter = PrayerListsAdapter(presenter) { prayerListId ->
        clickHandler(prayerListId)
    }
    private val privatePrayerListsAdapter = PrayerListsAdapter(presenter) { prayerListId ->
        clickHandler(prayerListId)
    }
    private val groupPrayerListsAdapter = PrayerListsAdapter(presenter) { prayerListId ->
        clickHandler(prayerListId)
    }

    private lateinit var clickHandler : (String)->Unit

    fun initialisation(view : View, onClick : (String)->Unit) {
        todaysPrayerList = view.findViewById(R.id.todays_prayer_list)
        privatePrayerListsTitle = view.findViewById(R.id.private_prayer_lists_title)
        privatePrayerLists = view.findViewById(R.id.private_prayer_lists)
        groupPrayerListsTitle = view.findViewById(R.id.group_prayer_lists_title)
        groupPrayerLists = view.findViewById(R.id.group_prayer_lists)

        // Titles follow the data the adapters already hold, so a recreated view shows or hides
        // them right away. For example, 3 private lists gives VISIBLE and 0 group lists gives
        // GONE.
        privatePrayerListsTitle.visibility = if (privatePrayerListsAdapter.itemCount > 0) View.VISIBLE else View.GONE
        groupPrayerListsTitle.visibility = if (groupPrayerListsAdapter.itemCount > 0) View.VISIBLE else View.GONE

        initialiseRecyclerView(todaysPrayerList, todaysPrayerListAdapter)
        initialiseRecyclerView(privatePrayerLists, privatePrayerListsAdapter)
        initialiseRecyclerView(groupPrayerLists, groupPrayerListsAdapter)

        // Assigned on every initialisation call, so taps always reach the callback of the
        // fragment's current view.
        this.clickHandler = onClick

        // Hand touches on the scroll view to the workspace control service.
        val scrollViewPrayersListsCommon = view.findViewById<NestedScrollView>(R.id.scroll_view)
        scrollViewPrayersListsCommon.setOnTouchListener(
            WorkspaceControlService.createTouchListener(
                fragment.requireContext(),
                { true },
                { true },
            ),
        )
    }

    /**
     * True only if all three adapters are empty; the fragment uses this to decide whether to
     * fetch.
     */
    fun isEmpty() : Boolean {
        return todaysPrayerListAdapter.itemCount == 0 && privatePrayerListsAdapter.itemCount == 0 && groupPrayerListsAdapter.itemCount == 0
    }

    fun loadTodaysPrayersList(prayerList: PrayerList) {
        // Only the list's own prayersCount decides visibility. If prayersCount is 0 the section is
        // GONE, but the adapter still gets one item, so isEmpty then returns false.
        todaysPrayerList.visibility =
            if (prayerList.prayersCount > 0)
                View.VISIBLE
            else
                View.GONE

        todaysPrayerListAdapter.setPrayerLists(listOf(prayerList))
    }

    fun loadPrivatePrayerLists(prayerLists: List<PrayerList>) {
        // Only the title is hidden; the RecyclerView stays in place and shows no rows when the
        // list is empty.
        privatePrayerListsTitle.visibility =
            if (prayerLists.isNotEmpty())
                View.VISIBLE
            else
                View.GONE

        privatePrayerListsAdapter.setPrayerLists(prayerLists)
    }

    fun loadGroupPrayerLists(prayerLists: List<PrayerList>) {
        groupPrayerListsTitle.visibility =
            if (prayerLists.isNotEmpty())
                View.VISIBLE
            else
                View.GONE

        groupPrayerListsAdapter.setPrayerLists(prayerLists)
    }

    private fun initialiseRecyclerView(prayerLists: RecyclerView,
                                       prayerListsAdapter: PrayerListsAdapter) {
        // Each call adds another divider decoration, with its orientation taken from the layout
        // manager just set (vertical by default).
        prayerLists.layoutManager = LinearLayoutManager(prayerLists.context)

        prayerLists.addItemDecoration(
            DividerItemDecoration(
                prayerLists.context,
                (prayerLists.layoutManager as LinearLayoutManager).orientation))

        prayerLists.adapter = prayerListsAdapter
    }
}
