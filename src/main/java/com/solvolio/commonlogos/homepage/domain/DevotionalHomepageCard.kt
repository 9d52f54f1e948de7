/*
 * A dashboard card wrapping a calendar devotional item; tapping an unfinished item closes the
 * current screen and shows the item in the reader view.
 */
package com.solvolio.commonlogos.homepage.domain

import android.content.Context
import com.solvolio.commonlogos.ApplicationActivity
import com.solvolio.commonlogos.devotions.CalendarDevotionalDevotionItem
import com.solvolio.navigation.ScreenNavigator

/**
 * Homepage card for a calendar devotional item.
 * @param devotionalDevotionItem is the devotional day
 *
 */
data class DevotionalHomepageCard(
	var devotionalDevotionItem: CalendarDevotionalDevotionItem
) : HomepageCard {
	companion object

	/**
	 * These values are fixed at construction, so reassigning devotionalDevotionItem leaves the id,
	 * title, resourceId and key unchanged, while action reads the new item.
	 */
	val devotionItemId: String = devotionalDevotionItem.itemId

	override val title = devotionalDevotionItem.sourceItem.title
	override val subtitle: String = ""
	override val description: String = ""

	val resourceId: String = devotionalDevotionItem.sourceItem.resourceId

	override val kind: HomepageCardKind = HomepageCardKind.DEVOTIONAL
	override val key = HomepageCardKey(kind, devotionItemId)

	override fun action(context: Context) {
		// Completed items do nothing; context must be an ApplicationActivity or the cast throws.
		if (!devotionalDevotionItem.isCompleted) {
			ScreenNavigator.get(context)?.goBack()
			devotionalDevotionItem.displayInReaderView(context as ApplicationActivity)
		}
	}
}
