/*
 * Builds homepage card rows that pair a Bible's title and cover with a second resource, either a
 * commentary or a study Bible. createViewHolder inflates the layout and wraps it in a ViewHolder.
 * On each bind, the holder cancels the previous card's pending lookups and clears the
 * second-resource views. It then fills the title and subtitle and shows the Bible details at once.
 * The second resource is resolved in a coroutine, and its name and cover are set on
 * Dispatchers.Main; those jobs are kept per holder so a rebind can cancel them.
 */
package com.solvolio.commonlogos.homepage.view.cardview

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.solvolio.architecture.CoroutineScopeBase
import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.commonlogos.databinding.HomepageCardBibleAndAdditionalResourceMobileBinding
import com.solvolio.commonlogos.homepage.domain.BibleAndCommentaryHomepageCard
import com.solvolio.commonlogos.homepage.domain.BibleAndStudyBibleHomepageCard
import com.solvolio.commonlogos.homepage.domain.BibleHomepageCard
import com.solvolio.commonlogos.homepage.domain.HomepageCard
import com.solvolio.digitallibrary.ResourceField
import com.solvolio.digitallibrary.ResourceFieldSet

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Coroutines launched by every view holder run in this view type's scope; a holder cancels its own
 * on each new bind.
 */
class BibleAndAdditionalResourceMobileViewType : CoroutineScopeBase(), ViewType {
    /**
     * The parent supplies layout params, but false keeps the view unattached here so the caller
     * can attach it.
     */
    override fun createViewHolder(parent: ViewGroup): CardViewHolder {
        val binding =
                HomepageCardBibleAndAdditionalResourceMobileBinding.inflate(
                        LayoutInflater.from(parent.context),
                        parent,
                        false
                )
        return ViewHolder(binding)
    }

    /**
     * Declared inner so that launch resolves to the enclosing view type's coroutine scope.
     */
    inner class ViewHolder(
            binding: HomepageCardBibleAndAdditionalResourceMobileBinding
    ) : CardViewHolder(binding.root) {
        val titleView = binding.title
        val subtitleView = binding.subtitle
        private val coverImageBible = binding.coverImageBible
        private val coverImageAdditionalResource = binding.coverImageAdditionalResource
        private val bibleName = binding.nameBible
        private val resourceName = binding.nameResource
        /**
         * Holds only the current bind's lookups; a later bind cancels and clears them.
         */
        private val resourceJobs = mutableListOf<Job>()

        override fun bind(card: HomepageCard) {
            super.bind(card)
            // Cancelling first stops a slow lookup for the previous card from writing its title
            // into this recycled row.
            resourceJobs.forEach { it.cancel() }
            resourceJobs.clear()
            // Reset so a card whose second resource never resolves shows nothing left over from
            // the previous card.
            resourceName.text = null
            coverImageAdditionalResource.visibility = View.GONE

            titleView.text = card.title
            subtitleView.text = card.subtitle

            // These are separate ifs, not else-ifs, so a card matching several types runs every
            // matching branch.
            if (card is BibleAndCommentaryHomepageCard) {
                showBibleInfo(card.bibleResourceId)
                // resolve the preferred resource off the UI thread, then update the views on main
                resourceJobs += launch(defaultErrorHandler) {
                    // A null result leaves the resource name empty and the cover hidden.
                    card.calculatePreferredCommentaryResource()?.let { info ->
                        launch(Dispatchers.Main) {
                            // This inner launch is a child of the stored job, so cancelling that
                            // job also drops this pending UI update.
                            resourceName.text = info.title
                            coverImageAdditionalResource.visibility = View.VISIBLE
                            loadResourceImage(info.resourceId, coverImageAdditionalResource)
                        }
                    }
                }
            }
            if (card is BibleAndStudyBibleHomepageCard) {
                showBibleInfo(card.bibleResourceId)
                // Same pattern as the commentary branch, with the study Bible lookup; the job is
                // stored so a rebind can cancel it.
                resourceJobs += launch(defaultErrorHandler) {
                    card.calculatePreferredStudyBibleResource()?.let { info ->
                        launch(Dispatchers.Main) {
                            resourceName.text = info.title
                            coverImageAdditionalResource.visibility = View.VISIBLE
                            loadResourceImage(info.resourceId, coverImageAdditionalResource)
                        }
                    }
                }
            }
            if (card is BibleHomepageCard) {
                showBibleInfo(card.bibleResourceId)
                // A Bible-only card has no second resource, so its cover is hidden; it is made
                // visible again only when a second resource is resolved.
                coverImageAdditionalResource.visibility = View.GONE
            }
        }

        /**
         * Requests only the TITLE field. A missing record or title leaves the Bible name blank,
         * but the cover still loads.
         */
        private fun showBibleInfo(bibleResourceId: String) {
            val title =
                    CommonLogosServices.getLibraryCatalog()
                            .getResourceInfo(bibleResourceId, ResourceFieldSet(ResourceField.TITLE))
                            ?.title
            bibleName.text = title
            loadResourceImage(bibleResourceId, coverImageBible)
        }
    }
}
