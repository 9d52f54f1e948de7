/*
 * Binds a prayer detail layout to a Prayer and Schedule, hands the edited text back to its caller,
 * and opens a schedule picker dialog. initialisation must run first, because it looks up every
 * lateinit view that the other methods use. A schedule picked in the dialog is only passed to
 * scheduleSelected. The held schedule and its label change only through loadPrayer or
 * handleScheduleUpdate. prayerListId is assigned only by loadPrayer or setPrayerList.
 */
package com.solvolio.commonlogos.prayers.view

import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.text.HtmlCompat
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.setFragmentResultListener
import com.bumptech.glide.Glide
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.app.DebouncedOnClickListener
import com.solvolio.commonlogos.app.ifChanges
import com.solvolio.commonlogos.prayers.model.Prayer
import com.solvolio.commonlogos.prayers.model.Schedule
import kotlin.text.isBlank

class PrayerViewController(
    val fragment: Fragment,
    val scheduleSelected: (Schedule) -> Unit
) {
    private lateinit var ownerAvaterImageView: ImageView
    private lateinit var creationDetailsView: TextView
    private lateinit var prayerTitleView: EditText
    private lateinit var prayerNotesView: EditText
    private lateinit var scheduleView: TextView
    private lateinit var prayerListNameView: TextView
    private lateinit var prayerListClickTarget: View
    private lateinit var answerView: EditText
    private val scheduleTextProvider = ScheduleTextProvider()
    /**
     * Reading this before loadPrayer or setPrayerList has assigned it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var prayerListId: String
        private set

    fun getPrayerTitleText() = prayerTitleView.text.toString()
    fun getPrayerNotesText() = prayerNotesView.text.toString()
    fun getAnswerText() = answerView.text.toString()
    /**
     * Starts as Schedule.DEFAULT, so a new prayer gets a schedule label and the dialog gets a
     * starting value before any prayer is loaded.
     */
    var schedule = Schedule.DEFAULT
        private set


    fun initialisation(view: View, newPrayer: Boolean) {
        ownerAvaterImageView = view.findViewById(R.id.owner_avatar)
        creationDetailsView = view.findViewById(R.id.creation_details)
        prayerTitleView = view.findViewById(R.id.prayer_title)
        prayerNotesView = view.findViewById(R.id.prayer_notes)
        scheduleView = view.findViewById(R.id.frequency)
        prayerListNameView = view.findViewById(R.id.prayer_list_name)
        prayerListClickTarget = view.findViewById(R.id.prayer_list_click_target)
        answerView = view.findViewById(R.id.answer)


        // A new prayer has no answer, so the answer field is hidden. The schedule label is filled
        // here from the default because no loaded prayer sets it.
        if (newPrayer) {
            answerView.visibility = View.GONE
            updateScheduleText()
        }

        view.findViewById<View>(R.id.schedule_click_target).setOnClickListener(
            DebouncedOnClickListener {
                // The request key given to the dialog must match the key the listener below waits
                // for, or the result never arrives.
                val dialog =
                    ScheduleDialog.newInstance(schedule, "ScheduleRequest")
                dialog.show(fragment.parentFragmentManager, "ScheduleFragment")
                dialog.setFragmentResultListener("ScheduleRequest") { _, bundle ->
                    ScheduleDialog.getSchedule(bundle)?.let {
                        scheduleSelected(it)
                    }
                }
            }
        )
    }

    fun loadPrayer(prayer: Prayer, schedule: Schedule) {
        // The avatar is shown only for a prayer the user does not own that has a non-blank URL.
        // Creation details appear for any prayer the user does not own, even one without an
        // avatar.
        val isPartnerPrayer = !prayer.prayerOwner && !prayer.avatarUrl.isNullOrBlank()
        ownerAvaterImageView.isVisible = isPartnerPrayer
        creationDetailsView.isVisible = !prayer.prayerOwner
        if (!prayer.prayerOwner) {
            creationDetailsView.setText(
                HtmlCompat.fromHtml(
                    prayer.creationDetails ?: "",
                    HtmlCompat.FROM_HTML_MODE_LEGACY
                )
            )
            // The chained lets start a Glide load only when the view has a context and the URL is
            // non-null. Otherwise the image is left as it was.
            ownerAvaterImageView.context?.let { context ->
                prayer.avatarUrl?.let { url ->
                    Glide.with(context).load(url)
                }?.let { builder ->
                    builder.into(ownerAvaterImageView)
                }
            }
        }
        prayerTitleView.setText(prayer.title)
        prayerNotesView.setText(prayer.notes)
        prayerListId = prayer.prayerListId
        prayerListNameView.setText(prayer.prayerListTitle)
        answerView.setText(prayer.answer)

        // The parameter shadows the property, so the property is assigned through this.
        this.schedule = schedule
        updateScheduleText()
    }

    fun setPrayerList(prayerListId: String, prayerListName: String) {
        this.prayerListId = prayerListId
        prayerListNameView.text = prayerListName
    }

    /**
     * Only the three text fields are toggled. The schedule and prayer list click targets stay
     * active.
     */
    fun setEditable(editable: Boolean) {
        prayerTitleView.isEnabled = editable
        prayerNotesView.isEnabled = editable
        answerView.isEnabled = editable
    }

    /**
     * A whitespace-only title such as "  " counts as invalid.
     */
    fun isValid(): Boolean {
        return !getPrayerTitleText().isBlank()
    }

    fun monitorViewChanges(onChange: () -> Unit) {
        prayerTitleView.ifChanges { onChange() }
        prayerNotesView.ifChanges { onChange() }
        answerView.ifChanges { onChange() }
    }

    private fun updateScheduleText() {
        // An unscheduled schedule shows a fixed string. For any other schedule the label depends
        // only on limiterKind.
        if (!schedule.isScheduled)
            scheduleView.setText(R.string.prayers_schedule_unscheduled)
        else
            scheduleView.setText(scheduleTextProvider.getRepeatKindText(schedule.limiterKind))
    }

    /**
     * Replaces the held schedule, so the next dialog opens with it, and refreshes the label.
     */
    fun handleScheduleUpdate(schedule: Schedule) {
        this.schedule = schedule
        updateScheduleText()
    }

    fun enablePrayerListSelection(requestHandler: () -> Unit) {
        // Replaces any earlier listener on the target. Unlike the schedule target, this one has no
        // debouncing.
        prayerListClickTarget.setOnClickListener { requestHandler() }
    }
}
