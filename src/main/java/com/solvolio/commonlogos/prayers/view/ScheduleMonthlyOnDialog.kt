/*
 * Lets the user choose when a monthly schedule repeats, either by day of month or by week number
 * and weekday, on two tabbed ViewPager pages. The caller passes a Schedule and a request code. On
 * Done, the dialog copies the Schedule with the adapter's current choices and posts it as a
 * fragment result under that code. The caller then reads the result back with getSchedule. Cancel
 * closes the dialog without posting anything.
 */
package com.solvolio.commonlogos.prayers.view

import android.annotation.SuppressLint
import android.app.Dialog
import android.os.Bundle

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.fragment.app.setFragmentResult
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.prayers.model.Schedule

class ScheduleMonthlyOnDialog : AppCompatDialogFragment() {
    private lateinit var tabLayout: TabLayout
    private lateinit var viewPager: ViewPager
    private lateinit var scheduleMonthlyPagerAdapter: ScheduleMonthlyPagerAdapter

    companion object {
        private const val VIEW_MODEL = "VIEW_MODEL"
        private const val RequestCode = "RequestCode"
        private const val Result = "Result"

        /**
         * requestCode is the fragment result key that the caller must listen on to receive the
         * edited Schedule.
         */
        fun newInstance(viewModel: Schedule, requestCode: String): ScheduleMonthlyOnDialog {
            val dialog = ScheduleMonthlyOnDialog()
            val args = Bundle()
            args.putParcelable(VIEW_MODEL, viewModel)
            args.putString(RequestCode, requestCode)
            dialog.arguments = args
            return dialog
        }

        /**
         * Returns null when the bundle has no Result entry.
         */
        fun getSchedule(bundle: Bundle): Schedule? {
            return bundle.getParcelable<Schedule>(Result)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val viewModel = requireArguments().getParcelable<Schedule>(VIEW_MODEL)!!
        val builder = AlertDialog.Builder(requireContext())
                .setCancelable(true)
                .setPositiveButton(R.string.done) { _, _ ->
                    val requestCode = requireArguments().getString(RequestCode)
                    // Without a request code, Done posts no result and the code does not dismiss
                    // the dialog itself.
                    if (requestCode != null) {
                        // Page 0 is the day-of-month choice and any other page is the week choice.
                        // All three adapter values are copied whichever page is showing, so the
                        // values from the unselected page are kept as well.
                        val result = viewModel.copy(
                                isMonthOnMonthDayNumber = viewPager.currentItem == 0,
                                monthOnMonthDayNumber = scheduleMonthlyPagerAdapter.monthDay,
                                monthOnWeekNo = scheduleMonthlyPagerAdapter.weekNo,
                                monthOnWeekDay = scheduleMonthlyPagerAdapter.weekDay)
                        val bundle = Bundle()
                        bundle.putParcelable(Result, result)
                        setFragmentResult(requestCode, bundle)
                        dialog?.dismiss()
                    }
                }
                .setNegativeButton(R.string.cancel) { _, _ ->
                    dialog?.dismiss()
                }
        val inflater = requireActivity().layoutInflater
        // The parent is null because the AlertDialog supplies the container through setView.
        @SuppressLint("InflateParams")
        val rootView = inflater.inflate(R.layout.prayers2_schedule_monthly, null)

        viewPager = rootView.findViewById(R.id.view_pager)
        tabLayout = rootView.findViewById(R.id.tab_layout)
        tabLayout.setupWithViewPager(viewPager)

        scheduleMonthlyPagerAdapter = ScheduleMonthlyPagerAdapter(
                requireContext(),
                viewModel.monthOnMonthDayNumber,
                viewModel.monthOnWeekNo,
                viewModel.monthOnWeekDay)
        viewPager.adapter = scheduleMonthlyPagerAdapter
        // Opens on page 0 for day-of-month schedules and page 1 otherwise. false jumps to the page
        // without a scroll animation.
        viewPager.setCurrentItem(if (viewModel.isMonthOnMonthDayNumber) 0 else 1, false)

        builder.setView(rootView)
        val dialog = builder.create()

        // Use a slide animation from the bottom
        dialog.window?.attributes?.windowAnimations = R.style.SlideUpDownDialogAnimation

        return dialog
    }

    /**
     * Each time the dialog resumes, its window is set to the fixed width and height from the
     * dimension resources.
     */
    override fun onResume() {
        super.onResume()
        val width = resources.getDimensionPixelSize(R.dimen.prayers_schedule_popup_width)
        val height = resources.getDimensionPixelSize(R.dimen.prayers_schedule_popup_height)
        dialog?.window?.setLayout(width, height)
    }
}
