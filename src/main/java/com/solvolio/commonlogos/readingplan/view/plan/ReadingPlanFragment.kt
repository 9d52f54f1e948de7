/*
 * Shows one reading plan document as a list and offers plan actions from a toolbar menu. onAttach
 * builds the presenter and the list adapter. onViewCreated then finds the views, reads the plan id
 * from the arguments, looks up its document info and asks the presenter to load the plan. The
 * presenter answers through the IReadingPlanView callbacks: updateView fills the adapter and
 * rebuilds the toolbar, and invalidReadingPlan swaps the list for an error text. A local broadcast
 * receiver, active only between onResume and onPause, reloads the plan when it is modified and
 * clears worksheet sections when it is deleted.
 */
package com.solvolio.commonlogos.readingplan.view.plan

import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.common.base.Preconditions
import com.solvolio.architecture.RenameDocumentDialog
import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.SettingsActivity
import com.solvolio.commonlogos.SettingsToDisplay
import com.solvolio.commonlogos.TrackerUtility
import com.solvolio.commonlogos.app.ReaderSuiteMainActivity
import com.solvolio.commonlogos.documents.AddDocumentToFavorite
import com.solvolio.commonlogos.documents.DocumentSyncChangeLog
import com.solvolio.commonlogos.documents.IDocumentInfo
import com.solvolio.commonlogos.readingplan.model.ReadingPlanInfo
import com.solvolio.commonlogos.readingplan.presenter.ReadingPlanPresenter
import com.solvolio.commonlogos.readingplan.view.BaseFragment
import com.solvolio.commonlogos.readingplan.view.ReadingPlanMainFragment
import com.solvolio.commonlogos.readingplan.view.ReadingPlanScreenType
import com.solvolio.commonlogos.readingplan.viewinterface.IReadingPlanView
import com.solvolio.documents.contracts.readingplan.ReadingPlanDocument
import com.solvolio.navigation.ScreenNavigator
import com.solvolio.utility.android.ApplicationUtility
import com.solvolio.utility.android.ContextUtility
import com.solvolio.workspace.IWorkspaceManager
import com.solvolio.workspace.LibraryScreen

class ReadingPlanFragment : BaseFragment(), IReadingPlanView {
    companion object {
        @JvmStatic
        fun newInstance(readingPlanId: String): ReadingPlanFragment {
            val fragment = ReadingPlanFragment()
            val args = Bundle()
            args.putString("ReadingPlanId", readingPlanId)
            fragment.arguments = args
            return fragment
        }
    }

    private lateinit var recyclerView : RecyclerView
    private lateinit var recyclerViewAdapter : ReadingPlanRecyclerViewAdapter
    private lateinit var presenter : ReadingPlanPresenter
    private lateinit var invalidReadingPlanView : TextView
    private lateinit var readingPlanId: String
    private lateinit var toolbar : Toolbar
    /**
     * Stays null until setDocumentInfo finds the plan, and is null again if the lookup fails; the
     * receiver, showReadingPlan and addToFavorites all do nothing while it is null.
     */
    private var documentInfo: IDocumentInfo? = null
    /**
     * Guards showReadingPlan so that no load starts before the views and readingPlanId exist.
     */
    private var isInitialized: Boolean = false

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        Log.d("ReadingPlanFragment", "onCreateView")
        return inflater.inflate(R.layout.reading_plan_reading_plan, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        toolbar = view.findViewById(R.id.toolbar)
        initializeToolbar()

        recyclerView = view.findViewById<RecyclerView>(R.id.recycler_view).apply {
            layoutManager = LinearLayoutManager(this@ReadingPlanFragment.context)
            addItemDecoration(
                DividerItemDecoration(
                    context,
                    (layoutManager as LinearLayoutManager).orientation
                )
            )
            // The adapter already exists because onAttach runs before the view is created.
            adapter = recyclerViewAdapter
        }
        invalidReadingPlanView = view.findViewById(R.id.invalid_text)

        showTabsOnScroll(recyclerView)

        // Throws if the fragment was created without the id argument.
        readingPlanId = requireArguments().getString("ReadingPlanId")!!
        TrackerUtility.sendView("/documents/readingPlan", readingPlanId)
        // setDocumentInfo may call showReadingPlan, but isInitialized is still false at that
        // point, so that call returns early. The explicit showReadingPlan on the following lines
        // makes the one real load.
        setInitialDocumentId(readingPlanId)
        isInitialized = true
        showReadingPlan()
    }

    override fun onResume() {
        super.onResume()
        // Registering here and unregistering in onPause means change broadcasts sent while the
        // fragment is paused never reach this receiver.
        LocalBroadcastManager
                .getInstance(ApplicationUtility.getApplicationContext())
                .registerReceiver(changeReceiver, IntentFilter("DocumentManager.ACTION_DOCUMENTS_CHANGED"))
    }
    override fun onPause() {
        super.onPause()
        LocalBroadcastManager
                .getInstance(ApplicationUtility.getApplicationContext())
                .unregisterReceiver(changeReceiver)
    }

