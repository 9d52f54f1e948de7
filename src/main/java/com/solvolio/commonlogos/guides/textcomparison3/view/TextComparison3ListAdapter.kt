/*
 * Feeds text comparison items into a RecyclerView and tells the presenter when either end of the
 * list is bound. The presenter can answer with more items through updateList, which replaces,
 * prepends or appends them and sends the matching change notification.
 */
package com.solvolio.commonlogos.guides.textcomparison3.view

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.solvolio.commonlogos.databinding.TextComparison3ItemViewBinding
import com.solvolio.commonlogos.guides.textcomparison3.model.TextComparison3Item
import com.solvolio.commonlogos.guides.textcomparison3.presenter.LoadDirection
import com.solvolio.commonlogos.guides.textcomparison3.presenter.TextComparison3Presenter
import com.solvolio.commonlogos.resourcedisplay.IReadingPanelFragment

class TextComparison3ListAdapter(val presenter: TextComparison3Presenter, val readingPanel: IReadingPanelFragment) : RecyclerView.Adapter<ViewHolder>() {
    private var items: List<com.solvolio.commonlogos.guides.textcomparison3.model.TextComparison3Item> = emptyList()
    init {
        // Stable ids let RecyclerView keep rows in place when items are prepended or appended.
        setHasStableIds(true)
    }

    override fun getItemId(position: Int): Long {
        // The id is the hash of the reference's saved string, so an item keeps its id when its
        // position shifts after an UP load.
        return items[position].reference.saveToString().hashCode().toLong()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder = ViewHolder(
        TextComparison3ItemViewBinding.inflate(LayoutInflater.from(parent.context), parent, false),
        readingPanel
    )

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(items[position])
        // Binding an end row is the signal to page in more. With a single item, both atBottom and
        // atTop fire for position 0.
        if (position == items.lastIndex) {
            presenter.atBottom()
        }
        if (position == 0) {
            presenter.atTop()
        }
    }

    /**
     * Replaces the current items with [itemsToAdd] on a first load, otherwise adds them
     * before or after the current items depending on [loadDirection].
     */
    fun updateList(itemsToAdd: List<com.solvolio.commonlogos.guides.textcomparison3.model.TextComparison3Item>, loadDirection: LoadDirection) {
        when (loadDirection) {
               LoadDirection.FIRST -> {
                items = itemsToAdd
                notifyDataSetChanged()
            }
            LoadDirection.UP -> {
                // New items go before the old ones, so the inserted range starts at position 0 and
                // spans itemsToAdd.size rows.
                items = itemsToAdd + items
                notifyItemRangeInserted(0, itemsToAdd.size)
            }
            LoadDirection.DOWN -> {
                // The old size is captured before concatenating, so 10 existing items plus 5 new
                // ones report an insertion at positions 10 to 14.
                val oldIndex = items.size
                items = items + itemsToAdd
                notifyItemRangeInserted(oldIndex, itemsToAdd.size)
            }
            else -> {}
        }
    }

    fun getItem(position: Int): TextComparison3Item? {
        // Returns null instead of throwing when the position is out of range.
        return items.getOrNull(position)
    }
}
