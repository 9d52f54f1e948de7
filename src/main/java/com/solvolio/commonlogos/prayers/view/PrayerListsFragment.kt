/*
 * Shows the prayer-list overview screen by inflating its layout and handing the view to the
 * injected PrayerListsViewController, which owns the three lists. The view-interface load methods
 * only forward presenter data to that controller, while taps on a list come back through a
 * callback that opens that list's screen. Lists are fetched from the presenter on view creation,
 * but only when the controller holds nothing yet. They are also fetched again on refresh, from the
 * toolbar menu, and on any change notification.
 */
package com.solvolio.commonlogos.prayers.view

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.app.DebouncedOnMenuItemClickListener
import com.solvolio.commonlogos.prayers.model.PrayerList
import com.solvolio.commonlogos.prayers.presenter.PrayerListsPresenter
import com.solvolio.commonlogos.prayers.viewinterface.IPrayerListsView
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint
class PrayerListsFragment : Hilt_PrayerListsFragment(), IPrayerListsView {
    // We're using Dagger Hilt's field injection here.
    //
    // NOTE: Hilt requires injected fields to be non-private, so that they can be accessed from generated code.
    @Inject
    lateinit var presenter: PrayerListsPresenter

    @Inject
    lateinit var prayerListsViewController: PrayerListsViewController

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View =
        inflater.inflate(R.layout.prayers2_prayer_lists, container, false)

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)

        // The controller's adapters route each item tap through this lambda, so a tapped list's id
        // reaches showPrayerList and opens the PRAYER_LIST screen.
        prayerListsViewController.initialisation(view) { prayerListId ->
            showPrayerList(prayerListId)
        }

        // The controller is a fragment field, so it can outlive a destroyed view; if any adapter
        // still has items, the new view reuses them instead of fetching again.
        if (prayerListsViewController.isEmpty()) {
            presenter.loadPrayerLists()
        }
    }

    override fun loadTodaysPrayersList(prayerList: PrayerList) {
        prayerListsViewController.loadTodaysPrayersList(prayerList)
    }

    override fun loadPrivatePrayerLists(prayerLists: List<PrayerList>) {
        prayerListsViewController.loadPrivatePrayerLists(prayerLists)
    }

    override fun loadGroupPrayerLists(prayerLists: List<PrayerList>) {
        prayerListsViewController.loadGroupPrayerLists(prayerLists)
    }

    override fun initializeToolbar(toolbar: Toolbar) {
        // Hides the up arrow on this top-level screen; the empty lambda is the callback passed
        // with it.
        showHomeAsUp(false) {}

        toolbar.title = getString(R.string.prayers_feature_title)

        val menu = toolbar.menu
        // Clearing first stops items from piling up when the toolbar is initialised more than once
        // for the same menu.
        menu.clear()
        val menuInflater =
            MenuInflater(context)
        menuInflater.inflate(R.menu.prayers2_prayer_list_menu, menu)
        // The listener returns true for every item, unhandled ones included, so each click counts
        // as consumed after the warning is logged.
        toolbar.setOnMenuItemClickListener(
            DebouncedOnMenuItemClickListener { item ->
                when (item.itemId) {
                    R.id.prayers_new -> {
                        // The dialog is built with the presenter, and the tag names it within this
                        // fragment's child fragment manager.
                        NewPrayerListDialog.newInstance(presenter)
                            .show(childFragmentManager, "NewPrayerListFragment")
                    }

                    R.id.refresh -> {
                        presenter.loadPrayerLists()
                    }

                    else -> {
                        Log.w(TAG, "Unhandled menu item ${item.title}")
                    }
                }
                true
            },
        )
    }

    override fun refresh() {
        presenter.loadPrayerLists()
    }

    private fun showPrayerList(prayerListId: String) {
        Log.d(TAG, "Prayer list clicked $prayerListId")
        showScreen(
            PrayersScreenType.PRAYER_LIST,
            prayerListId,
        )
    }

    /**
     * Both ids are ignored: any change to any list or prayer reloads all the lists.
     */
    override fun changeObserver(
        prayerListId: String,
        prayerId: String?,
    ) {
        presenter.loadPrayerLists()
    }

    /**
     * Does nothing; this screen only reloads data, through refresh and changeObserver.
     */
    override fun saveChanges() {
    }

    companion object {
        private const val TAG = "Prayers2PrayerListsFragment"

        /**
         * The arguments bundle stays empty; it is only attached so the fragment has arguments.
         */
        fun newInstance(): PrayerListsFragment {
            val args = Bundle()
            val fragment = PrayerListsFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
