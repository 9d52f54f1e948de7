/*
 * A video card in the Explore section; tapping it opens the video URL in the media viewer along
 * with the card's text, and the card is marked unavailable offline.
 */
package com.solvolio.commonlogos.homepage.domain

import android.app.Activity
import android.content.Context
import com.solvolio.commonlogos.LogosServices
import com.solvolio.utility.android.ApplicationUtility

data class LansavioTodayHomepageCard(
	override val title: String,
	override val subtitle: String,
	override val description: String,
	val videoUrl: String,
	val thumbnailUrl: String
) : HomepageCard {
	companion object {}

	override val kind: HomepageCardKind = HomepageCardKind.LANSAVIO_TODAY
	/**
	 * The id is a fixed constant, so every instance shares one key.
	 */
	override val key = HomepageCardKey(kind, "")

	override fun action(context: Context) {
		LogosServices.getViewMediaManager(ApplicationUtility.getApplicationContext())!!.startViewMediaActivity(context as Activity, videoUrl, title, subtitle, description, null)
	}

	override val isAvailableOffline: Boolean = false
}
