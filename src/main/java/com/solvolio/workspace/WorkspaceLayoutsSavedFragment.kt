/*
 * Shows the saved workspace layouts in a list with a Recent entry on top, and handles choosing,
 * renaming, updating and deleting layouts. onViewCreated asks the presenter to load the saved
 * layouts, and loadLayouts builds the adapter list from the layouts it receives. Clicking an entry
 * that has an id applies that layout and closes the modal through the parent fragment. Clicking
 * the Recent entry, whose id is blank, asks the parent to show recent layouts instead. The extras
 * popup sends menu choices to the rename, update and delete flows, and rename and update act on
 * the base class's workspaceLayoutInfo.
 */
package com.solvolio.workspace

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.View
import androidx.appcompat.widget.PopupMenu
import com.solvolio.commonlogos.R
import com.solvolio.workspace.model.WorkspaceLayoutInfo
import com.solvolio.workspace.model.WorkspaceLayoutsManager
import com.solvolio.workspace.model.WorkspaceManager

class WorkspaceLayoutsSavedFragment: WorkspaceLayoutsBaseFragment() {

    companion object {
        @JvmStatic
        fun newInstance(fragmentTitle: String) = WorkspaceLayoutsSavedFragment().apply {
            arguments = Bundle().apply {
                putString("FragmentTitle", fragmentTitle)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        presenter.loadSaved()
    }

    /**
     * A blank id marks the Recent slot added in loadLayouts. If the parent does not implement
     * IWorkspaceLayoutParentFragment, clicking that slot does nothing.
     */
    override fun onItemClick(adapterPosition: Int, workspaceLayoutInfo: WorkspaceLayoutInfo) {
        // Replace the current workspace with the selected workspace layout,
        // or show the recent layouts if the id is blank
        if (workspaceLayoutInfo.id.isNotBlank()) {
            WorkspaceLayoutsManager.setCurrentWorkspaceFromLayout(workspaceLayoutInfo.id)
            goToPreviousScreen()
        } else if (parentFragment is IWorkspaceLayoutParentFragment) {
            (parentFragment as IWorkspaceLayoutParentFragment).showRecent()
        }
    }

    override fun loadLayouts(workspaceLayoutInfos: List<WorkspaceLayoutInfo>) {
        // Sorting works on a copy, so the caller's list keeps its order. A list of zero or one
        // item is left as it is.
        val mutableList = workspaceLayoutInfos.toMutableList()
        // Sort list
        if (mutableList.size > 1) {
            mutableList.sortBy { it.title }
        }

        // Add "Recent" as first slot
        val recentTitle = resources.getString(R.string.workspace_layout_recent)
        // Recent is inserted after sorting, so it stays at index 0 whatever the titles are. Its
        // blank id is what onItemClick checks.
        mutableList.add(0, WorkspaceLayoutInfo("", recentTitle, 0))

        // Update titles from resource file
        for(workspaceLayoutInfo in workspaceLayoutInfos) {
            if (workspaceLayoutInfo.title.isBlank())
                workspaceLayoutInfo.title = resources.getQuantityString(R.plurals.layout_number_of_tabs,
                    workspaceLayoutInfo.numberOfTabs, workspaceLayoutInfo.numberOfTabs)
        }

        adapter = WorkspaceLayoutsAdapter(mutableList, this)
        recyclerView.adapter = adapter
    }

    /**
     * Does nothing when the parent is not an IWorkspaceLayoutParentFragment.
     */
    override fun goToPreviousScreen() {
        if (parentFragment is IWorkspaceLayoutParentFragment)
            (parentFragment as IWorkspaceLayoutParentFragment).closeModal()
    }

    override fun createExtrasPopup(view: View) {
        // The menu is anchored to the tapped view and opens aligned to its right edge.
        val popupMenu = PopupMenu(view.context, view)
        popupMenu.setOnMenuItemClickListener(optionMenuClick)
        popupMenu.inflate(R.menu.workspace_layout_item_menu)
        popupMenu.gravity = Gravity.RIGHT
        popupMenu.show()
    }

    /**
     * Saves the entered title in the manager first, then updates only the matching row. If
     * getItemPosition returns -1, the layout is not in the list and the UI is left alone. Nothing
     * happens when no layout is selected.
     */
    override val renameLayout = DialogInterface.OnClickListener { dialog, which ->
        workspaceLayoutInfo
            ?.also {
                val newTitle = renameWorkspaceLayoutEditText.text.toString()
                WorkspaceLayoutsManager.renameLayout(it.id, newTitle)
                val itemPosition = adapter.getItemPosition(it.id)
                if (itemPosition != -1) {
                    adapter.updateItemTitle(itemPosition, newTitle)
                    adapter.notifyItemChanged(itemPosition)
                }
            }
    }

    /**
     * Asks for confirmation before overwriting the selected layout with the current workspace.
     * Only the positive button changes anything; the cancel button has no listener, so it just
     * dismisses the dialog.
     */
    private fun updateWorkspaceLayout() {
        val context = context
        val promptMessage = context?.resources?.getString(R.string.workspace_layout_update_prompt)
        val builder = AlertDialog.Builder(context)
            .setTitle(R.string.workspace_layout_update)
            .setMessage(promptMessage)
            .setPositiveButton(R.string.update) { dialog, which ->
                workspaceLayoutInfo?.also {
                    WorkspaceLayoutsManager.updateLayoutFromWorkspace(it.id, WorkspaceManager.currentWorkspace)
                }
            }
            .setNegativeButton(R.string.workspace_layout_cancel, null)

        builder.create().show()
    }

    /**
     * Each of the three menu ids maps to one layout action, and any other id is ignored.
     */
    private val optionMenuClick = PopupMenu.OnMenuItemClickListener { item ->
        when (item.itemId) {
            R.id.rename_option -> renameWorkspaceLayout()
            R.id.update_option -> updateWorkspaceLayout()
            R.id.delete_option -> deleteWorkspaceLayout()
        }
        false
    }
}
