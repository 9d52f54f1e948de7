/*
 * Backs an expandable facet list of note tags grouped under the string keys returned by
 * filterValue, with groups shown in sorted key order. tagsMap holds the displayed groups, and
 * letterGroupings holds its keys sorted, so a group position is an index into letterGroupings.
 * allTagsMap holds all tags passed to setAllItems or addItem, and addItem uses it to decide
 * whether a tag is new. While a search is active, tagsMapCopy keeps the pre-search map:
 * searchTextFilter filters from it and later restores it, and addItem and removeTag also update
 * it.
 */
package com.solvolio.notes.view

import android.content.Context
import com.lansavio.notesapi.v1.models.NoteTagDto
import com.solvolio.architecture.facetfilter.view.BaseFacetExpandableListAdapter
import com.solvolio.notes.model.NoteTagCount

class TagsListAdapter(context: Context) : BaseFacetExpandableListAdapter(context) {

    /**
     * Displayed tags per group key, each list in display order; positions from the list view
     * resolve through letterGroupings into this map.
     */
    private var tagsMap: MutableMap<String, MutableList<NoteTagCount>> = mutableMapOf()
    /**
     * Every tag given to setAllItems or addItem, grouped like tagsMap; tags are matched against it
     * by plain text only.
     */
    private var allTagsMap: MutableMap<String, MutableList<NoteTagCount>> = mutableMapOf()
    /**
     * Sorted keys of tagsMap; index i is group position i.
     */
    private var letterGroupings: MutableList<String> = mutableListOf()
    // Holds the unfiltered tags while a search filter is applied
    private var tagsMapCopy: MutableMap<String, MutableList<NoteTagCount>>? = null

    override fun getGroup(groupPosition: Int): String {
        return letterGroupings[groupPosition]
    }

    override fun getGroupId(groupPosition: Int): Long {
        // Uses the character code of the key's first character, so "B" gives 66; an empty key
        // would throw.
        return getGroup(groupPosition).first().toLong()
    }

    override fun getGroupSize(groupPosition: Int): Int {
        val groupId = getGroup(groupPosition)
        return tagsMap[groupId]?.size ?: 0
    }

    override fun getChild(groupPosition: Int, childPosition: Int): NoteTagCount {
        val groupId = getGroup(groupPosition)
        // Assumes the group is present in tagsMap; otherwise the !! throws.
        return tagsMap[groupId]!![childPosition]
    }

    override fun getGroupLabel(groupPosition: Int): String {
        return getGroup(groupPosition)
    }

    override fun getFacetCount(groupPosition: Int, childPosition: Int): FacetCount {
        return getChild(groupPosition, childPosition).run { FacetCount(noteTagDto.getPlain().getText(), tagCount) }
    }

    override fun getGroupCount(): Int {
        // Must equal letterGroupings' size, because getGroup indexes that list with positions
        // below this count.
        return tagsMap.size
    }

    private fun clearItems() {
        tagsMap.clear()
        letterGroupings.clear()
    }

    fun setItems(newTagsList: List<NoteTagCount>) {
        // Sorting before grouping keeps sortValue order inside each group, since groupByTo appends
        // in iteration order; assigning a new map leaves a search snapshot's map object untouched.
        tagsMap = newTagsList
            .sortedBy { it.sortValue() }
            .groupByTo(mutableMapOf<String, MutableList<NoteTagCount>>()) { it.filterValue() }

        letterGroupings = tagsMap.keys
            .sortedBy { it }
            .toMutableList()
        notifyDataSetChanged()
    }

    fun setAllItems(tagsList: List<NoteTagCount>) {
        allTagsMap = tagsList
            .sortedBy { it.sortValue() }
            .groupByTo(mutableMapOf<String, MutableList<NoteTagCount>>()) { it.filterValue() }
    }

    fun searchTextFilter(searchText: String) {

        if (searchText.isBlank()) {
            // Restores the snapshot taken by the first non-blank search; with no snapshot the
            // current items are kept.
            val snapshot = tagsMapCopy ?: return
            clearItems()

            tagsMap = snapshot
            tagsMapCopy = null

            letterGroupings = tagsMap.keys
                .sortedBy { it }
                .toMutableList()

            notifyDataSetChanged()
        }
        else {
            if (tagsMapCopy == null) {
                // Only the first non-blank search stores the current map; setItems then replaces
                // tagsMap with a new map, so the snapshot keeps the full set across later
                // keystrokes.
                tagsMapCopy = tagsMap
            }

            val filteredTags = mutableListOf<NoteTagCount>()

            // Filtering always starts from the snapshot, not the previous result: snapshot
            // {"A":[Apple, Avocado], "B":[Banana]} with "av" shows only Avocado, and then "a"
            // shows Apple and Avocado again.
            tagsMapCopy?.values?.forEach { tags ->
                tags.forEach { tag ->
                    if (tag.noteTagDto.getPlain().getText().startsWith(searchText, ignoreCase = true)) {
                        filteredTags.add(tag)
                    }
                }
            }

            setItems(filteredTags)
        }
    }

