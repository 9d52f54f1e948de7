package com.solvolio.commonlogos.homepage.domain.state

import com.solvolio.commonlogos.homepage.domain.HomepageCardKey

/**
 * HomepageState class to be serialized and stored
 */
public data class SavableHomepageState(
    val sectionStateList: List<SectionState>,
    val cardStateList: List<CardState>,
    val deletedCardKeys: Set<HomepageCardKey>,
    val addedCardKeys: Set<HomepageCardKey>,
)
