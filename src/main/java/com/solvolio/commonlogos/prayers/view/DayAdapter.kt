/*
 * Adapter for a grid of 31 toggle buttons that act as a single-choice picker for a day of the
 * month, stored in monthDay.
 */
package com.solvolio.commonlogos.prayers.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.CompoundButton
import android.widget.ToggleButton
import com.solvolio.commonlogos.R

class DayAdapter(private val context: Context, var monthDay: Int) : BaseAdapter() {
    private val inflater = LayoutInflater.from(context)
    private var checkedView: CompoundButton? = null

    /**
     * Items are 1-based days, so position 0 gives day 1.
     */
    override fun getItem(position: Int): Any = position + 1

    override fun getItemId(position: Int) = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // A new toggle is inflated on every call, so the checked state comes only from monthDay.
        val view = inflater.inflate(R.layout.prayers2_schedule_monthly_tab1_item, parent, false) as ToggleButton
        val day = position + 1
        val text = day.toString()

        view.text = text
        view.textOn = text
        view.textOff = text

        if (day == monthDay) {
            view.isChecked = true
            checkedView = view
        }

        view.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked && buttonView != checkedView) {
                checkedView?.isChecked = false
                monthDay = position + 1
                checkedView = view
            }
        }

        return view;
    }

    /**
     * The count is fixed at 31 whatever the month.
     */
    override fun getCount(): Int = 31
}
