/*
 * Shows the user's reading plans in an expandable list and acts as the view that
 * ReadingPlansPresenter drives: the presenter loads plans and calls back into showReadingPlans,
 * progressBarVisible, showError and the navigation methods. The adapter is built once in onCreate
 * with read-later and group-readings rows and keeps the plan lists and group expansion state
 * across view recreation. While the fragment is resumed, a local broadcast receiver reloads plans
 * whenever reading plan documents change. Dialogs report back through fragment result listeners
 * keyed by request strings, and the plan navigation methods pop the current screen before running
 * a ReadingPlanAppCommand.
 */
package com.solvolio.commonlogos.library.reading.view.readingtab

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ExpandableListView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.setFragmentResultListener
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.lansavio.account.OurAccountManager
import com.solvolio.commonlogos.ApplicationActivity
import com.solvolio.commonlogos.IPickerMenuItems
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.app.DebouncedOnClickListener
import com.solvolio.commonlogos.documents.DocumentSyncChangeLog
import com.solvolio.commonlogos.library.groupreadings.view.GroupReadingsDialog
import com.solvolio.commonlogos.library.reading.model.ReadingPlansListItemInfo
import com.solvolio.commonlogos.library.reading.presenter.ReadingPlansPresenter
import com.solvolio.commonlogos.library.reading.viewinterface.IReadingPlansView
import com.solvolio.commonlogos.library.view.LibraryMainFragment
import com.solvolio.commonlogos.readingplan.view.ReadingPlanScreenType
import com.solvolio.commonlogos.readingplan.view.newplan.NewReadingPlanFragment
import com.solvolio.commonlogos.readingplan.view.newplan.SharingFragment
import com.solvolio.digitallibrary.IResourceInfo
import com.solvolio.documents.contracts.readingplan.ReadingPlanDocument
import com.solvolio.documents.contracts.readingplan.ReadingPlanTemplate
import com.solvolio.navigation.ReadingPlanAppCommand
import com.solvolio.navigation.ScreenNavigator
import com.solvolio.utility.android.ApplicationUtility
import com.solvolio.workspace.LibraryScreen
import com.solvolio.workspace.ReadLaterScreen
import com.solvolio.workspace.model.WorkspaceManager

