/*
 * Shows the header row of a facet filter group: a title, a child-item count and an icon that shows
 * whether the group is expanded. Views are found after inflation, so every setter needs a finished
 * inflation first. The count view is made visible only when setItemCount runs.
 */
package com.solvolio.architecture.facetfilter.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.solvolio.architecture.facetfilter.viewinterface.IFilterParentItemView
import com.solvolio.commonlogos.R

class FilterParentItemView : ConstraintLayout, IFilterParentItemView {

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defaultStyle: Int) : super(context, attrs, defaultStyle)

    private lateinit var titleView: TextView
    private lateinit var itemCountView: TextView
    private lateinit var expandableIconView: ImageView

    override fun onFinishInflate() {
        super.onFinishInflate()

        titleView = findViewById(R.id.filter_item)
        itemCountView = findViewById(R.id.item_count)
        expandableIconView = findViewById(R.id.expandable_icon)
    }

    override fun setTitle(title: String) {
        titleView.text = title
    }

    override fun setItemCount(count: Int) {
        itemCountView.text = count.toString()
        // Nothing in this class hides the count again, and setVisible leaves it alone.
        itemCountView.visibility = VISIBLE
    }

    override fun setExpanded(expanded: Boolean) {
        if (expanded) { expandableIconView.setImageResource(R.drawable.expandable_icon_open) }
        else { expandableIconView.setImageResource(R.drawable.expandable_icon_closed) }
    }

    fun setVisible(show: Boolean) {
        // GONE rather than INVISIBLE, so the hidden views give up their space in the
        // ConstraintLayout.
        titleView.visibility = if (show) VISIBLE else GONE
        expandableIconView.visibility = if (show) VISIBLE else GONE
    }
}
