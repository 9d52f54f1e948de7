/*
 * Exposes the rows of a database Cursor to a RecyclerView: the item count and stable ids come from
 * the cursor's "_id" column, and each bind moves the cursor to the row before passing it to the
 * subclass's cursor-based onBindViewHolder. A DataSetObserver registered on the current cursor
 * sets a validity flag and refreshes the list whenever the cursor reports a change or is
 * invalidated. swapCursor moves that observer onto the new cursor and returns the old one without
 * closing it, so closing it is the caller's job.
 */
package com.solvolio.architecture

import android.content.Context
import android.database.Cursor
import android.database.DataSetObserver

import androidx.recyclerview.widget.RecyclerView

/**
 * A CursorRecyclerViewAdapter similar to the CursorAdapter. This cursor adapter requires cursor with the id field
 */
abstract class CursorRecyclerViewAdapter<VH : RecyclerView.ViewHolder> constructor(private val mContext: Context, cursor: Cursor?) : RecyclerView.Adapter<VH>() {
    var cursor: Cursor? = cursor
        private set
    private var mDataValid: Boolean = cursor != null
    /**
     * If the constructor's cursor has no "_id" column, getColumnIndex leaves -1 here, whereas
     * swapCursor throws for the same case.
     */
    private var mRowIdColumn: Int = cursor?.getColumnIndex("_id") ?: -1
    private val mDataSetObserver: DataSetObserver = NotifyingDataSetObserver()

    init {
        cursor?.registerDataSetObserver(mDataSetObserver)
    }

    override fun getItemCount(): Int {
        return if (mDataValid && cursor != null) {
            cursor!!.count
        } else {
            0
        }
    }

    override fun getItemId(position: Int): Long {
        // Returns 0 when there is no valid cursor or when the position cannot be reached.
        return if (mDataValid && cursor != null && cursor!!.moveToPosition(position)) {
            cursor!!.getLong(mRowIdColumn)
        } else {
            0
        }
    }

    /**
     * The argument is ignored and stable ids are always switched on, since every id comes from the
     * "_id" column.
     */
    override fun setHasStableIds(hasStableIds: Boolean) {
        super.setHasStableIds(true)
    }
    // should bind and initialize view holder automatically

    override fun onBindViewHolder(viewHolder: VH, position: Int) {
        check(mDataValid) { "this should only be called when the cursor is valid" }
        val currentCursor = cursor ?: return
        check(currentCursor.moveToPosition(position)) { "couldn't move cursor to position $position" }
        onBindViewHolder(viewHolder, currentCursor)
    }

    abstract fun onBindViewHolder(viewHolder: VH, cursor: Cursor)

    fun swapCursor(newCursor: Cursor?): Cursor? {
        // Swapping in the same cursor changes nothing and returns null rather than that cursor.
        if (newCursor === cursor) {
            return null
        }

        val oldCursor = cursor
        oldCursor?.unregisterDataSetObserver(mDataSetObserver)
        cursor = newCursor
        if (cursor != null) {
            cursor!!.registerDataSetObserver(mDataSetObserver)
            mRowIdColumn = newCursor!!.getColumnIndexOrThrow("_id")
            mDataValid = true
            notifyDataSetChanged()
        } else {
            mRowIdColumn = -1
            mDataValid = false
            notifyDataSetChanged()
        }
        return oldCursor
    }

    private inner class NotifyingDataSetObserver : DataSetObserver() {
        override fun onChanged() {
            super.onChanged()
            mDataValid = true
            notifyDataSetChanged()
        }

        override fun onInvalidated() {
            super.onInvalidated()
            mDataValid = false
            notifyDataSetChanged()
        }
    }
}
