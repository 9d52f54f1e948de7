/*
 * Shows a paged, filterable and sortable list of group readings that the user can join. Loading is
 * done by a presenter that is given this dialog as its view, and results come back through the
 * view methods below. The first page loads once the views are bound. Later pages are requested by
 * the adapter. Filter edits are debounced, and a sort change reloads at once. After a successful
 * join, a tap on the confirmation bar posts a fragment result keyed by the request code from
 * newInstance, then closes the dialog.
 */
package com.solvolio.commonlogos.library.groupreadings.view

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.setFragmentResult
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lansavio.documentsharingapi.models.SortOrder
import com.solvolio.architecture.LargeDialogFragmentBase
import com.solvolio.architecture.LogosMessagebar
import com.solvolio.architecture.ToolbarManager
import com.solvolio.architecture.UIContextHolder
import com.solvolio.architecture.popup.PopupMenu
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.app.EmptyStateViewManager
import com.solvolio.commonlogos.app.ReaderSuiteMainActivity
import com.solvolio.commonlogos.library.groupreadings.model.GroupReadingInfo
import com.solvolio.commonlogos.library.groupreadings.presenter.GroupReadingsPresenter
import com.solvolio.commonlogos.library.groupreadings.viewinterface.IGroupReadingsView
import com.solvolio.commonlogos.reading.actionbar.input.DebouncedInputHandler
import com.solvolio.utility.ConnectivityUtility

class GroupReadingsDialog : LargeDialogFragmentBase(), IGroupReadingsView {
    /**
     * The adapter calls this lambda with the index of the next row it needs. requestMoreRows then
     * loads that page using the current filter text and sort order.
     */
    private val recyclerViewAdapter = GroupReadingsRecyclerViewAdapter { nextRow: Int -> requestMoreRows(nextRow) }

    private lateinit var toolbarManager: ToolbarManager
    private lateinit var itemCountView: TextView
    private lateinit var loadingProgress: ProgressBar
    private lateinit var recyclerView: RecyclerView
    private lateinit var filter: TextView
    private lateinit var mainControlsGroup: Group
    private lateinit var emptyStateViewManager: EmptyStateViewManager

    /**
     * The presenter is built with the fragment instance, before any views exist. Its jobs are
     * cancelled in onDestroyView.
     */
    internal val presenter = GroupReadingsPresenter(this)

    private val debouncedInputHandler = DebouncedInputHandler()

    /**
     * Assigned in onViewCreated before the first load. The filter watcher, requestMoreRows and the
     * initial load all read sort.sortOrder from it.
     */
    internal lateinit var sort: GroupReadingsSort

    init {
        dialogAnimationStyle = R.style.SlideInRightOutRightDialogAnimation
    }

    /**
     * When offline, shows a short toast and returns false without showing the dialog. Otherwise it
     * shows the dialog and returns true.
     */
    fun showOrWarn(manager: FragmentManager, tag: String?): Boolean {
        if (!ConnectivityUtility.isConnected()) {
            val context = UIContextHolder.context
            Toast.makeText(context, R.string.not_available_offline, Toast.LENGTH_SHORT).show()
            return false
        }

        show(manager, tag)
        return true
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = inflater.inflate(R.layout.reading_plan_group_readings, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initializeToolbar(view.findViewById(R.id.toolbar))
        itemCountView = view.findViewById(R.id.item_count)
        loadingProgress = view.findViewById(R.id.loading_progress)

        recyclerView = view.findViewById(R.id.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(context)
        // The cast holds because the layout manager was set to a LinearLayoutManager on the line
        // above. The dividers follow its orientation.
        recyclerView.addItemDecoration(DividerItemDecoration(recyclerView.context, (recyclerView.layoutManager as LinearLayoutManager).orientation))
        recyclerView.adapter = recyclerViewAdapter

        filter = view.findViewById(R.id.list_filter)
        filter.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Each edit goes to the debounced handler, which decides when the load runs. The
                // lambda uses the filter text it is given, not the Editable from the callback.
                debouncedInputHandler.handleUserInput(filter.text.toString()) { filterText, _ ->
                    presenter.loadGroupReadings(filterText, sort.sortOrder)
                }
            }
        })

        // The sort choice is read from and stored in the default shared preferences, so it carries
        // over between openings.
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(requireActivity())

        val sortListener = object : GroupReadingsSortListener {
            // A new sort order reloads the list from the start, keeping whatever filter text is
            // present.
            override fun sortChanged(newSortOrder: SortOrder) {
                presenter.loadGroupReadings(filter.text.toString(), newSortOrder)
            }
        }

        sort = GroupReadingsSort(sharedPreferences, sortListener)
        val sortImage = view.findViewById<ImageView>(R.id.sort_image)
        // The popup offers the sort actions. The lambda returns the selected action number each
        // time the menu opens, so the current choice can be marked.
        PopupMenu(sort.getActions(), requireContext()).showOnClicked(sortImage) { sort.getSelectedSortOrderActionNumber() }

