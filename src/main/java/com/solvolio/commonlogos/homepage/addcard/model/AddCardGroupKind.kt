/*
 * Enumerates the add-card menu groups, pairing each group's localized title with whether any of
 * its homepage card kinds is available.
 */
package com.solvolio.commonlogos.homepage.addcard.model

import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.homepage.domain.getString
import com.solvolio.commonlogos.homepage.domain.HomepageCardKind

/**
 * Both values are computed once, when the enum class is first initialized, so later changes to
 * strings or feature availability are not picked up.
 */
enum class AddCardGroupKind(val title: String, val available: Boolean) {
    /**
     * LAYOUT is available if at least one of its four card kinds is.
     */
    LAYOUT(getString(R.string.homepage_add_card_menu_layout), isAvailableAny(
            HomepageCardKind.BIBLE,
            HomepageCardKind.BIBLE_AND_COMMENTARY,
            HomepageCardKind.BIBLE_AND_STUDY_BIBLE,
            HomepageCardKind.SAVED_LAYOUTS)),
    READING_PLAN(getString(R.string.reading_plan), isAvailableAny(HomepageCardKind.READING_PLAN)),
    DEVOTIONAL(getString(R.string.devotional), isAvailableAny(HomepageCardKind.DEVOTIONAL)),
    LECTIONARY(getString(R.string.homepage_lectionary), isAvailableAny(HomepageCardKind.LECTIONARY)),
    PRAYER_LIST(getString(R.string.homepage_prayer_list), isAvailableAny(HomepageCardKind.PRAYER_LIST))
}
