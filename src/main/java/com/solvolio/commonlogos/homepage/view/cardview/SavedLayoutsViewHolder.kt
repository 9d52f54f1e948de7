/*
 * Fills a homepage card with a saved workspace layout's title, subtitle and up to six section
 * thumbnails. bind finds the layout by the card's id and flattens the sections of its worksheets.
 * The section count decides how many slots are filled, whether a "more" message takes the sixth
 * slot, and where the guideline splits the grid. Each shown section goes to
 * showResourceTitleAndCover, which uses getIdIfResource to choose between a library resource cover
 * and a built-in image. Unused slots are blanked because a holder can be bound again to another
 * card.
 */
package com.solvolio.commonlogos.homepage.view.cardview

import android.view.View
import android.widget.TextView

import com.solvolio.commonlogos.CoverImageView
import com.solvolio.commonlogos.LogosServices
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.databinding.HomepageCardSavedLayoutBinding
import com.solvolio.commonlogos.homepage.domain.HomepageCard
import com.solvolio.commonlogos.homepage.domain.SavedLayoutHomepageCard
import com.solvolio.digitallibrary.NonResourceInfoUtility
import com.solvolio.utility.ParametersDictionary
import com.solvolio.utility.android.ApplicationUtility
import com.solvolio.workspace.model.WorksheetSection
import com.solvolio.workspace.model.WorkspaceLayoutsManager

/**
 * Holder for saved layout card.
 */
open class SavedLayoutsViewHolder(view: View) : CardViewHolder(view) {
    val binding: HomepageCardSavedLayoutBinding = HomepageCardSavedLayoutBinding.bind(view)
    val titleView = binding.title
    val subtitleView = binding.subtitle
    private val resourceNameViews = listOf(binding.name1, binding.name2, binding.name3, binding.name4, binding.name5, binding.name6)
    private val coverImageViews = listOf(binding.coverImage1, binding.coverImage2, binding.coverImage3, binding.coverImage4, binding.coverImage5, binding.coverImage6)
    private val dividingGuideline = binding.guideline
    private val moreCountMessageView = binding.moreCountMessage

    override fun bind(card: HomepageCard) {
        super.bind(card)
        titleView.text = card.title
        subtitleView.text = card.subtitle
        // The card must be a SavedLayoutHomepageCard; the cast throws for any other card type.
        val layoutId = (card as SavedLayoutHomepageCard).layoutId
        val layout = WorkspaceLayoutsManager.getLayout(layoutId)
        // Takes the sections of every worksheet in order and drops null entries.
        val sections = layout.worksheets.map { it.sections }.flatten().filterNotNull()
        val sectionCount = sections.size
        // only populate as many views as there are resources
        val numToPopulate = if (sectionCount > 6) 5 else 6
        val showCountOverOfMessage = sectionCount > 6
        setVisible(showCountOverOfMessage, moreCountMessageView)
        setVisible(!showCountOverOfMessage, coverImageViews.last(), resourceNameViews.last())
        moreCountMessageView.text = getMoreText(sectionCount)
        // The guideline sits at half only when there are more than three sections, so 4 sections
        // gives 0.5 and 3 gives 1.0.
        dividingGuideline.setGuidelinePercent(if (sectionCount > 3) 0.5f else 1.0f)
        sections.take(numToPopulate).forEachIndexed { index, section ->
            coverImageViews[index].visibility = View.VISIBLE
            showResourceTitleAndCover(section, coverImageViews[index], resourceNameViews[index])
        }
        // Slots past the last section are blanked so a recycled holder shows nothing from before.
        for (index in sectionCount until numToPopulate) {
            coverImageViews[index].visibility = View.INVISIBLE
            resourceNameViews[index].text = ""
        }
    }

    private fun showResourceTitleAndCover(
        section: WorksheetSection,
        coverView: CoverImageView,
        titleView: TextView
    ) {
        val settings = ParametersDictionary(section.settings)
        val resourceId = getIdIfResource(settings)
        if (resourceId != null) {
            //populate coverView with correct image for the resourceId
            // if any resource info is null, the layout thumbnail will be blank
            getTitleAndCoverResourceInfo(resourceId)?.let { tacResourceInfo ->
                coverView.setResourceAsync(tacResourceInfo)
                // A custom title, when set, is shown instead of the resource's own title.
                titleView.text = tacResourceInfo.customTitle ?: tacResourceInfo.title
            } ?: run {
                coverView.visibility = View.INVISIBLE
                titleView.text = ""
            }
        } else {
            // Sections that are not library resources take a built-in image, an optional colour
            // filter and a title from their settings.
            val nonResourceInfo = NonResourceInfoUtility.getNonResourceInfo(settings)
            val title = nonResourceInfo.title
            coverView.setResource(nonResourceInfo.imageResourceId, nonResourceInfo.applyColorFilterToImage)
            titleView.text = title
        }
    }

    private fun getIdIfResource(settings: ParametersDictionary): String? {
        val componentName = settings[""]
        if (componentName == "Resource") {
            val resourceId = settings["Id"]

            // Uses the stored id when the catalog returns no normalized id.
            return LogosServices.getLibraryCatalog().normalizeToActualResourceId(resourceId) ?: resourceId
        }
        return null
    }

    private fun getMoreText(sectionCount: Int): String {
        // Passes the count beyond the five filled slots, so 8 sections passes 3; the result is an
        // empty string for 6 or fewer.
        return if (sectionCount > 6)
            ApplicationUtility.getApplicationContext()
                .getString(R.string.homepage_card_number_more, sectionCount - 5)
        else ""
    }
}
