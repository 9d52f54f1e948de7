package com.solvolio.commonlogos.homepage.view.cardview

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.solvolio.architecture.CoroutineScopeBase
import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.commonlogos.databinding.HomepageCardBibleAndAdditionalResourceTabletBinding
import com.solvolio.commonlogos.homepage.domain.BibleAndCommentaryHomepageCard
import com.solvolio.commonlogos.homepage.domain.BibleAndStudyBibleHomepageCard
import com.solvolio.commonlogos.homepage.domain.BibleHomepageCard
import com.solvolio.commonlogos.homepage.domain.HomepageCard
import com.solvolio.digitallibrary.ResourceField
import com.solvolio.digitallibrary.ResourceFieldSet
import com.solvolio.digitallibrary.ResourceInfo

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

// Tablet card showing a Bible next to a commentary or study Bible
class BibleAndAdditionalResourceTabletViewType : ViewType, CoroutineScopeBase() {
    override fun createViewHolder(parent: ViewGroup): CardViewHolder {
        val binding = HomepageCardBibleAndAdditionalResourceTabletBinding
            .inflate(LayoutInflater.from(parent.context), parent, false)
        return ViewHolder(binding)
    }

    inner class ViewHolder(binding: HomepageCardBibleAndAdditionalResourceTabletBinding) :
        CardViewHolder(binding.root) {

        val titleView = binding.title
        val subtitleView  = binding.subtitle
        private val coverImageBible = binding.coverImageBible
        internal val coverImageAdditionalResource = binding.coverImageAdditionalResource
        private val bibleName = binding.nameBible
        internal val resourceName = binding.nameResource
        private var resourceLookupJob: Job? = null

        override fun bind(card: HomepageCard) {
            super.bind(card)

            titleView.text = card.title
            subtitleView.text = card.subtitle
            resourceLookupJob?.cancel()
            resourceName.text = null
            coverImageAdditionalResource.setResourceAsync(null)
            coverImageAdditionalResource.visibility = View.VISIBLE

            // bind the commentary
            if (card is BibleAndCommentaryHomepageCard) {
                // The Bible cover and title load right away, while the commentary is looked up on
                // a coroutine and applied later.
                showBibleInfo(card.bibleResourceId)
                resourceLookupJob = launch(defaultErrorHandler) {
                    // When no preferred commentary is found, the name stays empty and the cover
                    // shows the no-cover image set above.
                    card.calculatePreferredCommentaryResource()?.let {
                    // View fields are only touched on the main dispatcher, since the lookup may
                    // finish on another thread.
                    launch(Dispatchers.Main){ // set the preferred commentary name and cover.
                        resourceName.text = it.title
                        loadResourceImage(it.resourceId, coverImageAdditionalResource) } }
                }
            }

            // bind the Study Bible resource info.
            if (card is BibleAndStudyBibleHomepageCard) {
                showBibleInfo(card.bibleResourceId)
                resourceLookupJob = launch(defaultErrorHandler) {
                    // A null result leaves the study Bible name empty and the no-cover image.
                    card.calculatePreferredStudyBibleResource()?.let {

                    launch(Dispatchers.Main){ // set the preferred study Bible name and cover.
                        resourceName.text = it.title
                        loadResourceImage(it.resourceId, coverImageAdditionalResource) } }
                }
            }

            // Bible only: show the Bible info.
            if (card is BibleHomepageCard) {
                showBibleInfo(card.bibleResourceId)
                // No commentary or study bible to show.
                coverImageAdditionalResource.visibility = View.GONE

            }
        }

        private fun showBibleInfo(bibleResourceId: String) {
            // Only the title field is asked for, and a missing resource leaves the Bible name
            // blank instead of failing.
            val bibleResourceInfo: ResourceInfo? = CommonLogosServices.getLibraryCatalog().getResourceInfo(bibleResourceId,
                ResourceFieldSet(ResourceField.TITLE))
            bibleName.text = bibleResourceInfo?.title
            loadResourceImage(bibleResourceId, coverImageBible)
        }

    }
}
