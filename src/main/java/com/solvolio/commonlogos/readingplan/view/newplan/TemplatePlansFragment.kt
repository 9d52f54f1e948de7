/*
 * Shows a dialog listing reading plan templates and returns the one the user taps. In onAttach the
 * presenter and list adapter are created, and onViewCreated later wires the adapter into the
 * RecyclerView and calls prepareTemplates. The presenter delivers the list through
 * showTemplatePlans. A tapped template is turned into JSON and sent as a fragment result under the
 * caller's request code, and the caller turns it back into an object with getTemplatePlan.
 */
package com.solvolio.commonlogos.readingplan.view.newplan

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.readingplan.presenter.TemplatesPresenter
import com.solvolio.commonlogos.readingplan.view.DialogBaseFragment
import com.solvolio.commonlogos.readingplan.viewinterface.ITemplatePlansView
import com.solvolio.documents.contracts.readingplan.ReadingPlanTemplate
import com.solvolio.utility.JsonUtility

class TemplatePlansFragment : DialogBaseFragment(), ITemplatePlansView {

    companion object {
        @JvmStatic
        fun newInstance(resourceId: String, requestCode: String) =
            TemplatePlansFragment().apply {
                arguments = Bundle().apply {
                    putString(RESOURCE_ID, resourceId)
                    putString(REQUEST_CODE, requestCode)
                }
            }

        /**
         * Returns null when the bundle has no JSON under the result key, and otherwise parses it
         * back into a ReadingPlanTemplate.
         */
        fun getTemplatePlan(bundle: Bundle):ReadingPlanTemplate? {
            val json = bundle.getString(RESULT)
            return json?.let { JsonUtility.fromJson(it, ReadingPlanTemplate::class.java) }
        }

        private const val RESULT = "Result"
        private const val RESOURCE_ID = "ResourceId"
        private const val REQUEST_CODE = "RequestCode"
    }

    private lateinit var presenter: TemplatesPresenter
    private lateinit var recyclerView: RecyclerView
    private lateinit var recyclerViewAdapter: TemplatesPlansRecyclerViewAdapter
    private lateinit var resourceId: String

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.reading_plan_templates, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initializeToolbar()
        recyclerView = view.findViewById(R.id.recycler_view)
        with(recyclerView) {
            layoutManager = LinearLayoutManager(this@TemplatePlansFragment.context)
            val dividerItemDecoration = DividerItemDecoration(
                recyclerView.context,
                (recyclerView.layoutManager as LinearLayoutManager).orientation
            )
            addItemDecoration(dividerItemDecoration)
            adapter = recyclerViewAdapter
        }
        // Throws if the dialog was created without a resource id, i.e. not through newInstance.
        resourceId = requireArguments().getString(RESOURCE_ID)!!
        presenter.prepareTemplates()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // These are made in onAttach because onAttach runs before onViewCreated, which uses both.
        presenter = TemplatesPresenter(context,this)
        recyclerViewAdapter = TemplatesPlansRecyclerViewAdapter { templatePlan ->
            val requestCode = requireArguments().getString(REQUEST_CODE)
            if (requestCode != null) {
                // The template travels as a JSON string, so getTemplatePlan must parse it with the
                // same JsonUtility.
                val bundle = bundleOf(RESULT to JsonUtility.toJson(templatePlan))
                setFragmentResult(requestCode, bundle)
                // The dialog closes only after a result is sent, so with no request code a tap
                // leaves it open.
                dismiss()
            }
        }
    }

    override fun showTemplatePlans(templatePlans: List<ReadingPlanTemplate>) {
        // The presenter's list goes straight to the adapter, and the fragment keeps no copy of it.
        recyclerViewAdapter.setTemplates(templatePlans)
    }

    private fun initializeToolbar() {
        showHomeAsUp(homeAsUp = true)
        {
            // Up navigation closes the dialog without sending any result.
            dialog?.dismiss()
        }
        toolbarManager.setTitle(R.string.reading_plan_plan_type)
    }
}
