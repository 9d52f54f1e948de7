/*
 * Card kinds, each tied to the homepage section it belongs in and flagged as opt-in or opt-out.
 */
package com.solvolio.commonlogos.homepage.domain

/**
 * HomepageCardKey sorts by this enum's declaration order, so reordering the entries reorders cards
 * of different kinds.
 */
enum class HomepageCardKind(val sectionKind: HomepageSectionKind, val optIn: Boolean = false) {
	BIBLE(HomepageSectionKind.DASHBOARD),
	BIBLE_AND_COMMENTARY(HomepageSectionKind.DASHBOARD),
	BIBLE_AND_STUDY_BIBLE(HomepageSectionKind.DASHBOARD),
	SAVED_LAYOUTS(HomepageSectionKind.DASHBOARD, optIn = true),
	READING_PLAN(HomepageSectionKind.DASHBOARD),
	PRAYER_LIST(HomepageSectionKind.DASHBOARD),
	LECTIONARY(HomepageSectionKind.DASHBOARD, optIn = true),
	DEVOTIONAL(HomepageSectionKind.DASHBOARD, optIn = true),
	LANSAVIO_TODAY(HomepageSectionKind.EXPLORE),
	VERSE_OF_THE_DAY(HomepageSectionKind.EXPLORE),
	CHRISTIAN_HISTORY(HomepageSectionKind.EXPLORE);

	val optOut = !optIn
}
