/*
 * Lets the user edit a prayer Schedule in a dialog and hands the edited copy back to the caller
 * through the fragment result API. newInstance stores the schedule and a request key in the
 * arguments, and onCreateDialog reads them into model, inflates the rows and wires each row to a
 * picker. Each picker callback replaces model with a copy that holds the changed field, then calls
 * updateView, which redraws every row from model. Done posts model under the request key, and the
 * caller reads it back with getSchedule; Cancel only dismisses, so the edits are discarded.
 */
package com.solvolio.commonlogos.prayers.view

import android.annotation.SuppressLint
import android.app.DatePickerDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.constraintlayout.widget.Group
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import androidx.fragment.app.setFragmentResultListener
import com.lansavio.prayersapi.models.PrayerFrequencyDayOfWeek
import com.lansavio.prayersapi.models.PrayerFrequencyLimiterKind
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.prayers.model.Schedule
import com.solvolio.utility.DateUtility
import java.util.Calendar
import java.util.Date

class ScheduleDialog : AppCompatDialogFragment() {

    /**
     * Supplies the display text for each row and the (label, value) pairs that the single- and
     * multi-choice pickers list.
     */
    private val textProvider = ScheduleTextProvider()

    private lateinit var scheduledSwitchView: Switch
    private lateinit var repeatView: TextView
    private lateinit var intervalView: TextView
    private lateinit var onView: TextView
    private lateinit var fromView: TextView
    private lateinit var untilView: TextView

    private lateinit var allControlsGroup: Group
    private lateinit var onGroup: Group

    /**
     * Working copy of the schedule. It is assigned at the top of onCreateDialog, before any
     * listener exists, and is only ever replaced by copy() calls, never changed in place.
     */
    private lateinit var model: Schedule

    companion object {
        /**
         * requestCode becomes the fragment result key; the caller must listen on that same string
         * to receive the edited schedule.
         */
        fun newInstance(schedule: Schedule, requestCode: String) : ScheduleDialog {
            return ScheduleDialog().apply {
                arguments = bundleOf(
                    "ScheduleData" to schedule,
                    "RequestCode" to requestCode
                )
            }
        }

        /**
         * Reads the value that Done stored under "Result"; it is null if the bundle has no such
         * entry.
         */
        fun getSchedule(bundle : Bundle) = bundle.getParcelable<Schedule>("Result")
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        // Throws if the fragment was not built through newInstance, because the "ScheduleData"
        // argument would then be missing.
        model = requireArguments().getParcelable("ScheduleData")!!

        val builder = AlertDialog.Builder(requireContext())
            .setCancelable(true)
            .setPositiveButton(R.string.done) { dlg, _ ->
                val requestCode = requireArguments().getString("RequestCode")
                // Without a request code, Done still closes the dialog but posts no result.
                if(requestCode != null) {
                    setFragmentResult(requestCode, bundleOf("Result" to model))
                }

                dialog?.dismiss()
            }
            .setNegativeButton(R.string.cancel) { dlg, _ ->
                dialog?.dismiss()
            }

        val inflater = requireActivity().layoutInflater
        // A null root is passed because AlertDialog attaches the view itself through setView.
        @SuppressLint("InflateParams")
        val view = inflater.inflate(R.layout.prayers2_schedule, null)

        scheduledSwitchView = view.findViewById(R.id.scheduled_switch)
        repeatView = view.findViewById(R.id.repeat)
        intervalView = view.findViewById(R.id.interval)
        onView = view.findViewById(R.id.on)
        fromView = view.findViewById(R.id.from)
        untilView = view.findViewById(R.id.until)
        allControlsGroup = view.findViewById(R.id.all_group)
        onGroup = view.findViewById(R.id.on_group)

        // Must come after all the findViewById calls, since updateView touches every lateinit view
        // and group.
        updateView()

        scheduledSwitchView.setOnClickListener{ scheduledChanged() }
        repeatView.setOnClickListener{ showRepeatKindSelector(model.limiterKind) }
        intervalView.setOnClickListener{ showIntervalSelector(model.interval) }
        onView.setOnClickListener{ showOnSelector() }
        fromView.setOnClickListener{ showFromDateSelector(model.from) }
        // A null until means the schedule has no end, so the picker opens on today in that case.
        untilView.setOnClickListener{ showUntilDateSelector(model.until ?: DateUtility.getToday())}

        builder.setView(view)
        val dialog = builder.create()
        dialog.window?.attributes?.windowAnimations = R.style.SlideUpDownDialogAnimation
        return dialog
    }

