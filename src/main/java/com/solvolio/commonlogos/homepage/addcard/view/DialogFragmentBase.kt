/*
 * Builds an add-cards alert dialog from a required top list and an optional bottom list of
 * selectable rows, both supplied by subclasses. onAttach creates the presenter. onCreateDialog
 * builds the dialog and launches a coroutine on the IO-plus-job context that reads the list infos,
 * then sets up the adapters and text views on the main thread. Each adapter reports its selection
 * count, which enables or disables the positive button. A click on that button merges both
 * selections and hands them to the presenter. onDestroy cancels the presenter's jobs and this
 * fragment's own job.
 */
package com.solvolio.commonlogos.homepage.addcard.view

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.databinding.HomepageAddCardsBinding
import com.solvolio.commonlogos.homepage.addcard.model.AddCardListInfo
import com.solvolio.commonlogos.homepage.addcard.model.IAddCardRow
import com.solvolio.commonlogos.homepage.addcard.presenter.AddCardPresenter
import com.solvolio.commonlogos.homepage.domain.HomepageAction
import com.solvolio.commonlogos.homepage.view.cardview.setVisible
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

abstract class DialogFragmentBase : AppCompatDialogFragment(), CoroutineScope {

    abstract val bottomAddCardListInfo: AddCardListInfo?
    abstract val dialogTitle: String
    /**
     * Null by default, so no neutral button is added; a subclass overrides this to supply both the
     * button label and the action it runs.
     */
    open val neutralButtonAction: HomepageAction?
        get() = null

    abstract val topAddCardListInfo: AddCardListInfo

    private lateinit var presenter: AddCardPresenter
    private lateinit var topAddCardAdapter: AddCardRecyclerViewAdapter
    private var bottomAddCardAdapter: AddCardRecyclerViewAdapter? = null

    private lateinit var okButton: Button
    /**
     * Parent of every coroutine launched through coroutineContext, so cancelling it in onDestroy
     * also stops list setup that has not yet run.
     */
    private val job: CompletableJob = Job()

    open fun prepareData() {
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val alertDialogBuilder: AlertDialog.Builder = AlertDialog.Builder(requireContext())
            .setTitle(dialogTitle)
            .setCancelable(true)
            .setPositiveButton(R.string.add)
            { _, _ ->
                val topRows: List<IAddCardRow> = topAddCardAdapter.getSelectedRows()
                // bottomAddCardAdapter stays null when there is no bottom list, so that list
                // contributes an empty selection.
                val bottomRows: List<IAddCardRow> =
                    bottomAddCardAdapter?.getSelectedRows() ?: listOf()

                // Top rows come before bottom rows in the list passed to the presenter.
                presenter.add(topRows + bottomRows)
            }
            .setNegativeButton(R.string.cancel) { _, _ -> dismiss() }
        // The click listener is null here because the show listener installs the real handler
        // later.
        neutralButtonAction?.let { action ->
            alertDialogBuilder.setNeutralButton(action.name, null)
        }

        val layoutInflater = requireActivity().layoutInflater
        val binding: HomepageAddCardsBinding = HomepageAddCardsBinding.inflate(layoutInflater)
        alertDialogBuilder.setView(binding.root)

        // Runs on Dispatchers.IO through coroutineContext, so the abstract list-info getters are
        // evaluated off the main thread.
        launch {
            val bottomAddCardListInfo = bottomAddCardListInfo
            val topAddCardListInfo = topAddCardListInfo

            // Adapters and views must be set up on the main thread; as a child of job this is
            // cancelled along with the fragment.
            launch(Dispatchers.Main) {
                topAddCardAdapter = setupRecyclerView(
                    topAddCardListInfo.addCardRows,
                    recyclerView = binding.addableList
                )
                initText(
                    topAddCardListInfo.listTitle,
                    binding.listTitle,
                    noRows = topAddCardListInfo.addCardRows.isEmpty(),
                    emptyMessage = binding.emptyMessage
                )

                // Without bottom info, the bottom list, its title, its empty message and the
                // separator are set to GONE so they take no space.
                bottomAddCardListInfo?.let { info ->
                    bottomAddCardAdapter = setupRecyclerView(
                        info.addCardRows,
                        recyclerView = binding.addableListBottom
                    )
                    initText(
                        info.listTitle,
                        binding.listTitleBottom,
                        noRows = info.addCardRows.isEmpty(),
                        emptyMessage = binding.emptyMessageBottom
                    )
                } ?: binding.apply {
                    setVisible(false, addableListBottom, emptyMessageBottom, listTitleBottom, separator, visibility = View.GONE)
                }
            }
        }

        val alertDialog: AlertDialog = alertDialogBuilder.create()
        alertDialog.apply {
            // okButton is only assigned here, so the adapters' selection callbacks depend on the
            // dialog having been shown.
            setOnShowListener {
                okButton = getButton(DialogInterface.BUTTON_POSITIVE)
                // Starts disabled because nothing is selected yet; the adapter callbacks enable it
                // once a count above zero is reported.
                okButton.isEnabled = false

                // Due to a quirk in the Android API, we must manually override the neutral
                // button's OnClickListener (lambda) for the button not to auto dismiss.
                neutralButtonAction?.let { action ->
                    getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener {
                        action.action.invoke()
                    }
                }
            }

            window?.attributes?.windowAnimations = R.style.SlideUpDownDialogAnimation
        }

        return  alertDialog
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // The presenter is created on attach, before onCreateDialog runs, so the positive button
        // can use it.
        presenter = AddCardPresenter(context)
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.cancelJobs()

        if (!job.isCancelled) {
            job.cancel()
        }
    }

    /**
     * Every launch from this scope defaults to the IO dispatcher and is a child of job.
     */
    override val coroutineContext: CoroutineContext get() = Dispatchers.IO + job

    private fun setupRecyclerView(addCardList: List<IAddCardRow>, recyclerView: RecyclerView): AddCardRecyclerViewAdapter {
        val addCardAdapter: AddCardRecyclerViewAdapter =
            AddCardRecyclerViewAdapter(addCardRows = addCardList) {
                    // For example, selecting one row reports 1 and enables the button, and
                    // deselecting it again reports 0 and disables it.
                    numSelected -> okButton.isEnabled = numSelected > 0 }
            .also { adapter -> recyclerView.adapter = adapter }
        recyclerView.apply {
            layoutManager = LinearLayoutManager(recyclerView.context)
        }

        // An empty list hides the RecyclerView; initText shows the empty message in its place.
        setVisible(addCardList.isNotEmpty(), recyclerView, visibility = View.GONE)

        return addCardAdapter
    }

    private fun initText(title: String, listTitleView: TextView, noRows: Boolean, emptyMessage: TextView) {
        listTitleView.apply {
            text = title
            // An empty title is hidden with GONE instead of leaving a blank line.
            visibility = if (title.isEmpty()) View.GONE else View.VISIBLE
        }

        emptyMessage.visibility = if (noRows) View.VISIBLE else View.GONE
    }
}
