/*
 * Provides a two-page pager for choosing a monthly schedule. Page 0 inflates a grid of month days
 * backed by a DayAdapter. Page 1 inflates two number pickers whose listeners write straight back
 * into the public weekNo and weekDay fields. The month-day choice is read through monthDay from
 * the grid's adapter. Each page is a plain view, so the object instantiateItem returns is the view
 * itself, which isViewFromObject compares by identity.
 */
package com.solvolio.commonlogos.prayers.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.GridView
import android.widget.NumberPicker
import androidx.viewpager.widget.PagerAdapter
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.app.getString

class ScheduleMonthlyPagerAdapter(
    private val context: Context,
    private val initialMonthDay: Int,
    var weekNo: Int,
    var weekDay: Int) : PagerAdapter() {

    private val inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * Assigned only when page 0 is instantiated, so reading monthDay before then throws. Each
     * re-creation of page 0 replaces it with a fresh adapter seeded from initialMonthDay.
     */
    private lateinit var monthDayAdapter: DayAdapter

    val monthDay get() = monthDayAdapter.monthDay

    override fun getCount() = 2

    override fun getPageTitle(position: Int) = getString(
        if (position == 0)
            R.string.prayers_schedule_monthly_by_month_day
        else
            R.string.prayers_schedule_monthly_by_day_of_month)

    override fun instantiateItem(collection: ViewGroup, position: Int): Any {
        val layout = if (position == 0) createTab1Layout(collection) else createTab2Layout(collection)
        collection.addView(layout)
        return layout
    }

    private fun createTab1Layout(collection: ViewGroup): View {
        val layout = inflater.inflate(R.layout.prayers2_schedule_monthly_tab1, collection, false)
        val gridView = layout.findViewById<GridView>(R.id.grid_view)
        monthDayAdapter = DayAdapter(context, initialMonthDay)
        gridView.adapter = monthDayAdapter
        return layout
    }

    private fun createTab2Layout(collection: ViewGroup): View {
        val layout = inflater.inflate(R.layout.prayers2_schedule_monthly_tab2, collection, false)

        val weekPicker = layout.findViewById<NumberPicker>(R.id.week_picker)
        val dayPicker = layout.findViewById<NumberPicker>(R.id.day_picker)

        // The five ordinal labels cover the range 1..5, so weekNo is 1-based, matching the
        // monthOnWeekNo - 1 lookup in ScheduleTextProvider.
        weekPicker.displayedValues = ScheduleTextProvider.FIRST_TO_FIFTH
        weekPicker.minValue = 1
        weekPicker.maxValue = 5
        weekPicker.value = weekNo
        weekPicker.setOnValueChangedListener { _, _, newVal -> weekNo = newVal }

        // The range is 0..6 over the seven dayNames, so weekDay is a 0-based index whose 0 shows
        // the name at DateFormatSymbols weekdays[1].
        dayPicker.displayedValues = ScheduleTextProvider.dayNames
        dayPicker.minValue = 0
        dayPicker.maxValue = ScheduleTextProvider.dayNames.lastIndex
        dayPicker.value = weekDay
        dayPicker.setOnValueChangedListener { _, _, newVal -> weekDay = newVal }

        return layout
    }

    override fun destroyItem(collection: ViewGroup, position: Int, view: Any) {
        collection.removeView(view as View)
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view === obj
    }

}
