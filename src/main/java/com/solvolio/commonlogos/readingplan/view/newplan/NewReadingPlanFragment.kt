/*
 * Runs a dialog for setting up a new reading plan. The user picks a resource, a template plan, a
 * schedule, a start date and a sharing group, each in its own child picker dialog. Each picker's
 * fragment result goes to the presenter together with a copy of the view model. The presenter
 * answers through the view-interface callbacks, which write into the shared view model and refresh
 * the recycler adapter. onAttach must run before onViewCreated because it creates the presenter
 * and adapter. Once a plan is created, the dialog closes and returns a parcelable result under the
 * caller's request code.
 */
package com.solvolio.commonlogos.readingplan.view.newplan

import android.app.DatePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.setFragmentResult
import androidx.fragment.app.setFragmentResultListener
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.solvolio.architecture.ToolbarMenuItem
import com.solvolio.architecture.UIContextHolder
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.TrackerUtility
import com.solvolio.commonlogos.library.resources.view.LibraryFragment
import com.solvolio.commonlogos.readingplan.model.NewReadingPlanViewModel
import com.solvolio.commonlogos.readingplan.model.ScheduleModel
import com.solvolio.commonlogos.readingplan.model.SharingGroup
import com.solvolio.commonlogos.readingplan.presenter.NewReadingPlanPresenter
import com.solvolio.commonlogos.readingplan.view.DialogBaseFragment
import com.solvolio.commonlogos.readingplan.viewinterface.INewReadingPlanView
import com.solvolio.digitallibrary.IResourceInfo
import com.solvolio.digitallibrary.ReadingPlanManager
import com.solvolio.documents.contracts.readingplan.IReadingPlanDocument
import com.solvolio.documents.contracts.readingplan.ReadingPlanTemplate
import com.solvolio.documents.contracts.readingplan.SessionInfo
import com.solvolio.utility.ConnectivityUtility
import com.solvolio.utility.DateUtility
import java.util.Calendar
import java.util.Date

class NewReadingPlanFragment : DialogBaseFragment(), INewReadingPlanView {
    /**
     * Shared state: the adapter reads it for display, and only the update callbacks below write to
     * it. Pickers hand the presenter a copy, so the presenter's work never changes this instance
     * directly.
     */
    private val viewModel = NewReadingPlanViewModel()
    private lateinit var recyclerViewAdapter: NewReadingPlanRecyclerViewAdapter
    private lateinit var presenter: NewReadingPlanPresenter
    private lateinit var recyclerView: RecyclerView
    private lateinit var dividerItemDecoration: HidableDividerItemDecoration

    companion object {
        /**
         * Sends the analytics event as soon as the fragment is built, before it is shown.
         */
        @JvmStatic
        @JvmOverloads
        fun newInstance(
            requestCode: String,
            analyticsCategory: String,
            resourceId: String? = null,
            templateId: String? = null
        ): NewReadingPlanFragment {
            TrackerUtility.sendEvent(analyticsCategory, "Start a Reading Plan")
            return NewReadingPlanFragment().apply {
                val bundle = Bundle().apply {
                    // The template id is stored only when a resource id is also given. For
                    // example, newInstance("c", "cat", null, "t1") stores just the request code,
                    // so the template is ignored.
                    if (resourceId != null) {
                        putString(BUNDLE_RESOURCE_ID, resourceId)
                        if (templateId != null)
                            putString(BUNDLE_TEMPLATE_ID, templateId)
                    }
                    putString(BUNDLE_REQUEST_CODE, requestCode)
                }
                arguments = bundle
            }
        }

        /**
         * Reads the result that navigateToNewReadingPlan stores under the same key; returns null
         * if that key is absent.
         */
        fun getResult(bundle: Bundle): NewReadingPlanResult? {
            return bundle.getParcelable(RESULT_BUNDLE)
        }

        private const val BUNDLE_REQUEST_CODE = "RequestCode"
        private const val BUNDLE_RESOURCE_ID = "ResourceId"
        private const val BUNDLE_TEMPLATE_ID = "TemplateId"
        private const val RESULT_BUNDLE = "Result"
    }