    fun onDocumentInfoChanged() {
        Log.d("ReadingPlanFragment", "onDocumentInfoChanged")
        showReadingPlan()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The presenter gets this fragment as its view, and the adapter shares the same presenter,
        // so item actions in the list and toolbar actions go through one object.
        presenter = ReadingPlanPresenter(context, this)
        recyclerViewAdapter = ReadingPlanRecyclerViewAdapter(presenter)
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.cancelJobs()
    }


    /**
     * The toolbar is rebuilt after the adapter gets new data because the visibility of the restart
     * and adjust items is read from the adapter's readingPlanInfo.
     */
    override fun updateView(readingPlanInfo: ReadingPlanInfo) {
        recyclerViewAdapter.readingPlanInfo = readingPlanInfo
        initializeToolbar()
    }

    override fun invalidReadingPlan() {
        invalidReadingPlanView.visibility = View.VISIBLE
        recyclerView.visibility = View.GONE
        // Depends on initializeToolbar having inflated the menu already; without that, findItem
        // would return null here.
        toolbar.menu.findItem(R.id.reading_plan_delete_plan).isVisible = false
    }

    override fun showReadingsUsingResourceFragment(
        readingPlanId: String,
        readingPlanTitle: String?,
        sessionIndex: Int
    ) {
        showScreen(
            ReadingPlanScreenType.READING_PLAN_DOCUMENT_SESSION_READINGS,
            readingPlanId,
            readingPlanTitle,
            sessionIndex
        )
    }

    override fun showCompletedSessions() {
        showScreen(
            ReadingPlanScreenType.READING_PLAN_COMPLETED_SESSIONS,
            readingPlanId,
            documentInfo?.title)
    }

    override fun showUnownedResourceAlert() {
        val builder = AlertDialog.Builder(context)
        builder.setTitle(R.string.reading_plan_unowned_book_popup_title)
            .setMessage(R.string.reading_plan_unowned_book_popup_message)
            .setPositiveButton(R.string.ok, null)
        builder.create().show()
    }

    override fun openLansavioApp() {
        (activity as ReaderSuiteMainActivity).openLansavioMobileApp()
    }

    private fun showReadingPlan() {
        if (!isInitialized)
            return

        documentInfo?.let {
            // Fails with IllegalStateException if the stored document is of a kind other than a
            // reading plan.
            Preconditions.checkState(it.documentKind == ReadingPlanDocument.getDocumentKind())
            presenter.showReadingPlan(it)
        }
    }

    private fun showReadingPlanLibraryScreen() {
        // Each step is a safe call, so nothing happens if no navigator is available for this
        // context.
        ScreenNavigator.get(context)
            ?.buildNavigation(LibraryScreen(LibraryScreen.Tab.READING))
            ?.excludeFromHistory()
            ?.go()
    }