    private fun showIntervalSelector(previous: Int) {
        // The interval options depend on the current repeat kind, so changing the kind changes
        // this list.
        val values = textProvider.getIntervalTextValues(model.limiterKind)
        // If previous is not in the list, indexOfFirst gives -1, and the single-choice list then
        // opens with nothing checked.
        val selection = values.indexOfFirst{ pair -> pair.second == previous }
        val dlg = AlertDialog.Builder(requireContext())
            .setSingleChoiceItems(
                values.map{entry -> entry.first}.toTypedArray(),
                selection
            ) { dialog, which ->
                val selectedInterval = values[which].second
                setInterval(selectedInterval)
                dialog.dismiss()
            }
            .create()

        dlg.window?.attributes?.windowAnimations = R.style.SlideUpDownDialogAnimation
        dlg.show()
    }

    private fun showRepeatKindSelector(selectedRepeatKind: PrayerFrequencyLimiterKind) {

        val values = textProvider.getRepeatKindTextValues()
        val selection = values.indexOfFirst{ pair -> pair.second == selectedRepeatKind }
        val dlg = AlertDialog.Builder(requireContext())
            .setSingleChoiceItems(
                values.map{ entry -> entry.first}.toTypedArray(),
                selection
            ) { dialog, which ->
                val repeatKind = values[which].second
                setRepeatKind(repeatKind)
                dialog.dismiss()
            }
            .create()

        dlg.window?.attributes?.windowAnimations = R.style.SlideUpDownDialogAnimation
        dlg.show()
    }

    private fun showWeekOnSelector(current: List<PrayerFrequencyDayOfWeek>) {
        val values = textProvider.getWeekOnTextValues()
        // Built in the same order as values, so index i of the boolean array matches option i.
        val selectionSet = values.map{ pair -> current.contains(pair.second)}
        // The checkbox listener writes into this array and Done reads it; Cancel leaves model
        // untouched.
        val selectionTmp = selectionSet.toBooleanArray()
        val dlg = AlertDialog.Builder(requireContext())
            .setMultiChoiceItems(
                values.map{ entry -> entry.first}.toTypedArray(),
                selectionTmp
            ) { dialog, which, checked ->
                selectionTmp[which] = checked
            }
            .setPositiveButton(R.string.done) { dialog, _ ->
                val onList =
                    selectionTmp.indices
                        .filter { index -> selectionTmp[index]}
                        .map { index -> values[index].second }
                // For example, if Mon and Wed stay checked, onList holds the Mon and Wed values in
                // list order.
                setWeekOn(onList)
            }
            .setNegativeButton(android.R.string.cancel, null)
            .create()

        dlg.window?.attributes?.windowAnimations = R.style.SlideUpDownDialogAnimation
        dlg.show()
    }

    private fun scheduledChanged() {
        // Reads the switch after the click has toggled it, then only shows or hides the rows
        // without rebuilding their text.
        model = model!!.copy(isScheduled = scheduledSwitchView.isChecked)
        showScheduleControls(model!!.isScheduled)
    }

    private fun updateView() {

        scheduledSwitchView.isChecked = model!!.isScheduled

        repeatView.setText(textProvider.getRepeatKindText(model!!.limiterKind))
        intervalView.text = textProvider.getIntervalText(model!!.interval, model!!.limiterKind)

        // Receives both the weekly and the monthly fields along with the kind, so the provider can
        // choose which ones to describe.
        onView.text = textProvider.getOnText(model!!.weekOn, model!!.isMonthOnMonthDayNumber, model!!.monthOnMonthDayNumber, model!!.monthOnWeekNo, model!!.monthOnWeekDay, model!!.limiterKind)

        fromView.text = textProvider.getFromText(model!!.from)
        untilView.text = textProvider.getUntilText(model!!.until)

        showScheduleControls(model!!.isScheduled)
    }


    private fun setRepeatKind(kind: PrayerFrequencyLimiterKind) {
        model = model!!.copy(limiterKind = kind)
        updateView()
    }

    private fun setInterval(interval: Int) {
        model = model!!.copy(interval = interval)
        updateView()
    }

    private fun showOnSelector() {
        // Other kinds get no selector; for them showScheduleControls hides the on row with GONE.
        when(model!!.limiterKind) {
            PrayerFrequencyLimiterKind.WEEK -> showWeekOnSelector(model!!.weekOn)
            PrayerFrequencyLimiterKind.MONTH -> showMonthOnSelector(model!!)
            else -> {}
        }
    }

    private fun setWeekOn(weekOn: List<PrayerFrequencyDayOfWeek>) {
        // Unchecking every day leaves the previous weekOn in place instead of storing an empty
        // list, but the view is still refreshed.
        if(weekOn.isNotEmpty()) {
            model = model!!.copy(weekOn = weekOn)
        }
        updateView()
    }

