/*
 * Screen fragment backed by CompletedSessionsPresenter. onAttach creates the presenter and the
 * adapter it feeds. onViewCreated wires the toolbar, the list and the up action, then looks up the
 * plan document by the id held in the arguments. When the document exists, the presenter loads it
 * and answers through the ICompletedSessionsView callbacks. When it does not, invalidReadingPlan
 * swaps the list for the error text. Work the presenter started is cancelled in onDestroy.
 */
package com.solvolio.commonlogos.readingplan.view.plan

import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.readingplan.model.ReadingSessionItem
import com.solvolio.commonlogos.readingplan.presenter.CompletedSessionsPresenter
import com.solvolio.commonlogos.readingplan.view.BaseFragment
import com.solvolio.commonlogos.readingplan.view.ReadingPlanScreenType
import com.solvolio.commonlogos.readingplan.viewinterface.ICompletedSessionsView

/**
 * Lists a plan's completed sessions, newest first; up goes back to the plan overview.
 */
class CompletedSessionsFragment : BaseFragment(), ICompletedSessionsView {
    companion object {
        @JvmStatic
        fun newInstance(readingPlanId: String): CompletedSessionsFragment {
            val fragment = CompletedSessionsFragment()
            val args = Bundle()
            args.putString("ReadingPlanId", readingPlanId)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * These are set in onAttach (presenter and adapter) and in onViewCreated (views and id);
     * reading any of them earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var recyclerView: RecyclerView
    private lateinit var recyclerViewAdapter: CompletedSessionsRecyclerViewAdapter
    private lateinit var presenter: CompletedSessionsPresenter
    private lateinit var invalidReadingPlanView: TextView
    private lateinit var readingPlanId: String

    /**
     * The layout must contain toolbar, recycler_view and invalid_text, because onViewCreated looks
     * them up with !!.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.reading_plan_reading_plan, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // newInstance always stores the id.
        readingPlanId = requireArguments().getString("ReadingPlanId")!!
        view.findViewById<Toolbar>(R.id.toolbar)!!.title = getString(R.string.reading_plan)
        // Up opens the document screen for the same plan id.
        showHomeAsUp(true) {
            showScreen(ReadingPlanScreenType.READING_PLAN_DOCUMENT, readingPlanId)
        }

        recyclerView = view.findViewById<RecyclerView>(R.id.recycler_view)!!.apply {
            layoutManager = LinearLayoutManager(this@CompletedSessionsFragment.context)
            // The divider follows the layout manager's orientation, which is vertical for a
            // LinearLayoutManager built this way.
            addItemDecoration(DividerItemDecoration(context, (layoutManager as LinearLayoutManager).orientation))
            // The adapter from onAttach is attached before any data arrives; it fills in when
            // updateView hands it items.
            adapter = recyclerViewAdapter
        }
        invalidReadingPlanView = view.findViewById<TextView>(R.id.invalid_text)!!
        showTabsOnScroll(recyclerView)

        // A missing document manager throws here. A null info means no document has this id.
        val documentInfo = CommonLogosServices.getDocumentManager()!!.getDocumentInfo(readingPlanId)
        if (documentInfo != null)
            presenter.showReadingPlan(documentInfo)
        else
            invalidReadingPlan()
    }

    /**
     * onAttach runs before onViewCreated, so the presenter and adapter exist before the view
     * wiring uses them. The adapter is given the presenter so that it can forward row actions.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        presenter = CompletedSessionsPresenter(context, this)
        recyclerViewAdapter = CompletedSessionsRecyclerViewAdapter(presenter)
    }

    /**
     * Cancelled in onDestroy rather than onDestroyView, so presenter work keeps running while only
     * the view is torn down and rebuilt.
     */
    override fun onDestroy() {
        super.onDestroy()
        presenter.cancelJobs()
    }

    override fun updateView(completedSessionItems: List<ReadingSessionItem>) {
        recyclerViewAdapter.completedSessionItems = completedSessionItems
    }

    /**
     * Reached from onViewCreated and possibly from the presenter. It touches views, so it must run
     * after onViewCreated has assigned them.
     */
    override fun invalidReadingPlan() {
        invalidReadingPlanView.visibility = View.VISIBLE
        recyclerView.visibility = View.GONE
    }

    /**
     * The title may be null. sessionIndex selects the session within the plan whose readings are
     * opened.
     */
    override fun showReadings(readingPlanId: String, readingPlanTitle: String?, sessionIndex: Int) {
        showScreen(ReadingPlanScreenType.READING_PLAN_DOCUMENT_SESSION_READINGS, readingPlanId, readingPlanTitle, sessionIndex)
    }

    override fun showUnownedResourceAlert() {
        // Built with the fragment's context, which is null once the fragment is detached.
        AlertDialog.Builder(context)
            .setTitle(R.string.reading_plan_unowned_book_popup_title)
            .setMessage(R.string.reading_plan_unowned_book_popup_message)
            .setPositiveButton(R.string.ok, null)
            .create()
            .show()
    }
}
