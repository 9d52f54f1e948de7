/*
 * Lists groups with avatar, name, kind and member count, showing a checkmark on the row whose
 * groupId equals selectedGroupId. setItems replaces the whole list and redraws every row. Tapping
 * a row moves the selection, redraws the old and new rows, then calls view.readWithGroup().
 * readByMyself sets selectedGroupId to -1 and redraws the previously checked row, and
 * selectedGroup returns the group matching selectedGroupId or null.
 */
package com.solvolio.commonlogos.readingplan.view.newplan

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.android.volley.toolbox.ImageLoader
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.app.getString
import com.solvolio.commonlogos.databinding.GroupItemBinding
import com.solvolio.commonlogos.readingplan.viewinterface.ISharingView
import com.solvolio.documents.contracts.accounts.Group
import com.solvolio.documents.contracts.accounts.GroupUtilities
import com.solvolio.utility.android.ApplicationUtility
import com.solvolio.utility.android.BitmapLruCache
import com.solvolio.utility.android.SharedRequestQueue

class GroupsViewAdapter(val view: ISharingView, var selectedGroupId: Int): RecyclerView.Adapter<GroupsViewAdapter.ViewHolder>() {
    /**
     * Empty until setItems is called, so the adapter shows no rows before then.
     */
    private var items: List<Group> = listOf()

    companion object {
        /**
         * One request queue and bitmap cache on the application context, shared by every holder.
         */
        private val imageLoader by lazy { ImageLoader(SharedRequestQueue.instance, BitmapLruCache()) }
    }

    init { setHasStableIds(true) }

    /**
     * Stable ids come from the group name's hash, not groupId, so two groups with the same name
     * share an id.
     */
    override fun getItemId(position: Int): Long = items[position].name.hashCode().toLong()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = GroupItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ViewHolder(binding)
    }

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(items[position])
    }

    fun setItems(items: List<Group>) {
        this.items = items
        notifyDataSetChanged()
    }

    fun readByMyself() {
        val oldSelectedItemPosition = items.indexOfFirst { it.groupId == selectedGroupId }
        selectedGroupId = -1
        notifyItemChanged(oldSelectedItemPosition)
    }

    fun selectedGroup(): Group? = items.firstOrNull { it.groupId == selectedGroupId }

    inner class ViewHolder(val binding: GroupItemBinding): RecyclerView.ViewHolder(binding.root) {
        private val groupAvatar = binding.groupAvatar
        private val groupName = binding.groupName
        private val groupSubtitle = binding.groupSubtitle
        private val itemCheckmark = binding.itemCheckmark

        fun bind(group: Group) {
            groupName.text = group.name
            val kind = getString(GroupUtilities.mapGroupKindToDisplayName(group.kind))
            // group.memberCount both picks the plural form and fills its placeholder.
            val memberCount = ApplicationUtility.getApplicationContext().resources.getQuantityString(
                R.plurals.reading_plan_groups_member_count, group.memberCount, group.memberCount)
            groupSubtitle.text = getString(R.string.reading_plan_groups_subtitle, kind, memberCount)
            groupAvatar.setDefaultImageResId(R.drawable.default_group_avatar)
            // Only the https: scheme is prepended to the stored avatarUrl; a null url still calls
            // setImageUrl, so the holder does not keep the previous group's url.
            group.avatarUrl?.let { groupAvatar.setImageUrl("https:$it", imageLoader) } ?: groupAvatar.setImageUrl("", imageLoader)
            itemCheckmark.visibility = if (group.groupId != selectedGroupId) View.GONE else View.VISIBLE
            binding.root.setOnClickListener {
                // The old row's position must be found before selectedGroupId changes; looked up
                // afterwards it would be the new row, and the old checkmark would stay visible.
                val oldSelectedItemPosition = items.indexOfFirst { it.groupId == selectedGroupId }
                selectedGroupId = group.groupId
                notifyItemChanged(oldSelectedItemPosition)

                val newSelectedItemPosition = items.indexOfFirst { it.groupId == selectedGroupId }
                notifyItemChanged(newSelectedItemPosition)
                view.readWithGroup()
            }
        }
    }
}
