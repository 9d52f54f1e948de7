package com.solvolio.commonlogos.homepage.domain.factory

import com.solvolio.commonlogos.LogosServices
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.homepage.domain.BibleAndStudyBibleHomepageCard
import com.solvolio.commonlogos.homepage.domain.HomepageCard
import com.solvolio.commonlogos.homepage.domain.HomepageCardKind
import com.solvolio.commonlogos.homepage.domain.getString
import com.solvolio.utility.android.ApplicationUtility

/**
 * Factory to create [BibleAndStudyBibleHomepageCard] objects.
 */
class BibleAndStudyBibleCardFactory : CardFactory {
    override val cardKind: HomepageCardKind = HomepageCardKind.BIBLE_AND_STUDY_BIBLE

    override val cards: List<HomepageCard>
        get() {
            val context = ApplicationUtility.getApplicationContext()
            val resourceId = LogosServices.getKeyLinkManager(context).preferredBibleResourceId
            val quickstartLayout = BibleAndStudyBibleHomepageCard(
                getString(R.string.homepage_bible_and_study_bible),
                getString(R.string.homepage_quickstart_layout),
                "",
                resourceId
            )
            // When hasValidResource fails, an empty list is returned instead of the card, so this
            // kind can drop out of the dashboard.
            return if (quickstartLayout.hasValidResource()) listOf(quickstartLayout) else emptyList()
        }
}
