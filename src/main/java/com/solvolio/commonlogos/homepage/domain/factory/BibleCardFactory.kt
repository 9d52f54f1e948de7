package com.solvolio.commonlogos.homepage.domain.factory

import com.solvolio.commonlogos.LogosServices
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.homepage.domain.BibleHomepageCard
import com.solvolio.commonlogos.homepage.domain.HomepageCard
import com.solvolio.commonlogos.homepage.domain.HomepageCardKind
import com.solvolio.commonlogos.homepage.domain.getString
import com.solvolio.utility.android.ApplicationUtility

/**
 * Factory to create [BibleHomepageCard] objects.
 */
class BibleCardFactory : CardFactory {
    override val cardKind = HomepageCardKind.BIBLE

    override val cards: List<HomepageCard>
        get() {
            val context = ApplicationUtility.getApplicationContext()
            val resourceId = LogosServices.getKeyLinkManager(context).preferredBibleResourceId
            val quickstartLayout = BibleHomepageCard(
                getString(R.string.bible),
                getString(R.string.homepage_quickstart_layout),
                "",
                resourceId
            )
            // Unlike the commentary and study Bible factories, this makes no hasValidResource
            // check, so exactly one card is always returned.
            return listOf(quickstartLayout)
        }
}
