/*
 * Builds and fills the tablet reading plan card. Beyond the phone card's fields, it shows the
 * current session's date, readings and a cover image loaded from the plan's resource id. A
 * non-blank override message takes the place of the date, cover and readings. Visibility is
 * settled in order: first the override toggle, then the missing-cover rule, then the
 * missing-session rule, then the unscheduled-plan rule. Each later step overrides the earlier
 * ones, so their order matters.
 */
package com.solvolio.commonlogos.homepage.view.cardview

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.solvolio.commonlogos.databinding.HomepageCardReadingPlanTabletBinding
import com.solvolio.commonlogos.homepage.domain.HomepageCard
import com.solvolio.commonlogos.homepage.domain.ReadingPlanHomepageCard
import com.solvolio.commonlogos.homepage.presenter.ReadingPlanPresenter

class ReadingPlanTabletViewType : ViewType {

    override fun createViewHolder(parent: ViewGroup): CardViewHolder {
        val binding = HomepageCardReadingPlanTabletBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ViewHolder(binding)
    }

    inner class ViewHolder(binding: HomepageCardReadingPlanTabletBinding) : CardViewHolder(binding.root) {
        private val backgroundImage = binding.readingPlanImage
        private val titleView = binding.title
        private val subtitleView = binding.subtitle
        private val friendlySessionDate = binding.friendlySessionDate
        private var coverImage = binding.coverImage
        private val sessionReadings = binding.sessionReadings
        private val sessionReadingsMore = binding.sessionReadingsMore
        private val progressIndicator = binding.readingPlanProgressIndicator
        private val progressPercent = binding.percentComplete
        private val prompt = binding.prompt
        private val readingsOverrideMessage = binding.readingsOverrideMessage

        val presenter = ReadingPlanPresenter()

        @SuppressLint("SetTextI18n")
        override fun bind(card: HomepageCard) {
            super.bind(card)

            titleView.text = card.title
            subtitleView.text = card.subtitle

            val readingPlanCard = card as ReadingPlanHomepageCard
            val readingPlanSummary = readingPlanCard.readingPlanSummary

            backgroundImage.setImageResource(presenter.getBackgroundImage(readingPlanCard.templateId))

            val resourceId = readingPlanSummary.resourceId
            // With no resourceId the cover image is not reloaded, so it is hidden after the
            // visibility toggle below.
            if (resourceId != null) {
                // useLargeCoverSize is set to false on every bind, before loadResourceImage is
                // called with this view.
                coverImage.useLargeCoverSize = false
                loadResourceImage(resourceId, coverImage)
            }

            val readingOverrideText = presenter.getReadingOverrideMessage(readingPlanSummary)
            // Unlike the phone card, a blank override counts as no override here, so an empty
            // message keeps the date, cover and readings visible.
            val hasReadingOverride = !readingOverrideText.isNullOrBlank()
            setVisible(!hasReadingOverride, friendlySessionDate, coverImage, sessionReadings, sessionReadingsMore)
            setVisible(hasReadingOverride, readingsOverrideMessage)
            if (resourceId == null) coverImage.visibility = View.INVISIBLE
            readingsOverrideMessage.text = readingOverrideText

            // If there is no current session, date and readings views are hidden rather than
            // showing text from any earlier bind.
            if (readingPlanSummary.currentSession == null) setVisible(false, friendlySessionDate, sessionReadings, sessionReadingsMore)
            // run makes the session the receiver, so friendlyDate() is called on the session and
            // this refers to the session when passed to the presenter.
            readingPlanSummary.currentSession?.run {
                friendlySessionDate.text = friendlyDate()
                sessionReadings.text = presenter.getReadingsText(this)
                sessionReadingsMore.text = presenter.getReadingsMoreText(this)
            }
            // This runs after the session block, so an unscheduled plan never shows the date, even
            // when there is a current session. GONE also frees the date's space in the layout.
            if (!readingPlanSummary.isScheduled) friendlySessionDate.visibility = View.GONE

            // On this layout the override does not hide the progress views, so the progress,
            // percent and prompt are refreshed on every bind.
            progressIndicator.setReadingPlanSummary(readingPlanSummary)
            progressPercent.text = presenter.getPercentCompleteText(readingPlanSummary)
            prompt.text = presenter.getPromptText(readingPlanSummary)
        }
    }
}
