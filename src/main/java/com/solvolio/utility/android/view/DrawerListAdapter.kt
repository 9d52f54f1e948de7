package com.solvolio.utility.android.view

import android.view.View
import android.view.ViewGroup
import android.widget.Adapter
import android.widget.BaseAdapter

/**
 * Concatenates section adapters in the map's insertion order into one list; positions and view
 * types are offset per section.
 */
class DrawerListAdapter(sections: LinkedHashMap<Int, Adapter>, dividerId: Int) : BaseAdapter() {
    /**
     * The section adapters given at construction, shown in the map's order.
     */
    private var sections: LinkedHashMap<Int, Adapter> = sections

    private var dividerId = dividerId

    override fun getItem(position: Int): Any?
    {
        // Subtracts each earlier section's size until the position falls inside a section; past
        // the end, null is returned.
        var actualPosition = position

        sections.keys.forEach {
            val adapter = sections[it] ?: return@forEach
            val adapterSize = adapter.count

            if (actualPosition < adapterSize) return adapter.getItem(actualPosition)

            actualPosition -= adapterSize
        }

        return null
    }

    override fun getCount(): Int
    {
        // Each call sums across all sections, so the count is never cached.
        return sections.values.sumBy { it.count }
    }

    override fun getViewTypeCount(): Int
    {
        // View types of different sections never collide because getItemViewType offsets each
        // section by earlier sections' type counts.
        return sections.values.sumBy { it.viewTypeCount }
    }

    override fun getItemViewType(position: Int): Int
    {
        var actualPosition = position
        // Example: sections with 2 and 3 view types; a type 1 item in the second section reports
        // 3.
        var shiftAmount = 0

        sections.keys.forEach {
            val adapter = sections[it] ?: return@forEach
            val adapterSize = adapter.count

            if (actualPosition < adapterSize) return shiftAmount + adapter.getItemViewType(actualPosition)

            actualPosition -= adapterSize
            shiftAmount += adapter.viewTypeCount
        }

        // -1 for a position beyond every section.
        return -1
    }

    // Get the view at a particular index in the section.
    // If the position is out of bounds of the list null is returned.
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View?
    {
        var actualPosition = position

        sections.keys.forEach {
            val adapter = sections[it] ?: return@forEach
            val adapterSize = adapter.count

            // Check whether the position is within the bounds of the current section
            if (actualPosition < adapterSize)
            {
                val v = adapter.getView(actualPosition, convertView, parent)

                // Show the divider on the last item of the section
                if (actualPosition == adapterSize - 1) v.findViewById<View>(dividerId).visibility = View.VISIBLE
                return v
            }

            actualPosition -= adapterSize
        }

        return null
    }

    override fun getItemId(i: Int): Long
    {
        // The position is the id, so ids are not stable across changes to the sections.
        return i.toLong()
    }

    companion object
    {
    }
}
