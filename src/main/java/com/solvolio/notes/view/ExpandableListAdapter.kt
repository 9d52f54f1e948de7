/*
 * Feeds an expandable list of highlight styles: one group per palette name, one row per style,
 * with a checkmark on the row whose style path matches the current one. Names come from an ordered
 * list and the styles for each name from a map, and each setPalettes overload replaces one of them
 * and redraws. Build it with the Context constructor and call setNoteIconStyle before rows are
 * drawn, because both fill lateinit fields.
 */
package com.solvolio.notes.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.ImageView
import com.solvolio.commonlogos.R
import com.solvolio.digitallibrary.visualmarkup.VisualMarkupNamedStyle
import com.solvolio.notes.model.NoteHighlightIcon
import com.solvolio.notes.model.NoteIconStyle

class ExpandableListAdapter() : BaseExpandableListAdapter() {
    /**
     * Ordered group names; getGroup indexes this list, so it needs at least as many entries as the
     * map has keys.
     */
    private val palette: MutableList<String> = mutableListOf()
    private val palettes: MutableMap<String, List<VisualMarkupNamedStyle>> = mutableMapOf()
    private lateinit var inflater: LayoutInflater
    /**
     * Style path of the checked row; each child row compares its own stylePath against it.
     */
    private var currentStyle = ""
    private lateinit var noteIconStyle: NoteIconStyle

    constructor(context: Context) : this() {
        inflater = LayoutInflater.from(context)
    }

    override fun getGroup(groupPosition: Int): String {
        return palette[groupPosition]
    }

    override fun getChild(groupPosition: Int, childPosition: Int): VisualMarkupNamedStyle? {
        return palettes[getGroup(groupPosition)]?.get(childPosition)
    }

    override fun getGroupId(groupPosition: Int): Long {
        return groupPosition.toLong()
    }

    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return childPosition.toLong()
    }

    /**
     * Ids are plain positions, so they stay stable only while the lists are not reordered.
     */
    override fun hasStableIds(): Boolean {
        return true
    }

    override fun getGroupView(
        groupPosition: Int,
        isExpanded: Boolean,
        convertView: View?,
        parent: ViewGroup?
    ): View {
        // A reused view is cast directly, so the list must hand back only views this adapter
        // inflated.
        var view = convertView as HighlightStyleParentItemView?
        if (view == null) {
            view = inflater.inflate(
                R.layout.highlight_style_parent,
                parent,
                false
            ) as HighlightStyleParentItemView
        }
        view.presenter.loadPaletteTitle(getGroup(groupPosition))
        return view
    }


    override fun getChildView(
        groupPosition: Int,
        childPosition: Int,
        isLastChild: Boolean,
        convertView: View?,
        parent: ViewGroup?
    ): View {
        var view = convertView as HighlightStyleChildItemView?
        if (view == null) {
            view = inflater.inflate(
                R.layout.highlight_style_child,
                parent,
                false
            ) as HighlightStyleChildItemView
        }
        // Rows read their styles from NoteHighlightIcon rather than from the map, while the row
        // count comes from the map, so both must have the same length for each group.
        val style = NoteHighlightIcon.getMarkupStyle(getGroup(groupPosition), view.context)[childPosition]
        view.presenter.load(style, noteIconStyle.colorResource)
        val checkMark = view.findViewById<View>(R.id.style_checkmark) as ImageView
        if (style.stylePath == currentStyle) checkMark.visibility = View.VISIBLE else checkMark.visibility =
            View.GONE
        return view
    }

    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
        return true
    }

    override fun getChildrenCount(groupPosition: Int): Int {
        // A name with no map entry yields zero children instead of failing.
        return palettes[palette[groupPosition]]?.size ?: 0
    }

    override fun getGroupCount(): Int {
        return palettes.size
    }

    fun setPalettes(newPalettes: List<String>) {
        this.palette.clear()
        this.palette.addAll(newPalettes)
        notifyDataSetChanged()
    }

    fun setPalettes(paletteMap: Map<String, List<VisualMarkupNamedStyle>>) {
        this.palettes.clear()
        this.palettes.putAll(paletteMap)
        notifyDataSetChanged()
    }

    fun setCheckMark(visualMarkupStyle: VisualMarkupNamedStyle) {
        currentStyle = visualMarkupStyle.stylePath
        notifyDataSetChanged()
    }

    /**
     * The icon style is first resolved to its highlight style, so the check uses the same
     * stylePath match as the other overload.
     */
    fun setCheckMark(noteIconStyle: NoteIconStyle, context: Context) {
        val visualMarkupStyle = NoteHighlightIcon.getHighlightStyle(context, noteIconStyle)
        currentStyle = visualMarkupStyle?.stylePath ?: ""
        notifyDataSetChanged()
    }

    fun setNoteIconStyle(noteIconStyle: NoteIconStyle) {
        this.noteIconStyle = noteIconStyle
    }
}
