package com.solvolio.commonlogos.library.resources.presenter

import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.app.getHtmlQuantityText
import com.solvolio.commonlogos.library.resources.view.SelectBottomView
import com.solvolio.commonlogos.library.resources.viewinterface.ILibraryParentFragment
import com.solvolio.utility.android.ApplicationUtility

/**
 * Presenter for selecting and manipulating multiple library resources.
 */
class LibrarySelectionPresenter(
    private val bottomView: SelectBottomView,
    private val libraryParentFragment: ILibraryParentFragment
) {
    /**
     * Supplies the list size and ids so select-all can be judged against the whole list.
     */
    interface IResourceListView {
        fun getCount(): Int
        fun getAllResourceIds(): List<String>
    }

    /**
     * Must be set before isSelectAllEnabled, isUnselectAllEnabled or selectAll is called, or they
     * throw.
     */
    lateinit var resourceListView: IResourceListView

    init {
        bottomView.presenter = this
    }

    companion object {}

    /** True if we're in select mode, false if not. */
    private var selectMode: Boolean = false

    /** Resource IDs that are currently selected in the list */
    private val selectedResourceIds = mutableSetOf<String>()

    /** Returns true if the given resourceId is currently selected */
    fun isSelected(resourceId: String): Boolean {
        return selectedResourceIds.contains(resourceId)
    }

    /** Toggle the selection state of the given resource id */
    fun toggleSelect(resourceId: String) {
        if (selectedResourceIds.contains(resourceId)) {
            selectedResourceIds.remove(resourceId)
        } else {
            selectedResourceIds.add(resourceId)
        }

        updateBottomView()

        // Will update the toolbar based on number of items selected
        // or if selection was cleared, we'll be out of selection mode
        libraryParentFragment.updateToolbarMenu()

        // Deselecting the last item leaves select mode, which also broadcasts the state change.
        if (selectedResourceIds.isEmpty()) {
            setSelectMode(false)
        }
    }

    /** Set whether we're in selection mode or not */
    fun setSelectMode(selectMode: Boolean) {
        // Only a real change broadcasts, so repeated calls with the same value send nothing.
        if (this.selectMode != selectMode) {
            this.selectMode = selectMode
            // Leaving select mode drops the selection and hides the bottom bar; entering keeps any
            // selection.
            if (!selectMode) {
                selectedResourceIds.clear()
                updateBottomView()
            }
            fireSelectStateChanged(selectMode)
        }
    }

    /** Returns true if we're in select mode, false otherwise */
    fun isSelectMode(): Boolean {
        return selectMode
    }

    /** Requests a kebab menu for the selected resources */
    fun onKebabMenuRequested() {
        // Copied to a list so later toggles don't change what the menu was built from.
        val selectedResourceIds = selectedResourceIds.toList()
        libraryParentFragment.requestKebabMenu(selectedResourceIds)
    }

    /** Returns true if selectAll is enabled */
    fun isSelectAllEnabled(): Boolean {
        return resourceListView.getCount() > selectedResourceIds.size
    }

    /** Returns true if unselectAll is enabled */
    fun isUnselectAllEnabled(): Boolean {
        // With an empty list and no selection this is also true.
        return resourceListView.getCount() == selectedResourceIds.size
    }

    fun selectAll() {
        val allIds = resourceListView.getAllResourceIds()
        selectedResourceIds.addAll(allIds)
        // Broadcasts the unchanged mode so listeners redraw every row's selected state.
        fireSelectStateChanged(selectMode)
        updateBottomView()
    }

    fun unselectAll() {
        selectedResourceIds.clear()
        fireSelectStateChanged(selectMode)
        updateBottomView()
    }

    private fun updateBottomView() {
        // The bar shows only in select mode with at least one item selected.
        val showBottomBar = selectMode && selectedResourceIds.isNotEmpty()
        bottomView.show(showBottomBar)
        if (showBottomBar) {
            bottomView.setMessage(selectedResourceIds.size)
        }
    }

    private fun fireSelectStateChanged(selectMode: Boolean) {
        // Listeners must match these exact action and extra strings.
        val intent = Intent("LibrarySelectionPresenter.SELECT_STATE_CHANGED")
        intent.putExtra("LibrarySelectionPresenter.extra.SELECT_MODE", selectMode)
        LocalBroadcastManager.getInstance(ApplicationUtility.getApplicationContext()).sendBroadcast(intent)
    }

    fun afterAddToReadLater(addedCount: Int) {
        val message = getHtmlQuantityText(R.plurals.read_later_added, addedCount)
        libraryParentFragment.showAddedToReadLaterMessage(message)
    }
}
