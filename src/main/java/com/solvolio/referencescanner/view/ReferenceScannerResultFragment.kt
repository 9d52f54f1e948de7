/*
 * Hosts the scanner result screen for one worksheet section. newInstance stores the section id in
 * the arguments. onCreateView inflates the result layout and asks its presenter to load that id,
 * and onResume asks again, so on first display load runs twice and on each later resume once more.
 */
package com.solvolio.referencescanner.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.solvolio.commonlogos.R
import com.solvolio.workspace.model.WorksheetSection

class ReferenceScannerResultFragment : Fragment() {
    companion object {
        @JvmStatic
        fun newInstance(worksheetSection: WorksheetSection): ReferenceScannerResultFragment {
            val args = Bundle()
            // The key must match the reads in onCreateView and onResume. A fragment built without
            // newInstance has no arguments and fails at those reads.
            args.putString("WorksheetSectionId", worksheetSection.id)
            return ReferenceScannerResultFragment().apply {
                arguments = args
            }
        }
    }

    private lateinit var resultView: ReferenceScannerResultView

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        resultView = inflater.inflate(R.layout.reference_scanner_result, container, false) as ReferenceScannerResultView
        val worksheetSectionId = requireArguments().getString("WorksheetSectionId")!!
        resultView.presenter.load(worksheetSectionId)
        return resultView
    }

    override fun onResume() {
        super.onResume()
        val worksheetSectionId = requireArguments().getString("WorksheetSectionId")!!
        resultView.presenter.load(worksheetSectionId)
    }
}