    /**
     * Checks the connectivity and opens the dialog if connected.
     * @return True if the dialog was shown.
     */
    fun showOrWarn(manager: FragmentManager, tag: String?): Boolean {
        // When offline, shows a toast and returns false without showing the dialog.
        if (!ConnectivityUtility.isConnected())
            Toast.makeText(UIContextHolder.context,
                    R.string.not_available_offline, Toast.LENGTH_SHORT).show()
        else {
            show(manager, tag)
            return true
        }
        return false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.reading_plan_new_reading_plan, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initializeToolbar()
        recyclerView = view.findViewById(R.id.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(context)

        // Kept in a field so sessionsProgressBarVisible can hide the dividers later.
        val dividerItemDecoration = HidableDividerItemDecoration(true,
                recyclerView.context, (recyclerView.layoutManager as LinearLayoutManager)
                .orientation)
        this.dividerItemDecoration = dividerItemDecoration
        recyclerView.addItemDecoration(dividerItemDecoration)
        // The adapter comes from onAttach; the lateinit field would throw if the view were created
        // first.
        recyclerView.adapter = recyclerViewAdapter

        // Preloads only when a resource id was passed in; the template id may still be null.
        arguments?.getString(BUNDLE_RESOURCE_ID)?.let {
            presenter.preload(it, arguments?.getString(BUNDLE_TEMPLATE_ID))
        }

        // Sets the Start item's initial state, which stays disabled until a template plan is
        // present in the view model.
        enableStartButton()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        setHasOptionsMenu(true)

        // Built on attach so the adapter and the view callbacks have a presenter before any view
        // exists.
        presenter = NewReadingPlanPresenter(context, this)
        recyclerViewAdapter = NewReadingPlanRecyclerViewAdapter(presenter, viewModel)
    }

    override fun selectResource() {
        val availableTypes = ReadingPlanManager.canCreateReadingPlanForTypes()
        val resourceFragment = with(LibraryFragment) {
            newLibraryInstance(
                showAsPicker = true,
                showAsDialog = true,
                resourceTypes = availableTypes,
                requestCode = "NewReadingPlanRequest"
            )
        }
        resourceFragment.show(parentFragmentManager, "ResourcePicker")
        // The listener is registered on the picker fragment itself, keyed by the request code
        // given to it. A null selection is ignored.
        resourceFragment.setFragmentResultListener("NewReadingPlanRequest") { _, result ->
            val resourceId = LibraryFragment.getSelectedResourceId(result)
            resourceId?.let {
                presenter.resourceSelected(resourceId, viewModel.copy())
            }
        }
    }

    override fun selectTemplatePlan(resourceId: String) {
        val requestCode = "TemplateRequest"
        val fragment = TemplatePlansFragment.newInstance(resourceId, requestCode)
        fragment.show(parentFragmentManager, "TemplatePicker")
        // A null template from the picker leaves the current state unchanged.
        fragment.setFragmentResultListener(requestCode) { _, result ->
            val templatePlan = TemplatePlansFragment.getTemplatePlan(result)
            templatePlan?.let {
                presenter.templatePlanSelected(it, viewModel.copy())
            }
        }
    }

    override fun selectSchedule() {
        // Opens the editor on the current schedule so the user edits it rather than starting over.
        ScheduleFragment.newInstance(viewModel.schedule, "ScheduleRequest").let{
            it.show(parentFragmentManager, "ScheduleEditor")
            it.setFragmentResultListener("ScheduleRequest") { _, result ->
                val schedule = ScheduleFragment.getSchedule(result)
                schedule?.let {
                    presenter.scheduleChanged(schedule, viewModel.copy())
                }
            }
        }
    }

    override fun selectStartDate() {
        val calendar = Calendar.getInstance()
        // The picker opens on the date currently held in the view model.
        calendar.time = viewModel.startDate

        context?.let {
            val listener =  DatePickerDialog.OnDateSetListener { _, year, month, dayOfMonth ->
                val newCal = Calendar.getInstance()
                // Time fields are zeroed, so picking March 5 gives midnight at the start of that
                // day in the default time zone. The month is zero-based, as delivered by the
                // picker.
                newCal.set(year, month, dayOfMonth, 0, 0, 0)
                newCal.set(Calendar.MILLISECOND, 0)
                startDateSelected(newCal.time)
            }
            val picker = DatePickerDialog(it, listener, calendar[Calendar.YEAR],
                    calendar[Calendar.MONTH], calendar[Calendar.DAY_OF_MONTH]).apply {
                // The neutral button skips the picker's selection and uses DateUtility.getToday
                // instead.
                setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.today),
                        DialogInterface.OnClickListener { _, _ ->
                    startDateSelected(DateUtility.getToday())
                })
            }
            // Only applied when the dialog has a window; otherwise the default animation is used.
            picker.window?.attributes?.windowAnimations = R.style.SlideUpDownDialogAnimation

            picker.show()
        }
    }

    private fun startDateSelected(date: Date) {
        presenter.startDateChanged(date, viewModel.copy())
    }

    override fun selectSharing() {
        // This code matches the one used by selectResource, but each listener sits on its own
        // child fragment.
        val requestCode = "NewReadingPlanRequest"
        val fragment = SharingFragment.newInstance(viewModel.sharing, requestCode)
        fragment.show(parentFragmentManager, "SharingEditor")
        fragment.setFragmentResultListener(requestCode) { _, result ->
            val sharing = SharingFragment.getSharingGroup(result)
            sharing?.let {
                presenter.sharingChanged(sharing, viewModel.copy())
            }
        }
    }

    override fun updateInputControlsView(resourceInfo: IResourceInfo?,
                                         templatePlan: ReadingPlanTemplate?,
                                         title: String?,
                                         scheduleModel: ScheduleModel,
                                         sharingGroup: SharingGroup,
                                         startDate: Date) {
        // A presenter-supplied title replaces the current one only if the user hasn't edited it
        // and it isn't blank. A null or "  " title keeps the existing one.
        if (!viewModel.titleEditedByUser && !title.isNullOrBlank())
            viewModel.title = title
        viewModel.resourceInfo = resourceInfo
        viewModel.planTemplate = templatePlan
        viewModel.schedule = scheduleModel
        viewModel.sharing = sharingGroup
        viewModel.startDate = startDate
        // Full refresh, because any of the input rows may have changed.
        recyclerViewAdapter.notifyDataSetChanged()

        // Re-evaluated because the template plan may have just been set or cleared.
        enableStartButton()
    }

    override fun updateSessionsView(sessions: List<SessionInfo>) {
        viewModel.sessionItems = sessions
        recyclerViewAdapter.notifyDataSetChanged()
    }

    override fun sessionsProgressBarVisible(visible: Boolean) {
        recyclerViewAdapter.showProgressBar(visible)
        // Dividers are hidden while the progress bar row shows and restored when it is hidden.
        dividerItemDecoration.show = !visible
        recyclerViewAdapter.notifyDataSetChanged()
    }

    override fun showError(msg: String) {
        super.showError(msg)
        // After an error, the spinner is removed and the session list is emptied, so stale
        // sessions don't stay on screen.
        sessionsProgressBarVisible(false)
        updateSessionsView(listOf())
    }

    override fun navigateToNewReadingPlan(readingPlan: IReadingPlanDocument) {
        // Dismisses first. If no request code was stored, no result is sent, though the dialog is
        // still closed.
        dismiss()
        val requestCode = requireArguments().getString(BUNDLE_REQUEST_CODE) ?: return
        val result = Bundle().apply {
            // Only the plan's id, title and resource id go back to the caller, wrapped in a
            // parcelable result.
            putParcelable(RESULT_BUNDLE,
                NewReadingPlanResult(readingPlan.readingPlanId,
                    readingPlan.readingPlanTitle, readingPlan.resourceId))
        }
        setFragmentResult(requestCode, result)
    }

    override fun sharingWithGroupFailed() {
        Toast.makeText(context, R.string.reading_plan_sharing_failed,
            Toast.LENGTH_SHORT).show()
    }

    private fun enableStartButton() {
         // 200 must match the menu item id created in initializeToolbar. The item is enabled only
         // while a template plan is selected.
         toolbarManager.enableMenuItem(200,
             viewModel.planTemplate != null)
    }

    private fun startReadingPlan() {
        // The event label prefers the resource title and falls back to the plan title.
        val headerName = viewModel.resourceInfo?.title ?: viewModel.title
        TrackerUtility.sendEventWithMap(
                "Config",
                "Start a Reading Plan",
                mapOf(
                    "Book Title" to headerName,
                    "Schedule" to (if (viewModel.schedule.unscheduled) "Unscheduled" else "Scheduled")
                )
        )
        // Passes the live view model, not a copy as the picker callbacks do.
        presenter.startReadingPlan(viewModel)
    }

    private fun initializeToolbar() {
        // The up arrow closes the dialog without returning any result.
        showHomeAsUp(homeAsUp = true) {
            dialog?.dismiss()
        }
        toolbarManager.setTitle(R.string.reading_plan_new_reading_plan)
        // The single Start action triggers startReadingPlan; its id 200 is what enableStartButton
        // toggles.
        toolbarManager.setupMenu(listOf(
            ToolbarMenuItem(200,
                getString(R.string.reading_plan_start), MenuItem.SHOW_AS_ACTION_ALWAYS
            ) { startReadingPlan() }
        ))
    }
}
