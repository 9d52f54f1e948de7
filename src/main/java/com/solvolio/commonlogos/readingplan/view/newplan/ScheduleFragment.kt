/*
 * Dialog fragment where the user picks a reading-plan schedule: none, every day, every weekday, or
 * any set of single days. newInstance puts the starting ScheduleModel and a request key into the
 * arguments. onViewCreated reads that model, wires click handlers that swap in new copies of it,
 * and calls updateTicks to redraw every tick from it. When the toolbar's up action runs, the
 * current model goes back to the caller through the fragment result API under that request key,
 * and getSchedule reads it out again.
 */
package com.solvolio.commonlogos.readingplan.view.newplan

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.setFragmentResult
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.databinding.ReadingPlanNewReadingPlanScheduleBinding
import com.solvolio.commonlogos.readingplan.model.DayOfWeek
import com.solvolio.commonlogos.readingplan.model.ScheduleModel
import com.solvolio.commonlogos.readingplan.view.DialogBaseFragment
import com.solvolio.commonlogos.readingplan.viewinterface.IScheduleView

class ScheduleFragment : DialogBaseFragment(), IScheduleView {
    /**
     * Current choice. It is loaded from the arguments in onViewCreated before any click can fire,
     * so the handlers and updateTicks can always read it.
     */
    private lateinit var model: ScheduleModel

    companion object {
        @JvmStatic
        fun newInstance(scheduleModel: ScheduleModel, requestCode: String) = ScheduleFragment().apply {
            arguments = Bundle().apply {
                putParcelable("Schedule", scheduleModel)
                putString("RequestCode", requestCode)
            }
        }

        /**
         * For use in the caller's fragment-result listener; returns null if the bundle has no
         * "Result" entry.
         */
        fun getSchedule(bundle: Bundle) : ScheduleModel? {
            return bundle.getParcelable("Result")
        }
    }

    private var _binding: ReadingPlanNewReadingPlanScheduleBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws a
     * NullPointerException.
     */
    private val binding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = ReadingPlanNewReadingPlanScheduleBinding.inflate(inflater,container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initializeToolbar()

        binding.apply {
            monday.text = DayOfWeek.Monday.longDayName
            tuesday.text = DayOfWeek.Tuesday.longDayName
            wednesday.text = DayOfWeek.Wednesday.longDayName
            thursday.text = DayOfWeek.Thursday.longDayName
            friday.text = DayOfWeek.Friday.longDayName
            saturday.text = DayOfWeek.Saturday.longDayName
            sunday.text = DayOfWeek.Sunday.longDayName
        }

        binding.noSchedule.setOnClickListener {
            // The presets replace the whole model with a shared constant instead of copying the
            // old one, so the previous choice, including any single days, is dropped.
            model = ScheduleModel.UNSCHEDULED
            updateTicks()
        }

        binding.everyDay.setOnClickListener {
            model = ScheduleModel.NIL_SCHEDULED.copy(everyDay = true)
            updateTicks()
        }

        binding.everyWeekday.setOnClickListener {
            model = ScheduleModel.NIL_SCHEDULED.copy(everyWeekday = true)
            updateTicks()
        }

        // Toggling a single day clears the unscheduled / every-day / every-weekday choices
        binding.monday.setOnClickListener {
            // Other single days are kept, so tapping Monday and then Friday leaves both ticked,
            // and tapping Monday again unticks it. Unticking the last day leaves no option ticked.
            model = model.copy(unscheduled = false, everyDay = false, everyWeekday = false, monday = model.monday.not())
            updateTicks()
        }
        binding.tuesday.setOnClickListener {
            model = model.copy(unscheduled = false, everyDay = false, everyWeekday = false, tuesday = model.tuesday.not())
            updateTicks()
        }
        binding.wednesday.setOnClickListener {
            model = model.copy(unscheduled = false, everyDay = false, everyWeekday = false, wednesday = model.wednesday.not())
            updateTicks()
        }
        binding.thursday.setOnClickListener {
            model = model.copy(unscheduled = false, everyDay = false, everyWeekday = false, thursday = model.thursday.not())
            updateTicks()
        }
        binding.friday.setOnClickListener {
            model = model.copy(unscheduled = false, everyDay = false, everyWeekday = false, friday = model.friday.not())
            updateTicks()
        }
        binding.saturday.setOnClickListener {
            model = model.copy(unscheduled = false, everyDay = false, everyWeekday = false, saturday = model.saturday.not())
            updateTicks()
        }
        binding.sunday.setOnClickListener {
            model = model.copy(unscheduled = false, everyDay = false, everyWeekday = false, sunday = model.sunday.not())
            updateTicks()
        }

        // Loaded after the listeners are set and then drawn once. The !! throws if the fragment
        // was created without the "Schedule" argument that newInstance supplies.
        model = requireArguments().getParcelable("Schedule")!!
        updateTicks()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clears the reference so the fragment does not keep the destroyed view hierarchy alive.
        _binding = null
    }

    /**
     * Each tick follows only its own flag, so several ticks show at once if the model has several
     * flags set. GONE also removes the tick from the layout.
     */
    fun updateTicks() {
        binding.noScheduleTick.visibility = if (model.unscheduled) View.VISIBLE else View.GONE
        binding.everyDayTick.visibility = if (model.everyDay) View.VISIBLE else View.GONE
        binding.everyWeekdayTick.visibility = if (model.everyWeekday) View.VISIBLE else View.GONE
        binding.mondayTick.visibility = if (model.monday) View.VISIBLE else View.GONE
        binding.tuesdayTick.visibility = if (model.tuesday) View.VISIBLE else View.GONE
        binding.wednesdayTick.visibility = if (model.wednesday) View.VISIBLE else View.GONE
        binding.thursdayTick.visibility = if (model.thursday) View.VISIBLE else View.GONE
        binding.fridayTick.visibility = if (model.friday) View.VISIBLE else View.GONE
        binding.saturdayTick.visibility = if (model.saturday) View.VISIBLE else View.GONE
        binding.sundayTick.visibility = if (model.sunday) View.VISIBLE else View.GONE
    }

    private fun initializeToolbar() {
        // The up action is the only place a result is reported. The result is set before the
        // dialog is dismissed, and if there is no request code the dialog just closes without one.
        showHomeAsUp(true, false) {
            val requestCode = requireArguments().getString("RequestCode")
            if (null != requestCode) {
                val bundle = Bundle()
                bundle.putParcelable("Result", model)
                setFragmentResult(requestCode, bundle)
            }
            dialog?.dismiss()
        }

        toolbarManager.setTitle(R.string.reading_plan_schedule)
    }
}
