/*
 * Shows recently used workspaces in a list, asking the presenter for them once its view is created
 * and receiving them back through loadLayouts. Tapping an item with a non-blank id makes that
 * workspace current and asks the parent fragment to close the modal. The extras popup leaves only
 * delete visible, with update and rename hidden. Calls up to the parent fragment happen only when
 * it implements IWorkspaceLayoutParentFragment.
 */
package com.solvolio.workspace

import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.PopupMenu
import com.solvolio.commonlogos.R
import com.solvolio.workspace.model.WorkspaceLayoutInfo
import com.solvolio.workspace.model.WorkspaceLayoutsManager

class WorkspaceLayoutsRecentFragment : WorkspaceLayoutsBaseFragment() {
    private lateinit var emptyView: TextView

    companion object {
        @JvmStatic
        fun newInstance(fragmentTitle: String): WorkspaceLayoutsRecentFragment {
            val arg = Bundle()
            arg.putString("FragmentTitle", fragmentTitle)

            return WorkspaceLayoutsRecentFragment().apply {
                arguments = arg
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // This must be bound before loadRecent starts, because loadLayouts shows it when the list
        // comes back empty.
        emptyView = view.findViewById(R.id.emptyView)

        presenter.loadRecent()
    }

    override fun onItemClick(adapterPosition: Int, workspaceLayoutInfo: WorkspaceLayoutInfo) {
        if (workspaceLayoutInfo.id.isNotBlank()) {
            WorkspaceLayoutsManager.setCurrentWorkspaceFromLayout(workspaceLayoutInfo.id)
            closeModal()
        }
    }

    override fun loadLayouts(workspaceLayoutInfos: List<WorkspaceLayoutInfo>) {
        workspaceLayoutInfos.forEach {
            // Untitled entries get a plural label chosen by their tab count, so a workspace with 3
            // worksheets is titled with the quantity string for 3.
            if (it.title.isBlank()) {
                val tabPlural = resources.getQuantityString(
                    R.plurals.layout_number_of_tabs,
                    it.numberOfTabs,
                    it.numberOfTabs
                )

                it.title = tabPlural
            }
        }

        if (workspaceLayoutInfos.isNotEmpty()) {
            // The adapter gets a mutable copy of the list so that rows can later be removed from
            // it.
            adapter = WorkspaceLayoutsAdapter(workspaceLayoutInfos.toMutableList(), this)
            recyclerView.adapter = adapter
        } else {
            emptyView.visibility = View.VISIBLE
        }
    }

    private fun closeModal() {
        if (parentFragment is IWorkspaceLayoutParentFragment) {
            (parentFragment as IWorkspaceLayoutParentFragment).closeModal()
        }
    }

    override fun goToPreviousScreen() {
        if (parentFragment is IWorkspaceLayoutParentFragment) {
            (parentFragment as IWorkspaceLayoutParentFragment).goToPrevious()
        }
    }

    /**
     * After a rename the item is removed from this list rather than updated; a result of -1 from
     * getItemPosition means the id is not in the adapter.
     */
    override val renameLayout = DialogInterface.OnClickListener { _, _ ->
        workspaceLayoutInfo?.let {
            val newName = renameWorkspaceLayoutEditText.text.toString()
            WorkspaceLayoutsManager.renameLayout(it.id, newName)
            val itemPosition = adapter.getItemPosition(it.id)
            if (itemPosition != -1) {
                adapter.removeItem(itemPosition)
                adapter.notifyItemRemoved(itemPosition)
            }
        }
    }

    override fun createExtrasPopup(view: View) {
        val popup = PopupMenu(view.context, view)
        popup.setOnMenuItemClickListener(optionMenuClick)
        val inflater = popup.menuInflater
        inflater.inflate(R.menu.workspace_layout_item_menu, popup.menu)
        popup.gravity = Gravity.RIGHT
        // With update and rename hidden, the rename branch of optionMenuClick is not reached from
        // this popup.
        popup.menu.findItem(R.id.update_option).isVisible = false
        popup.menu.findItem(R.id.rename_option).isVisible = false
        popup.show()
    }

    private val optionMenuClick = PopupMenu.OnMenuItemClickListener { item ->
        when (item.itemId) {
            R.id.rename_option -> {
                renameWorkspaceLayout()
            }
            R.id.delete_option -> {
                deleteWorkspaceLayout()
            }
        }

        // Returning false reports the menu click as not consumed.
        false
    }
}