class ReadingPlansFragment : Fragment(), IReadingPlansView, IPickerMenuItems {
    private lateinit var errorText: TextView
    private lateinit var expandableListView: ExpandableListView
    private lateinit var showSignIn: LinearLayout
    private lateinit var toolbar: Toolbar
    private lateinit var progressBar: ProgressBar
    /**
     * Created with the fragment instance, so it already exists when onCreate asks it for the
     * read-later and group-readings rows.
     */
    private val presenter = ReadingPlansPresenter(this)
    /**
     * Reloads quietly (showLoading false) only when the change log's document kind is the reading
     * plan kind; other kinds and a missing change-log extra are ignored.
     */
    private val receiver = object: BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if ("DocumentManager.ACTION_DOCUMENTS_CHANGED" == intent.action) {
                val documentSyncChangeLog: DocumentSyncChangeLog? =
                    intent.getParcelableExtra("DocumentManager.EXTRA_DOCUMENT_SYNC_CHANGE_LOG")
                if (documentSyncChangeLog != null) {
                    if (documentSyncChangeLog.documentKind == ReadingPlanDocument.getDocumentKind()) {
                        presenter.loadReadingPlans(false)
                    }
                }
            }
        }
    }
    /**
     * Built in onCreate rather than onCreateView, so loaded data survives a view rebuild as long
     * as this fragment instance lives.
     */
    private lateinit var expandableListAdapter: ExpandableListAdapter
    private lateinit var swipeRefresh: SwipeRefreshLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val readLaterListItem = presenter.createReadLaterInfo()
        val groupReadingsItem = presenter.createGroupReadingsInfo()
        // The new-plan click goes through DebouncedOnClickListener and calls
        // showNewReadingPlanDialog with no arguments, relying on that method's default parameters.
        expandableListAdapter = ExpandableListAdapter(readLaterListItem, groupReadingsItem, requireActivity(),
                DebouncedOnClickListener {
                    showNewReadingPlanDialog()
                })
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.reading_plan_reading_plans, container, false)
        progressBar = view.findViewById(R.id.loading_progress)
        errorText = view.findViewById(R.id.reading_plans_error)
        showSignIn = view.findViewById(R.id.show_sign_in)
        // Throws if the fragment is added without a container view; the toolbar lookup starts from
        // the container's parent.
        toolbar = findToolbar(container!!)

        swipeRefresh = view.findViewById(R.id.swipe_to_refresh_layout)
        // A pull-to-refresh asks for a load with the loading indicator shown.
        swipeRefresh.setOnRefreshListener { updateReadingPlans(true) }

        expandableListView = view.findViewById(R.id.reading_plans)
        expandableListView.setAdapter(expandableListAdapter)
        // Skips loading when the adapter already holds data, for example when the view is
        // recreated after returning from the back stack.
        if (!expandableListAdapter.isLoaded) {
            presenter.loadReadingPlans()
        }

        // For a signed-out user the sign-in panel replaces the list, though loading has already
        // been requested above; the buttons are wired only when the host is an
        // ApplicationActivity.
        if (!OurAccountManager.getInstance().isAuthenticated) {
            showSignIn.visibility = View.VISIBLE
            expandableListView.visibility = View.GONE

            val applicationActivity = activity as? ApplicationActivity
            applicationActivity?.let {
                val signInButton = showSignIn.findViewById<View>(R.id.sign_in_button)
                val registerButton = showSignIn.findViewById<View>(R.id.register_button)
                signInButton.setOnClickListener { applicationActivity.showSignInFragment() }
                registerButton.setOnClickListener { applicationActivity.showRegisterFragment() }
            }
        }

        return view
    }

    override fun onResume() {
        super.onResume()

        // Clears the shared toolbar's menu on every resume, since the toolbar belongs to an
        // ancestor view and may carry items from another screen.
        createOptionsMenu(toolbar.menu)

        // Paired with the unregister in onPause, so document changes broadcast while paused are
        // not delivered and do not trigger a reload.
        val intentFilter = IntentFilter("DocumentManager.ACTION_DOCUMENTS_CHANGED")
        LocalBroadcastManager.getInstance(ApplicationUtility.getApplicationContext()).registerReceiver(receiver, intentFilter)
    }

    override fun onPause() {
        super.onPause()
        LocalBroadcastManager.getInstance(ApplicationUtility.getApplicationContext()).unregisterReceiver(receiver)
    }

    override fun progressBarVisible(visible: Boolean) {
        // Posts to the UI thread so callers on any thread can use it; if the fragment is detached
        // and activity is null, nothing happens.
        activity?.runOnUiThread { progressBar.visibility = if (visible) View.VISIBLE else View.GONE }
    }

    override fun showReadingPlans(plansInProgress: List<ReadingPlansListItemInfo>,
                                  completedPlans: List<ReadingPlansListItemInfo>) {
        // After swapping the lists, the view's expansion state is brought in line with what the
        // adapter recorded, because ExpandableListView keeps its own expanded flags.
        expandableListAdapter.setReadingPlanLists(plansInProgress, completedPlans)

        // Copied into a list of Int first, converting each stored position with toInt, before
        // collapsing.
        val collapsedGroups: ArrayList<Int> = ArrayList()
        for (groupPosition in expandableListAdapter.collapsedGroups) {
            collapsedGroups.add(groupPosition.toInt())
        }
        for (groupPosition in collapsedGroups) {
            if (expandableListView.isGroupExpanded(groupPosition)) {
                expandableListView.collapseGroup(groupPosition)
            }
        }

        // Expands only groups not already open, so repeated reloads do not re-trigger expansion.
        for (groupPosition in expandableListAdapter.expandedGroupPositions) {
            if (!expandableListView.isGroupExpanded(groupPosition)) {
                expandableListView.expandGroup(groupPosition)
            }
        }
    }

    override fun setLoadingReadingPlans(loadingDocumentId: String) {
        expandableListAdapter.setLoadingReadingPlanDocuments(loadingDocumentId)
    }

    override fun navigateToGroupReadings() {
        // The request key passed here must match the key of the result listener below; if
        // showOrWarn returns false, no listener is registered.
        val dialog = GroupReadingsDialog.newInstance("ReadingPlansRequest")
        if (!dialog.showOrWarn(parentFragmentManager, "InvitedReadingPlans")) return
        dialog.setFragmentResultListener("ReadingPlansRequest") { _, args ->
            val result = GroupReadingsDialog.getResult(args)
            if (result != null) {
                // Owners of the plan resource go straight to the readings of session 0; others see
                // the plan overview instead.
                if (result.ownsReadingPlanResource) {
                    navigateToReading(
                        result.readingPlanId, result.readingPlanTitle,
                        0
                    )
                } else {
                    navigateToReadingPlanOverview(
                        result.readingPlanId,
                        result.readingPlanTitle
                    )
                }
            }
        }
    }

    override fun navigateToReading(readingPlanId: String, readingPlanTitle: String, sessionIndex: Int) {
        // Throws if no navigator is found for the context; the current screen is popped before the
        // command opens the readings.
        val navigator = ScreenNavigator.get(context)!!
        navigator.goBack()

        val startupCommand = ReadingPlanAppCommand(ReadingPlanScreenType.READING_PLAN_DOCUMENT_SESSION_READINGS.name, readingPlanId, readingPlanTitle, sessionIndex)
        startupCommand.execute()
    }

    override fun navigateToReadingPlanOverview(readingPlanId: String, readingPlanTitle: String) {
        val navigator = ScreenNavigator.get(context)!!
        navigator.goBack()

        val startupCommand = ReadingPlanAppCommand(ReadingPlanScreenType.READING_PLAN_DOCUMENT.name, readingPlanId, readingPlanTitle)
        startupCommand.execute()
    }

    override fun navigateToReadLater() {
        val navigator: ScreenNavigator? = ScreenNavigator.get(context)
        if (navigator != null) {
            // The read-later screen is left out of history. A tab result switches the parent
            // LibraryMainFragment's tab, and that cast throws for any other parent. A string
            // result pops a second screen and updates the open worksheet section.
            navigator
                .buildNavigation(ReadLaterScreen())
                .excludeFromHistory()
                .forResult { result ->
                    navigator.goBack()
                    if (result is LibraryScreen.Tab) {
                        val parentLibraryFragment = parentFragment as LibraryMainFragment
                        parentLibraryFragment.setCurrentTab(result)
                    } else if (result is String) {
                        navigator.goBack()
                        WorkspaceManager.updateOpenWorksheetSection(result)
                    }
                }
                .go()
        }
    }

    /**
     * Same steps as navigateToReadingPlanOverview: pop the current screen, then open the plan
     * document screen.
     */
    override fun navigatePlanOverview(readingPlanId: String, readingPlanTitle: String) {
        val navigator = ScreenNavigator.get(context)!!
        navigator.goBack()

        val startupCommand = ReadingPlanAppCommand(ReadingPlanScreenType.READING_PLAN_DOCUMENT.name, readingPlanId, readingPlanTitle)
        startupCommand.execute()
    }

    override fun showError(msg: String) {
        // Hides the whole refresh layout, and the list inside it, in favour of the error text.
        errorText.visibility = View.VISIBLE
        swipeRefresh.visibility = View.GONE
    }

    fun updateReadingPlans(showLoading: Boolean) {
        // Stops the swipe spinner before loading, so any further loading feedback comes only
        // through progressBarVisible.
        swipeRefresh.isRefreshing = false
        presenter.loadReadingPlans(showLoading)
    }

    override fun deletedReadingPlan(readingPlanId: String) {
        expandableListAdapter.removeReadingPlan(readingPlanId)
    }

    override fun showNewReadingPlanDialog(resource: IResourceInfo?,
                                          template: ReadingPlanTemplate?) {
        // REQUEST_CODE is shared with sharePlan, so both dialogs deliver results under the same
        // key; null resource or template passes null ids.
        val dialog = NewReadingPlanFragment.newInstance(REQUEST_CODE,
                "Reading Tool", resource?.resourceId, template?.templateId)
        if (!dialog.showOrWarn(parentFragmentManager, "NewReadingPlanCreator")) return
        dialog.setFragmentResultListener(REQUEST_CODE) { _, args ->
            val result = NewReadingPlanFragment.getResult(args)
            result?.let {
                // A created plan opens at its overview; a null result, such as a cancelled dialog,
                // does nothing.
                navigatePlanOverview(it.readingPlanId, it.readingPlanTitle)
            }
        }
    }

    override fun sharePlan(readingPlanId: String) {
        // Shown directly, without showOrWarn; a null sharing group result means nothing is shared.
        val dialog = SharingFragment.newInstance(null, REQUEST_CODE)
        dialog.show(parentFragmentManager, "SharingEditor")
        dialog.setFragmentResultListener(REQUEST_CODE) { _, args ->
            val result = SharingFragment.getSharingGroup(args)
            if (result != null) {
                presenter.sharePlanToGroup(readingPlanId, result.groupId)
            }
        }
    }

    override fun updateToShowGroup(readingPlanId: String) {
        // Redraws every row rather than only the row for the given plan id.
        expandableListAdapter.notifyDataSetChanged()
    }

    override fun sharingWithGroupFailed() {
        Toast.makeText(context, R.string.reading_plan_sharing_failed, Toast.LENGTH_SHORT).show()
    }

    override fun createOptionsMenu(menu: Menu) {
        // Leaves the toolbar with no items while this tab is shown.
        menu.clear()
    }

    override fun optionsItemSelected(item: MenuItem): Boolean {
        // Falls through to Fragment's default handling, which returns false, so no item is
        // consumed here.
        return super.onOptionsItemSelected(item)
    }

    companion object {
        private const val REQUEST_CODE = "ReadingPlansRequestCode"

        fun newInstance(): ReadingPlansFragment {
            return ReadingPlansFragment()
        }
    }

    /**
     * Walks up the ancestors starting at view.parent, searching each ancestor's subtree for
     * R.id.toolbar. It returns the first match and throws once the chain runs out. Example: with
     * container inside a layout that also holds the toolbar, the first pass searches that layout
     * and finds it.
     */
    private fun findToolbar(view: View): Toolbar {
        var current = view.parent
        while (true) {
            (current as? ViewGroup)?.findViewById<Toolbar>(R.id.toolbar)?.let {
                return it
            }
            if (current == null) break
            current = current.parent
        }
        throw IllegalArgumentException("Expected view parent to contain a Toolbar")
    }
}
