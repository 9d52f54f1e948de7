/*
 * Feeds a RecyclerView list of notebook categories, binding each to a row with icon, title,
 * optional note count, divider, check mark and selection checkbox. Items arrive through addItems,
 * which appends, or addNotebooks, which merges and sorts by title, and later changes go through
 * notifyItem calls. Selection mode, switched by setSelection, shows checkboxes and records ticked
 * ids in selectedNotebookIds, and changes to that list are reported to the listener's
 * updateSelectionCount. Icon tints and the check-mark drawable are adapter-wide settings read by
 * each ViewHolder.
 */
package com.solvolio.notes.view

import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.databinding.NoteCategoryItemBinding
import com.solvolio.notes.model.NoteCategory
import com.solvolio.notes.viewinterface.IItemClickListener

class CategoryAdapter(private val clickListener: IItemClickListener) : RecyclerView.Adapter<CategoryAdapter.ViewHolder>() {

    private val items: MutableList<NoteCategory> = ArrayList()
    /**
     * 0 means no override, so bind falls back to the category's own imageColor.
     */
    private var colorFilterForCategoryIcon = 0
    private var colorFilterForItemIcon = 0
    /**
     * Drawable id for the check mark; read only in ViewHolder init, so it reaches holders created
     * after it is set.
     */
    private var checkMarkIcon = 0
    private var selectionOption = false
    /**
     * Ids ticked while selection mode is on; readable by callers but replaced with a new list by
     * setSelection.
     */
    var selectedNotebookIds: MutableList<String> = ArrayList()
        private set

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = NoteCategoryItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ViewHolder(binding)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(items[position], clickListener)
    }

    /**
     * Also drops the selection, so the listener is told the count is 0.
     */
    fun clearItems() {
        items.clear()
        selectedNotebookIds.clear()
        notifyDataSetChanged()
        clickListener.updateSelectionCount(selectedNotebookIds.size)
    }

    /**
     * Sets both tints to one value without notifying, so visible rows pick it up at their next
     * bind.
     */
    fun setColorFilterForIcons(titleSubtitleIconsFilter: Int) {
        colorFilterForCategoryIcon = titleSubtitleIconsFilter
        colorFilterForItemIcon = titleSubtitleIconsFilter
    }

    /**
     * Appends without sorting; with 3 items and 2 new ones, positions 3 and 4 are announced as
     * inserted.
     */
    fun addItems(notebookList: List<NoteCategory>) {
        val previousCount = items.size
        items.addAll(notebookList)
        notifyItemRangeInserted(previousCount, notebookList.size)
    }

    fun addNotebooks(notebooks: List<NoteCategory>) {
        items.addAll(notebooks)
        // Example: Alpha and Gamma plus new beta sort to Alpha, beta, Gamma, so beta is announced
        // at index 1; indexOf uses equality, so equal categories report the first match.
        val sortedNotebooks = items.sortedWith(compareBy(String.CASE_INSENSITIVE_ORDER) { n: NoteCategory -> n.categoryTitle })
        items.clear()
        items.addAll(sortedNotebooks)
        for (category in notebooks) {
            notifyItemInserted(sortedNotebooks.indexOf(category))
        }
    }

    /**
     * The category icon and the check mark get separate tints, and every row is rebound so they
     * apply.
     */
    fun changeIconToCheck(categoryIconColor: Int, checkMarkColor: Int, checkIcon: Int) {
        colorFilterForCategoryIcon = categoryIconColor
        colorFilterForItemIcon = checkMarkColor
        checkMarkIcon = checkIcon
        notifyDataSetChanged()
    }

    fun updateCheckMark(positionOfAppliedCategory: Int, enabled: Boolean) {
        // -1 is what getPosition returns for a category not in the list, so that case is ignored.
        if (positionOfAppliedCategory != -1) {
            items[positionOfAppliedCategory].selected = enabled
            notifyItemChanged(positionOfAppliedCategory)
        }
    }

    fun getPosition(noteCategory: NoteCategory): Int {
        return items.indexOf(noteCategory)
    }

    fun setSelection(enabled: Boolean, notebookId: String = "") {
        // A fresh list resets the selection, and a non-blank id starts it with that notebook
        // ticked; rows show or hide checkboxes only when they next bind.
        selectedNotebookIds = ArrayList()
        selectionOption = enabled
        if (notebookId.isNotBlank()) selectedNotebookIds.add(notebookId)
        clickListener.updateSelectionCount(selectedNotebookIds.size)
    }

    fun getTitleForNotebook(notebookId: String): String {
        val filterList = ArrayList<NoteCategory?>()
        for (notebook in items) {
            if (notebook.id == notebookId) {
                filterList.add(notebook)
            }
        }
        return if (filterList.isNotEmpty()) {
            filterList[0]!!.categoryTitle
        } else ""
    }

    /**
     * The category must already be in the list by id; it replaces the old entry, is taken out of
     * the selection, and the new count is reported.
     */
    fun updateItem(noteCategory: NoteCategory) {
        selectedNotebookIds.remove(noteCategory.id)
        var index = -1
        for (i in items.indices) {
            if (items[i].id == noteCategory.id) {
                index = i
                break
            }
        }
        items[index] = noteCategory
        notifyItemChanged(index)
        clickListener.updateSelectionCount(selectedNotebookIds.size)
    }

    inner class ViewHolder(binding: NoteCategoryItemBinding) : RecyclerView.ViewHolder(binding.root) {
        private val containerView: ViewGroup = binding.root
        private val categoryIcon: ImageView = binding.categoryIcon
        private val categoryTitle: TextView = binding.categoryTitle
        private val categorySubtitle: TextView = binding.categorySubtitle
        private val paddingView: View = binding.padding
        private val itemIcon: ImageView = binding.itemIcon
        private val notebookCheckBox: CheckBox = binding.notebookItemCheckbox
        private val divider: View = binding.divider

        init {
            // The icon is set once per holder and hidden here; bind shows it only for selected
            // categories.
            if (checkMarkIcon != 0) {
                itemIcon.setImageResource(checkMarkIcon)
                itemIcon.visibility = View.GONE
            }
        }

        fun bind(category: NoteCategory, clickListener: IItemClickListener) {
            categoryIcon.setImageResource(category.imageResource)
            categoryTitle.text = category.categoryTitle
            category.imageColor.let { categoryIcon.setColorFilter(it, PorterDuff.Mode.MULTIPLY) }
            if (colorFilterForCategoryIcon != 0) {
                categoryIcon.setColorFilter(colorFilterForCategoryIcon)
            } else {
                category.imageColor?.let { categoryIcon.setColorFilter(it) }
            }
            if (colorFilterForItemIcon != 0) {
                itemIcon.setColorFilter(colorFilterForItemIcon)
            } else {
                category.imageColor?.let { itemIcon.setColorFilter(it) }
            }
            // With a count the plural subtitle is shown and the padding view hidden; without one
            // the padding view takes its place.
            if (category.noteCount != null) {
                categorySubtitle.visibility = View.VISIBLE
                paddingView.visibility = View.GONE
                categorySubtitle.text = containerView.context.resources.getQuantityString(R.plurals.notebook_notes_count, category.noteCount!!, category.noteCount)
            } else {
                categorySubtitle.visibility = View.GONE
                paddingView.visibility = View.VISIBLE
            }
            divider.visibility = if (category.showDividerAfter) View.VISIBLE else View.GONE
            itemIcon.visibility = if (category.selected) View.VISIBLE else View.GONE
            if (selectionOption) {
                notebookCheckBox.visibility = View.VISIBLE
                notebookCheckBox.isChecked = selectedNotebookIds.contains(category.id)
            } else {
                notebookCheckBox.visibility = View.GONE
            }
            // The checkbox has already toggled itself when this runs, so notebookSelected reads
            // the new state.
            notebookCheckBox.setOnClickListener { notebookSelected(category.id, clickListener) }
            containerView.setOnClickListener {
                if (selectionOption) {
                    // A row tap in selection mode toggles the box by hand first, so both paths
                    // keep the checkbox and selectedNotebookIds in step.
                    notebookCheckBox.isChecked = !notebookCheckBox.isChecked
                    notebookSelected(category.id, clickListener)
                } else {
                    clickListener.onItemClick(adapterPosition, category)
                }
            }
            // Returns true in both modes, so the long press is consumed even when selection mode
            // ignores it.
            containerView.setOnLongClickListener {
                if (!selectionOption) clickListener.onItemLongClick(category)
                true
            }
        }

        private fun notebookSelected(notebookId: String?, clickListener: IItemClickListener) {
            // Checked adds the id unless it is null or blank; unchecked removes it, and either way
            // the new count is reported.
            if (notebookCheckBox.isChecked) {
                if (notebookId != null && notebookId.isNotBlank()) selectedNotebookIds.add(notebookId)
            } else selectedNotebookIds.remove(notebookId)
            clickListener.updateSelectionCount(selectedNotebookIds.size)
        }
    }
}
