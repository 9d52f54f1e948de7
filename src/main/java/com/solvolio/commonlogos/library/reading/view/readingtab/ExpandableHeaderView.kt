/*
 * Header row for an expandable section: once inflated from XML it looks up its child views by id,
 * then callers set the count text and switch between the open and closed icon. Both setters need
 * onFinishInflate to have run first, since the child references are lateinit.
 */
package com.solvolio.commonlogos.library.reading.view.readingtab

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.solvolio.commonlogos.R

class ExpandableHeaderView (
  context: Context,
  attrs: AttributeSet?,
  defaultStyle: Int
) : ConstraintLayout(context, attrs, defaultStyle)
{
    /**
     * Layout inflation calls this two-argument form; 0 means no default style attribute.
     */
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    lateinit var addPlanButton: ImageView
    lateinit var titleView: TextView
    lateinit var itemCountView: TextView
    lateinit var expandableIconView: ImageView

    override fun onFinishInflate()
    {
        super.onFinishInflate()
        addPlanButton = findViewById<ImageView>(R.id.add_plan_button)
        titleView = findViewById<TextView>(R.id.filter_item)
        itemCountView = findViewById<TextView>(R.id.item_count)
        expandableIconView = findViewById<ImageView>(R.id.expandable_icon)
    }

    fun setItemCount(count: Int)
    {
        // For example, a count of 3 is shown as "3".
        itemCountView.text = "$count"
        // The count is made visible on every call, including a count of zero.
        itemCountView.visibility = View.VISIBLE
    }

  fun setExpanded(expanded: Boolean)
  {
    if (expanded)
      expandableIconView.setImageResource(R.drawable.expandable_icon_open)
    else
      expandableIconView.setImageResource(R.drawable.expandable_icon_closed)
  }
}
