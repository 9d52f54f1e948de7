package com.solvolio.commonlogos.homepage.domain.state

import com.solvolio.commonlogos.homepage.domain.HomepageCardKey

/**
 * The state of the homepage, including the state of the cards and sections
 */
public data class HomepageState(
    public val sectionStateMap: Map<String, SectionState>,
    public val cardStateMap: Map<HomepageCardKey, CardState>,
    public val deletedCardKeys: Set<HomepageCardKey>,
    public val addedCardKeys: Set<HomepageCardKey>
)
