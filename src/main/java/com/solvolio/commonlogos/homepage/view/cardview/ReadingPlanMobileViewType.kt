/*
 * Builds and fills the phone reading plan card. bind sets the title and subtitle and picks a
 * background image from the template id. It then shows either the progress bar with its percent or
 * an override message in their place, and finally sets the progress, percent and prompt. Each
 * holder creates its own ReadingPlanPresenter to work out these values.
 */
package com.solvolio.commonlogos.homepage.view.cardview

import android.view.LayoutInflater
import android.view.ViewGroup
import com.solvolio.commonlogos.databinding.HomepageCardReadingPlanMobileBinding
import com.solvolio.commonlogos.homepage.domain.HomepageCard
import com.solvolio.commonlogos.homepage.domain.ReadingPlanHomepageCard
import com.solvolio.commonlogos.homepage.presenter.ReadingPlanPresenter

class ReadingPlanMobileViewType : ViewType {

    override fun createViewHolder(parent: ViewGroup): CardViewHolder {
        val binding = HomepageCardReadingPlanMobileBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ViewHolder(binding)
    }

    inner class ViewHolder(binding: HomepageCardReadingPlanMobileBinding) : CardViewHolder(binding.root) {
        private val backgroundImage = binding.readingPlanImage
        private val titleView = binding.title
        private val subtitleView = binding.subtitle
        private val progressIndicator = binding.readingPlanProgressIndicator
        private val progressPercent = binding.percentComplete
        private val prompt = binding.prompt
        private val readingsOverrideMessage = binding.readingsOverrideMessage

        /**
         * A new presenter is created per holder here, whereas the prayer list view types share one
         * presenter across all their holders.
         */
        val presenter = ReadingPlanPresenter()

        override fun bind(card: HomepageCard) {
            super.bind(card)

            titleView.text = card.title
            subtitleView.text = card.subtitle

            val readingPlanCard = card as ReadingPlanHomepageCard
            val readingPlanSummary = readingPlanCard.readingPlanSummary

            backgroundImage.setImageResource(presenter.getBackgroundImage(readingPlanCard.templateId))

            val readingOverrideText = presenter.getReadingOverrideMessage(readingPlanSummary)
            // The progress views and the override message are never shown together. A null
            // override shows progress, and any non-null message, even a blank one, shows the
            // message instead.
            setVisible(readingOverrideText == null, progressIndicator, progressPercent)
            setVisible(readingOverrideText != null, readingsOverrideMessage)
            // Newlines are replaced with spaces, so a multi-line override message is set as a
            // single line on this card.
            readingsOverrideMessage.text = readingOverrideText?.replace('\n', ' ')

            // Progress values are set even while an override hides them.
            progressIndicator.setReadingPlanSummary(readingPlanSummary)
            progressPercent.text = presenter.getPercentCompleteText(readingPlanSummary)
            prompt.text = presenter.getPromptText(readingPlanSummary)
        }
    }
}
