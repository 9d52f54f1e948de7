/*
 * Builds the single Bible-and-commentary dashboard card from the preferred Bible resource id,
 * which is read from the key link manager each time cards is accessed. The card is returned only
 * when its hasValidResource check passes, so callers may get an empty list.
 */
package com.solvolio.commonlogos.homepage.domain.factory

import com.solvolio.commonlogos.LogosServices
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.homepage.domain.BibleAndCommentaryHomepageCard
import com.solvolio.commonlogos.homepage.domain.HomepageCard
import com.solvolio.commonlogos.homepage.domain.HomepageCardKind
import com.solvolio.commonlogos.homepage.domain.getString
import com.solvolio.utility.android.ApplicationUtility

/**
 * Factory to create [BibleAndCommentaryHomepageCard] objects.
 */
class BibleAndCommentaryCardFactory : CardFactory {
    override val cardKind = HomepageCardKind.BIBLE_AND_COMMENTARY

    override val cards: List<HomepageCard>
        get() {
            val context = ApplicationUtility.getApplicationContext()
            // The value is read on every get, so a change of preferred Bible appears the next time
            // cards is fetched.
            val resourceId = LogosServices.getKeyLinkManager(context).preferredBibleResourceId
            val quickstartLayout = BibleAndCommentaryHomepageCard(
                getString(R.string.homepage_bible_and_commentary),
                getString(R.string.homepage_quickstart_layout),
                "",
                resourceId
            )
            return if (quickstartLayout.hasValidResource()) listOf(quickstartLayout) else emptyList()
        }
}
