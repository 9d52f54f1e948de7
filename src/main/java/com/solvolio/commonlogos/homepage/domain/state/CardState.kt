package com.solvolio.commonlogos.homepage.domain.state

import com.solvolio.commonlogos.homepage.domain.HomepageCardKey

/**
 * The state of an individual card
 */
public data class CardState(
    public val key: HomepageCardKey,
    public var order: Int
)
