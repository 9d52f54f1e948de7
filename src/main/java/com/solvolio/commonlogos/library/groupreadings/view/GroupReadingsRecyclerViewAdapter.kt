/*
 * Shows group readings in a RecyclerView and asks the caller for the next page when a row marked
 * as the end of the loaded data is bound. setItems either replaces the list or extends it.
 * onBindViewHolder clears a marked item's flag so that requestMoreRows fires only once for that
 * item. All view holders share one image loader for avatars.
 */
package com.solvolio.commonlogos.library.groupreadings.view

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.toolbox.ImageLoader
import com.solvolio.commonlogos.databinding.ReadingPlanGroupReadingsItemBinding
import com.solvolio.commonlogos.library.groupreadings.model.GroupReadingInfo
import com.solvolio.utility.android.BitmapLruCache
import com.solvolio.utility.android.SharedRequestQueue

class GroupReadingsRecyclerViewAdapter(val requestMoreRows: (Int) -> Unit) :
    RecyclerView.Adapter<GroupReadingsViewHolder>() {
    private var items = listOf<GroupReadingInfo>()
    // The shared queue, so reopening the dialog starts no new dispatcher threads.
    private val imageLoader = ImageLoader(SharedRequestQueue.instance, BitmapLruCache())

    init {
        setHasStableIds(true)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GroupReadingsViewHolder {
        val binding = ReadingPlanGroupReadingsItemBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return GroupReadingsViewHolder(binding, imageLoader)
    }

    override fun getItemCount() = items.size

    /**
     * Ids come from documentId, so a row keeps the same id across setItems calls as long as its
     * document stays in the list.
     */
    override fun getItemId(position: Int) = items[position].documentId.hashCode().toLong()

    override fun onBindViewHolder(holder: GroupReadingsViewHolder, position: Int) {
        items[position].let { item ->
            if (item.requestMoreRows) {
                // The flag is cleared before the callback so that rebinding the same row does not
                // request the same offset again.
                item.requestMoreRows = false
                requestMoreRows(item.nextRowOffset)
            }
            holder.bind(item)
        }
    }

    fun setItems(items: List<GroupReadingInfo>, appendToExistingReadings: Boolean) {
        if (appendToExistingReadings) {
            this.items = this.items + items
        } else {
            this.items = items
        }
        notifyDataSetChanged()
    }
}
