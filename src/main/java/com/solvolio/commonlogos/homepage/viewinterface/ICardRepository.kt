package com.solvolio.commonlogos.homepage.viewinterface

import com.solvolio.commonlogos.homepage.domain.HomepageCard
import com.solvolio.commonlogos.homepage.domain.HomepageSection

/**
 * Persists user edits to homepage cards; moves carry both positions so the stored order can follow
 * the drag.
 */
interface ICardRepository {

    /**
     * Card was moved for a user to rearrange options
     */
    fun cardMoved(card: HomepageCard, section: HomepageSection, fromPosition: Int, toPosition: Int)

    /**
     * Card was removed from homepage
     */
    fun cardRemoved(card: HomepageCard, section: HomepageSection)

    /**
     * HomepageSections retrieval of homepage cards by section
     */
    suspend fun homepageSections(): List<HomepageSection>
}
