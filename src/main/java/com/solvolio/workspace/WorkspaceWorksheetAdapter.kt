/*
 * Feeds a list of worksheets to a fragment pager, creating one WorksheetFragment per worksheet
 * from its id. Each mutation rebuilds the changes map before calling notifyDataSetChanged.
 * getItemPosition then reads that map to tell the pager which existing fragments stay put, which
 * move and which to drop. currentItem follows whichever fragment the pager last made primary.
 */
package com.solvolio.workspace

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.PagerAdapter
import com.solvolio.commonlogos.view.MovableFragmentStatePagerAdapter
import com.solvolio.workspace.model.Worksheet

class WorkspaceWorksheetAdapter(
        childFragmentManager: FragmentManager
) : MovableFragmentStatePagerAdapter(childFragmentManager) {

    private val items = ArrayList<Worksheet>()
    /**
     * Maps a worksheet id to its new position, or to -1 (PagerAdapter.POSITION_UNCHANGED). It
     * describes only the latest mutation, because each mutation clears it first.
     */
    private val changes = mutableMapOf<String, Int>()

    var currentItem: WorksheetFragment? = null

    fun setItems(items: List<Worksheet>) {
        this.items.clear()
        changes.clear()

        items.forEachIndexed { index, worksheet ->
            this.items.add(worksheet)
            changes[worksheet.id] = index
        }

        notifyDataSetChanged()
    }

    fun addItem(index: Int, worksheet: Worksheet) {
        items.add(index, worksheet)

        changes.clear()
        // -1 marks the worksheets before the insertion point as unchanged
        repeat(index) {
            changes[items[it].id] = -1
        }

        // Example: [A,B,C] with addItem(1, X) gives [A,X,B,C] and changes A=-1, X=1, B=2, C=3.
        for (i in index until items.size) {
            changes[items[i].id] = i
        }

        notifyDataSetChanged()
    }

    fun removeItem(index: Int) {
        items.removeAt(index)

        changes.clear()
        // -1 marks the worksheets before the removed one as unchanged
        repeat(index) {
            changes[items[it].id] = -1
        }

        // A removed worksheet gets no entry, so its fragment falls to POSITION_NONE in
        // getItemPosition; removeItem(1) on [A,B,C] leaves A=-1, C=1.
        for (i in index until items.size) {
            changes[items[i].id] = i
        }

        notifyDataSetChanged()
    }

    override fun getCount(): Int {
        return items.size
    }

    override fun setPrimaryItem(container: ViewGroup, position: Int, fragment: Any?) {
        super.setPrimaryItem(container, position, fragment)
        currentItem = if (fragment is WorksheetFragment) {
            fragment
        } else {
            null
        }
    }

    override fun getItem(position: Int): Fragment {
        val worksheet = items[position]
        return WorksheetFragment.newInstance(worksheet.id)
    }

    override fun getItemId(position: Int): String {
        return items[position].id
    }

    override fun getItemPosition(fragment: Any): Int {
        return (fragment as WorksheetFragment).worksheetId.let {
            changes[it] ?: PagerAdapter.POSITION_NONE
        }
    }
}
