/*
 * Shows a dialog listing every section in CardRepository as a selectable row. When the user saves,
 * the selected rows go to an AddSectionPresenter. onAttach creates the presenter, and
 * onCreateDialog builds the list synchronously and wires its adapter. The adapter's selection
 * count toggles the save button, which the show listener first disables. On destroy, the
 * presenter's jobs are cancelled and the update listener is called if one was set.
 */
package com.solvolio.commonlogos.homepage.addcard.view

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.databinding.HomepageAddSectionsBinding
import com.solvolio.commonlogos.homepage.addcard.model.AddHomepageSection
import com.solvolio.commonlogos.homepage.addcard.model.IAddSectionRow
import com.solvolio.commonlogos.homepage.addcard.presenter.AddSectionPresenter
import com.solvolio.commonlogos.homepage.domain.CardRepository
import com.solvolio.commonlogos.homepage.domain.HomepageSection
import com.solvolio.commonlogos.homepage.view.cardview.setVisible

class HomepageSectionDialogFragment : AppCompatDialogFragment() {

    private lateinit var presenter: AddSectionPresenter
    private lateinit var addSectionAdapter: AddSectionRecyclerViewAdapter
    private lateinit var okButton: Button
    private lateinit var updateListener: () -> Unit

    /**
     * Wraps each repository section in one AddHomepageSection row, keeping the repository's order.
     */
    private fun getAddSectionList(): List<AddHomepageSection> {
        val sections: List<HomepageSection> = CardRepository.sections
        return sections.map { AddHomepageSection(section = it) }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val alertDialogBuilder = AlertDialog.Builder(requireContext())
            .setTitle(R.string.homepage_add_section_title)
            .setCancelable(true)
            .setPositiveButton(R.string.save) { _, _ ->
                val selected: List<IAddSectionRow> = addSectionAdapter.getSelectedRows()
                // After this handler returns, the platform AlertDialog dismisses itself, as it
                // does by default for positive buttons.
                presenter.add(selected)
            }
            .setNegativeButton(R.string.cancel) { _, _ -> dismiss() }

        val layoutInflater = requireActivity().layoutInflater
        val binding: HomepageAddSectionsBinding = HomepageAddSectionsBinding.inflate(layoutInflater)
        alertDialogBuilder.setView(binding.root)

        // Built synchronously on the main thread, unlike the coroutine-based setup in
        // DialogFragmentBase.
        val addSectionList: List<AddHomepageSection> = getAddSectionList()
        addSectionAdapter = setupRecyclerView(
            addSectionList = addSectionList, recyclerView = binding.addableSectionList
        )

        val alertDialog = alertDialogBuilder.create()
        alertDialog.apply {
            // okButton is first assigned here, and it starts disabled until the adapter reports at
            // least one selected row.
            setOnShowListener {
                okButton = getButton(DialogInterface.BUTTON_POSITIVE)
                okButton.isEnabled = false
            }

            window?.attributes?.windowAnimations = R.style.SlideUpDownDialogAnimation
        }

        return alertDialog
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // The presenter is created on attach, so it exists before the save button can call add.
        presenter = AddSectionPresenter(context)
    }

    override fun onDestroy() {
        super.onDestroy()

        // Stops any work the presenter started, including work begun by a save just before
        // dismissal.
        presenter.cancelJobs()
        // This runs on every destroy, whether the user saved or cancelled. The listener is only
        // invoked if setUpdateListener was called on this instance.
        if (::updateListener.isInitialized) updateListener.invoke()
    }

    private fun setupRecyclerView(addSectionList: List<IAddSectionRow>, recyclerView: RecyclerView): AddSectionRecyclerViewAdapter {
        // Enabled only when numSelected > 0; for example, one checked row enables the button and
        // zero disables it.
        val addSectionAdapter: AddSectionRecyclerViewAdapter = AddSectionRecyclerViewAdapter(addSectionList) { numSelected -> okButton.isEnabled = numSelected > 0 }
            .also { adapter -> recyclerView.adapter = adapter }
        recyclerView.apply {
            layoutManager = LinearLayoutManager(recyclerView.context)
        }

        // When the repository has no sections, the list is hidden with GONE.
        setVisible(addSectionList.isNotEmpty(), recyclerView, visibility = View.GONE)

        return addSectionAdapter
    }

    /**
     * Should be called before the fragment is destroyed, so that onDestroy can invoke the
     * listener.
     */
    fun setUpdateListener(listener: () -> Unit) {
        // Replaces any earlier listener, so only the most recently set one is invoked in
        // onDestroy.
        updateListener = listener
    }

    companion object {
        /**
         * Takes no arguments; callers that need a callback on destroy must also call
         * setUpdateListener on the returned instance.
         */
        fun newInstance(): HomepageSectionDialogFragment {
            return HomepageSectionDialogFragment()
        }
    }
}