    fun addItem(noteTag: NoteTagDto, showItem: Boolean) {
        // A tag added here starts with a count of 0.
        val newNoteTag = NoteTagCount(noteTag, 0)
        val groupKey = newNoteTag.filterValue()

        if (allTagsMap.containsKey(groupKey)) {
            val existingTags = allTagsMap[groupKey]!!

            val foundExistingTag =
                existingTags.find { it.noteTagDto.getPlain().getText() == noteTag.getPlain().getText() }

            // A known tag is reused as stored in allTagsMap, keeping its count, rather than the
            // new count-0 object.
            if (foundExistingTag != null) {

                if (tagsMap.containsKey(groupKey)) {
                    val existingTags = tagsMap[groupKey]!!
                    // Outside a search, tagsMapCopy is null; during a search the snapshot's group
                    // is updated separately below.
                    if (showItem && existingTags.none { it.noteTagDto.getPlain().getText() == noteTag.getPlain().getText() }) {
                        existingTags.add(foundExistingTag)

                        if (existingTags.size > 1) {
                            existingTags.sortBy { it.sortValue() }
                        }
                    }
                    if (showItem) {
                        tagsMap[groupKey] = existingTags
                    }
                    updateTagsMapCopy(groupKey, foundExistingTag)
                }
                else {
                    if (showItem) {
                        letterGroupings.add(groupKey)
                        letterGroupings.sort()
                        tagsMap[groupKey] = mutableListOf(foundExistingTag)
                    }
                    updateTagsMapCopy(groupKey, foundExistingTag)
                }
            } else {
                // For a tag new to an existing group, both the full group and the displayed group
                // are sorted by plain text here, not by sortValue.
                val itemsToDisplay = tagsMap[groupKey] ?: mutableListOf()

                existingTags.add(newNoteTag)
                if (existingTags.size > 1) {
                    existingTags.sortBy { it.noteTagDto.getPlain().getText() }
                }

                itemsToDisplay.add(newNoteTag)
                if (itemsToDisplay.size > 1) {
                    itemsToDisplay.sortBy { it.noteTagDto.getPlain().getText() }
                }
                allTagsMap[groupKey] = existingTags

                if (showItem) {
                    if (!letterGroupings.contains(groupKey)) {
                        letterGroupings.add(groupKey)
                        letterGroupings.sort()
                    }

                    tagsMap[groupKey] = itemsToDisplay
                }

                updateTagsMapCopy(groupKey, newNoteTag)
            }
        }
        else {
            // First tag of a group unknown to allTagsMap.
            allTagsMap[groupKey] = mutableListOf(newNoteTag)
            if (showItem) {
                letterGroupings.add(groupKey)
                letterGroupings.sort()
                tagsMap[groupKey] = mutableListOf(newNoteTag)
            }
            // During a search the new group also goes into the snapshot, so it survives restoring
            // the unfiltered view.
            tagsMapCopy?.set(groupKey, mutableListOf(newNoteTag))
        }

        notifyDataSetChanged()
    }

    fun removeTag(noteTag: NoteTagCount) {
        val groupKey = noteTag.filterValue()
        // A tag whose group is not displayed leaves everything unchanged, the snapshot included.
        val existingTags = tagsMap[groupKey] ?: return

        var updatedTags = existingTags.filterNot { it.noteTagDto.getPlain().getText() == noteTag.noteTagDto.getPlain().getText() }

        if (updatedTags.isEmpty()) {
            tagsMap.remove(groupKey)
            letterGroupings.remove(groupKey)

            // Once the displayed group empties, the snapshot's group is filtered into a new list
            // and dropped if that leaves it empty as well.
            updatedTags = tagsMapCopy?.get(groupKey)
                ?.filterNot { it.noteTagDto.getPlain().getText() == noteTag.noteTagDto.getPlain().getText() } ?: emptyList<NoteTagCount>()

            if (updatedTags.isEmpty()) {
                tagsMapCopy?.remove(groupKey)
            }
            else {
                tagsMapCopy?.set(groupKey, updatedTags.toMutableList())
            }
        } else {
            tagsMap[groupKey] = updatedTags.toMutableList()
            // Removes the tag from the snapshot's group too, keeping snapshot tags hidden by the
            // current search.
            tagsMapCopy?.get(groupKey)?.removeAll { it.noteTagDto.getPlain().getText() == noteTag.noteTagDto.getPlain().getText() }
        }

        notifyDataSetChanged()
    }

    private fun updateTagsMapCopy(groupKey: String, newNoteTag: NoteTagCount) {

        // With no search active tagsMapCopy is null, so the final set does nothing and the list
        // built here is discarded.
        val existingTags = tagsMapCopy
                ?.get(groupKey) ?: mutableListOf()
        // A tag already in the snapshot's group (added again, or shown again by a search) is not
        // added twice.
        if (existingTags.any { it.noteTagDto.getPlain().getText() == newNoteTag.noteTagDto.getPlain().getText() }) return

        existingTags.add(newNoteTag)
        if (existingTags.size > 1) {
            existingTags.sortBy { it.sortValue() }
        }

        // Stores the list, which matters when the snapshot had no such group and a new list was
        // created above.
        tagsMapCopy?.set(groupKey, existingTags)
    }
}