        // The start button opens the other app through the host activity. This cast only succeeds
        // when the host is a ReaderSuiteMainActivity.
        emptyStateViewManager = EmptyStateViewManager(
            view,
            R.attr.groupReadingsEmptyStateImage,
            R.string.group_readings_empty_state_title,
            R.string.group_readings_empty_state_description,
            R.string.group_readings_empty_state_start,
            View.OnClickListener { (activity as ReaderSuiteMainActivity).openLansavioMobileApp() }
        )

        mainControlsGroup = view.findViewById(R.id.main_controls)

        // The initial load passes no start row, so it fetches the first page with the saved sort
        // order.
        presenter.loadGroupReadings(filter.text.toString(), sort.sortOrder)
    }

    override fun onDestroyView() {
        // Presenter jobs are cancelled before the view is torn down, so no pending load finishes
        // into views that no longer exist.
        presenter.cancelJobs()
        super.onDestroyView()
    }

    override fun showGroupReadings(totalPlans: Int, groupReadingPlans: List<GroupReadingInfo>, appendToExistingReadings: Boolean) {
        // appendToExistingReadings is true for later pages, which are added after the current
        // rows. Otherwise the rows are replaced. The count always shows the server total, not the
        // number of rows held.
        if (!isDetached) {
            itemCountView.text = getString(R.string.group_readings_count, totalPlans)
            recyclerViewAdapter.setItems(groupReadingPlans, appendToExistingReadings)
        }
    }

    override fun showEmptyState(isEmpty: Boolean) {
        // Posting to the view queues the work on the UI thread. When the view is already gone,
        // nothing runs. The main controls are only ever hidden here, while the empty-state view is
        // switched both on and off.
        view?.post {
            if (isEmpty) {
                mainControlsGroup.visibility = View.GONE
            }
            emptyStateViewManager.show(isEmpty)
        }
    }

    override fun progressBarVisible(visible: Boolean) {
        loadingProgress.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * The user must confirm before joining. Cancel, or a tap outside the dialog, just closes it
     * with no request.
     */
    override fun confirmConnectToPlan(documentId: String, title: String) {
        AlertDialog.Builder(requireContext()).setTitle(R.string.group_readings_join_confirmation_title)
            .setMessage(resources.getString(R.string.group_readings_join_confirmation, title))
            .setCancelable(true)
            .setPositiveButton(R.string.reading_plan_start) { dialog, _ ->
                dialog.dismiss()
                presenter.connectToGroupReading(documentId, title)
            }
            .setNegativeButton(R.string.cancel) { dialog, _ -> dialog.dismiss() }
            .show()
    }

    override fun joinedSuccessfully(readingPlanId: String, readingPlanTitle: String, ownsReadingPlanResource: Boolean) {
        // view and context are null once the fragment has lost its view or host. In that case no
        // confirmation bar is shown.
        val view = view as? ViewGroup
        val context = context

        if (view != null && context != null) {
            val message = resources.getText(R.string.group_readings_join_successful)
            val messagebar = LogosMessagebar.makeToast(view, context, message, showCloseButton = false)
            // Tapping the bar hides it. If a request code argument exists, the join details are
            // posted under that key and the dialog closes. Without a request code, the dialog
            // stays open.
            messagebar.setOnClickListener {
                messagebar.hide()

                // requireArguments throws if no arguments were set. Instances made through
                // newInstance always have them.
                val requestCode = requireArguments().getString("RequestCode")

                if (requestCode != null) {
                    val result = Bundle()
                    result.putParcelable("Result", GroupReadingsDialogResult(readingPlanId, readingPlanTitle, ownsReadingPlanResource))
                    setFragmentResult(requestCode, result)
                    dismiss()
                }
            }
            messagebar.show()
        }
    }

    override fun showErrorMessage(message: String) {
        AlertDialog.Builder(requireContext()).setTitle(R.string.error)
            .setMessage(message)
            .setPositiveButton(R.string.ok) { dialog, _ -> dialog.dismiss() }
            .show()
    }

    private fun initializeToolbar(toolbar: Toolbar) {
        toolbarManager = ToolbarManager(toolbar, requireActivity())
        // The up arrow on the toolbar dismisses the dialog.
        toolbarManager.showHomeAsUp(true, false, false) { dismiss() }
        toolbarManager.setTitle(R.string.group_readings)
    }

    private fun requestMoreRows(nextRow: Int) {
        presenter.loadGroupReadings(filter.text.toString(), sort.sortOrder, nextRow)
    }

    companion object {
        /**
         * Stores the caller's request code under "RequestCode". joinedSuccessfully uses it as the
         * fragment result key.
         */
        fun newInstance(requestCode: String): GroupReadingsDialog {
            val dialog = GroupReadingsDialog()
            val args = Bundle()
            args.putString("RequestCode", requestCode)
            dialog.arguments = args
            return dialog
        }

        /**
         * Reads the join result back from the bundle that joinedSuccessfully sends. It returns
         * null if the "Result" entry is missing.
         */
        fun getResult(bundle: Bundle) = bundle.getParcelable<GroupReadingsDialogResult>("Result")
    }
}
