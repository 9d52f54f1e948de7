/*
 * Base screen for a list of workspace layouts. It sets up the list with a divider, a progress bar
 * and back handling, and leaves the options popup, back navigation and rename action to
 * subclasses. A tap on a row's options icon stores that row's entry in workspaceLayoutInfo before
 * the popup opens, and renameWorkspaceLayout and deleteWorkspaceLayout then act on that stored
 * entry. The adapter field is not assigned here, so a subclass must set it before any delete runs.
 * Presenter jobs are cancelled when the fragment is destroyed.
 */
package com.solvolio.workspace

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ProgressBar
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.solvolio.architecture.BackButtonLifecycleObserver
import com.solvolio.commonlogos.R
import com.solvolio.workspace.model.WorkspaceLayoutInfo
import com.solvolio.workspace.model.WorkspaceLayoutsManager

abstract class WorkspaceLayoutsBaseFragment : WorkspaceSlideAnimationFragment(),
                                              IWorkspaceItemClickListener,
                                              IWorkspaceLayoutsView {

    protected lateinit var adapter: WorkspaceLayoutsAdapter
    private lateinit var fragmentTitle: String
    protected lateinit var recyclerView: RecyclerView
    private lateinit var loadingProgress: ProgressBar

    /**
     * Holds the entry whose options were opened last. It stays null until the first options tap.
     */
    protected var workspaceLayoutInfo: WorkspaceLayoutInfo? = null
        private set

    protected val presenter = WorkspaceLayoutsPresenter(this)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.workspace_layout_inner_fragment, container, false)

        recyclerView = view.findViewById(R.id.layoutRecyclerView)
        // The fragment must be created with a KEY_FRAGMENT_TITLE string argument. Without the
        // arguments or the key, this line throws.
        fragmentTitle = requireArguments().getString(KEY_FRAGMENT_TITLE)!!
        recyclerView.layoutManager = LinearLayoutManager(context)
        loadingProgress = view.findViewById(R.id.loadingProgress)
        val dividerItemDecoration = DividerItemDecoration(recyclerView.context,
            (recyclerView.layoutManager as LinearLayoutManager).orientation)
        // If the drawable cannot be loaded, the divider keeps its default look.
        requireContext().getDrawable(R.drawable.workspace_layouts_divider)?.let {
            dividerItemDecoration.setDrawable(it)
        }
        recyclerView.addItemDecoration(dividerItemDecoration)

        setUpToolbar(fragmentTitle)
        // The observer is added to this fragment's lifecycle, with goToPreviousScreen as its
        // action.
        BackButtonLifecycleObserver(activity) { goToPreviousScreen() }.also { lifecycle.addObserver(it) }

        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        // Running presenter work is stopped so it does not reach a fragment that has been
        // destroyed.
        presenter.cancelJobs()
    }

    override fun onOptionsClick(view: View, workspaceLayoutInfo: WorkspaceLayoutInfo) {
        this.workspaceLayoutInfo = workspaceLayoutInfo
        createExtrasPopup(view)
    }

    override fun progressBarVisible(visible: Boolean) {
        if (visible) {
            loadingProgress.visibility = View.VISIBLE
        } else {
            loadingProgress.visibility = View.GONE
        }
    }

    private fun setUpToolbar(title: String) {
        // The title only shows when the parent implements IWorkspaceLayoutParentFragment.
        // Otherwise nothing is updated.
        parentFragment?.let {
            if (it is IWorkspaceLayoutParentFragment) {
                it.updateToolbarTitle(title)
            }
        }
    }

    protected abstract fun createExtrasPopup(view: View)

    protected abstract fun goToPreviousScreen()

    /**
     * If this is null, the save button only closes the dialog.
     */
    protected abstract val renameLayout: DialogInterface.OnClickListener?

    companion object {

        const val KEY_FRAGMENT_TITLE = "FragmentTitle"
    }

    /**
     * Set again on each renameWorkspaceLayout call. Reading it before the first call throws.
     */
    protected lateinit var renameWorkspaceLayoutEditText: EditText

    protected fun renameWorkspaceLayout() {
        val dialogView = LayoutInflater.from(context).inflate(R.layout.workspace_popup, null)
        renameWorkspaceLayoutEditText = dialogView.findViewById(R.id.layout_name)
        // With no stored entry the count is 0. With 3 tabs, the plural for quantity 3 is chosen
        // and 3 is put into it.
        val numberOfTabs = workspaceLayoutInfo?.numberOfTabs ?: 0
        val message = context?.resources?.getQuantityString(R.plurals.workspace_layout_rename_tabs, numberOfTabs, numberOfTabs)
        workspaceLayoutInfo?.title?.let {
            renameWorkspaceLayoutEditText.setText(it)
        }
        // Places the cursor after the current title.
        renameWorkspaceLayoutEditText.setSelection(renameWorkspaceLayoutEditText.text.length)
        val builder = AlertDialog.Builder(context)
        builder.setTitle(R.string.workspace_layout_rename)
            .setMessage(message)
            .setView(dialogView)
            .setPositiveButton(R.string.workspace_layout_save, renameLayout)
            .setNegativeButton(R.string.workspace_layout_cancel, null)

        val dialog = builder.create()
        dialog.show()

        // Runs after show() because getButton returns null until the dialog is shown. A blank
        // start leaves save disabled.
        if (renameWorkspaceLayoutEditText.text.isEmpty()) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled = false
        }

        renameWorkspaceLayoutEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // Save is enabled for any non-empty text, including text with only spaces.
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled = s.isNotEmpty()
            }
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

        })
    }

    protected fun deleteWorkspaceLayout() {
        // Does nothing if no options entry was stored.
        workspaceLayoutInfo?.let {
            // The layout is deleted in the manager even when the list no longer holds it. The row
            // is removed only if its id is still found.
            WorkspaceLayoutsManager.deleteLayout(it.id)
            val position = adapter.getItemPosition(it.id)
            if (position != -1) {
                adapter.removeItem(position)
                adapter.notifyItemRemoved(position)
            }
        }
    }
}