    private val changeReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if ("DocumentManager.ACTION_DOCUMENTS_CHANGED" == intent.action) {
                val changeInfo: DocumentSyncChangeLog? =
                    intent.getParcelableExtra("DocumentManager.EXTRA_DOCUMENT_SYNC_CHANGE_LOG")
                // The property is copied into a local value so it can be smart-cast to non-null
                // inside the checks below.
                val documentInfo = documentInfo
                if (changeInfo != null && documentInfo != null && changeInfo.getDocumentKind() == ReadingPlanDocument.getDocumentKind()) {
                    val documentId = documentInfo.documentId
                    // The deleted list is checked first, so an id that appears in both lists is
                    // treated only as deleted and the plan is not reloaded.
                    if (changeInfo.getDeletedItemIds().contains(documentId)) {
                        val workspaceManager: IWorkspaceManager =
                            CommonLogosServices.getWorkspaceManager()
                        workspaceManager.removeWorksheetSectionsWithDocumentId(documentId)
                    } else if (changeInfo.getModifiedItemIds().contains(documentId)) {
                        showReadingPlan()
                    }
                }
            }
        }
    }

    /**
     * Runs once when the view is created and again on every updateView. The menu is cleared before
     * it is inflated so repeated calls don't stack duplicate items.
     */
    private fun initializeToolbar() {
        toolbar.apply {
            navigationIcon = null
            title = getString(R.string.reading_plan)

            menu.let { menu ->
                menu.clear()

                MenuInflater(this@ReadingPlanFragment.context).inflate(R.menu.reading_plan_toolbar_menu, menu)

                menu.findItem(R.id.show_reading_plans).apply {
                    // The show-plans icon is tinted with the toolbarIconColor theme attribute,
                    // while the overflow actions below use menuItemIconTintColor; both use
                    // MODULATE blending.
                    icon.setColorFilter(
                        BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                            ContextUtility.obtainStyledColorAttribute(
                                requireContext(),
                                R.attr.toolbarIconColor
                            ),
                            BlendModeCompat.MODULATE
                        )
                    )
                    setOnMenuItemClickListener {
                        showReadingPlanLibraryScreen()
                        true
                    }
                }

                val menuItemStyledDrawableColor =
                    ContextUtility.obtainStyledColorAttribute(
                        requireContext(),
                        R.attr.menuItemIconTintColor
                    )
                val menuItemStyledDrawableColorFilter =
                    BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                        menuItemStyledDrawableColor,
                        BlendModeCompat.MODULATE
                    )

                listOf(
                    R.id.reading_plan_rename_plan,
                    R.id.reading_plan_restart_plan,
                    R.id.reading_plan_adjust_to_today,
                    R.id.reading_plan_add_to_favorites,
                    R.id.reading_plan_delete_plan,
                    R.id.reading_plan_view_settings,
                ).forEach { menu.findItem(it).icon.colorFilter = menuItemStyledDrawableColorFilter }

                val summary = recyclerViewAdapter.readingPlanInfo?.readingPlanSummary
                // Before any plan data arrives the summary is null, so both items default to
                // hidden. For example, a plan that is overdue but not completed shows "adjust to
                // today" and hides "restart".
                menu.findItem(R.id.reading_plan_restart_plan).isVisible = summary?.isPlanCompleted ?: false
                menu.findItem(R.id.reading_plan_adjust_to_today).isVisible = summary?.isPlanOverdue ?: false
            }

            // Setting the listener again on each rebuild replaces the old one. It returns true for
            // every item id, including ids that match no branch.
            setOnMenuItemClickListener { menuItem ->
                when (menuItem.itemId) {
                    R.id.reading_plan_rename_plan -> { renameReadingPlan() }
                    R.id.reading_plan_restart_plan -> {
                        presenter.restartReadingPlan(readingPlanId)
                        // Restart and adjust change the plan through the presenter, and the view
                        // is then reloaded so the list and the toolbar items show the new state.
                        showReadingPlan()
                    }
                    R.id.reading_plan_adjust_to_today -> {
                        presenter.adjustToToday(readingPlanId)
                        showReadingPlan()
                    }
                    R.id.reading_plan_add_to_favorites -> {
                        addToFavorites()
                    }
                    R.id.reading_plan_delete_plan -> {
                        presenter.deletePlan(readingPlanId)
                        // Leaves this screen once the delete request has been passed to the
                        // presenter.
                        navigateToWorkspaceEditor()
                    }
                    R.id.reading_plan_view_settings -> {
                        TrackerUtility.sendEvent("Reading Action", "Display Settings")
                        startActivity(Intent(activity, SettingsActivity::class.java).putExtra("SettingsToDisplay", SettingsToDisplay(true)))
                    }
                }
                true
            }
        }
    }

    fun setInitialDocumentId(readingPlanId: String?) {
        // Throws if the document manager service is not available. A null document info from the
        // lookup leads to the invalid-plan view in setDocumentInfo.
        val documentManager = CommonLogosServices.getDocumentManager()!!
        val documentInfo = documentManager.getDocumentInfo(readingPlanId)
        setDocumentInfo(documentInfo)
    }

    private fun renameReadingPlan() {
        // The dialog opens with the current title, or an empty string if none is loaded yet, and
        // gives the entered name to the presenter.
        RenameDocumentDialog(context).createPopupDialog(
            getString(R.string.reading_plan_rename),
            recyclerViewAdapter.readingPlanInfo?.title.orEmpty()
        ) {
            presenter.renameReadingPlan(this.readingPlanId, it)
        }
    }

    private fun setDocumentInfo(value: IDocumentInfo?) {
        // A reload is triggered only when a non-null value arrives with no previous document or
        // with a different documentId. For example, if the stored id is A, a new value with id A
        // does nothing and one with id B reloads. A null value shows the invalid view and stores
        // null without reloading.
        var docChanged = false

        if(value != null){
            if(documentInfo != null)
            {
                if(documentInfo!!.documentId != value.documentId)
                    docChanged = true
            }
            else
                docChanged = true
        }
        else
        {
            invalidReadingPlan()
        }

        documentInfo = value

        if(docChanged) {
            onDocumentInfoChanged()
        }
    }

    private fun addToFavorites(){
        TrackerUtility.sendEvent("/documents", "Add Favorite")
        documentInfo?.let {
            // The favorite title is the plan title followed by the localized "reading plan" string
            // in parentheses.
            val title = "${it.title} (${getString(R.string.reading_plan)})"
            AddDocumentToFavorite.addToFavorites(context, it, title)
        }
    }

    private fun navigateToWorkspaceEditor() {
        // Does nothing unless the parent fragment is a ReadingPlanMainFragment.
        parentFragment
            ?.let { it as? ReadingPlanMainFragment }
            ?.navigateToWorkspaceEditor()
    }
}