    private fun showMonthOnSelector(schedule: Schedule) {

        // The monthly sub-dialog is shown on the same fragment manager, and its result comes back
        // under "MonthlyOnRequest".
        val fragment = ScheduleMonthlyOnDialog.newInstance(schedule, "MonthlyOnRequest")
        fragment.show(parentFragmentManager, "ScheduleMonthlyOnFragment")
        // The listener is registered on the sub-dialog fragment, so it receives that dialog's
        // result for the key passed to it.
        fragment.setFragmentResultListener("MonthlyOnRequest") { key: String, result: Bundle ->
            val schedule = ScheduleMonthlyOnDialog.getSchedule(result)
            if (schedule != null) {
                // Only the four monthly fields are copied from the returned schedule; model keeps
                // all its other fields.
                handleScheduleMonthlyUpdates(
                    schedule.isMonthOnMonthDayNumber,
                    schedule.monthOnMonthDayNumber,
                    schedule.monthOnWeekNo,
                    schedule.monthOnWeekDay
                )
            }
        }
    }

    private fun showFromDateSelector(from: Date) {
        // The neutral "today" button passes a non-null altDate, so date!! holds on both paths.
        selectdate(from, R.string.prayers_today, DateUtility.getToday()) { date ->
            setFrom(date!!)}
    }

    private fun showUntilDateSelector(until: Date) {
        // The neutral "forever" button passes null, which clears until and leaves the schedule
        // with no end.
        selectdate(until, R.string.prayers_forever, null) { date ->
            setUntil(date)}
    }

    /**
     * Shared date picker: a picked date and the neutral button both report through onDateSelected,
     * the button with altDate.
     */
    private fun selectdate(initialDate: Date, altDateText: Int, altDate: Date?, onDateSelected: (Date?) -> Unit) {

        val calendar = Calendar.getInstance()
        calendar.time = initialDate

        @Suppress("DEPRECATION")
        val dlg =
            getContext()?.let {
                // If the fragment has no context, the elvis return below exits and no picker is
                // shown.
                DatePickerDialog(
                    it,
                    { _, year, month, day ->
                        val selectedCal = Calendar.getInstance()
                        // The month is zero-based in both DatePicker and Calendar, so it passes
                        // straight through; picking 5 March gives 5 March 00:00:00 local time.
                        selectedCal.set(year, month, day, 0, 0, 0)
                        selectedCal.set(Calendar.MILLISECOND, 0)
                        onDateSelected(selectedCal.time)
                    },
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH)
                )
            } ?: return

        // The neutral button's label comes from altDateText, so each caller can name its alternate
        // value.
        dlg.setButton(DialogInterface.BUTTON_NEUTRAL, this.getString(altDateText))
        { _, _ -> onDateSelected(altDate) }

        dlg.window?.attributes?.windowAnimations = R.style.SlideUpDownDialogAnimation
        dlg.show()
    }

    private fun setFrom(date: Date) {
        model = model!!.copy(from = date)
        updateView()
    }

    private fun setUntil(date: Date?) {
        model = model!!.copy(until = date)
        updateView()
    }

    private fun showScheduleControls(show: Boolean) {
        // INVISIBLE hides the rows but keeps their space in the layout, so the dialog height stays
        // the same when the switch is toggled.
        allControlsGroup.visibility = if(show) View.VISIBLE else View.INVISIBLE
        allControlsGroup.requestLayout()

        // The on row has three states: GONE for kinds without days, otherwise VISIBLE or INVISIBLE
        // following the switch.
        onGroup.visibility = if (isOnUsed()) {
            if (show) View.VISIBLE else View.INVISIBLE
        } else {
            View.GONE
        }
        onGroup.requestLayout()
    }

    private fun handleScheduleMonthlyUpdates(isMonthDayNumber: Boolean, monthDayNumber: Int, weekNo: Int, weekDay: Int) {
        // All four monthly fields are replaced together, so a switch between day-number and
        // week-based modes stays consistent.
        model = model!!.copy(isMonthOnMonthDayNumber = isMonthDayNumber, monthOnMonthDayNumber = monthDayNumber,
            monthOnWeekNo = weekNo, monthOnWeekDay = weekDay)
        updateView()
    }

    // The "on" row only applies to weekly and monthly schedules.
    private fun isOnUsed(): Boolean {
        return model!!.limiterKind in setOf(
            PrayerFrequencyLimiterKind.WEEK,
            PrayerFrequencyLimiterKind.MONTH
        )
    }
}
