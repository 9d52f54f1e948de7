/*
 * Builds at most one homepage card from the most recent DTO that LansavioTodayManager holds,
 * choosing a cover image sized to the device screen and the first audio format. The cards getter
 * runs again on every read. It returns an empty list when there is no DTO or when either URL is
 * missing.
 */
package com.solvolio.commonlogos.homepage.domain.factory

import android.content.Context
import android.graphics.Point
import android.view.WindowManager

import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.homepage.domain.LansavioTodayHomepageCard
import com.solvolio.commonlogos.homepage.domain.HomepageCard
import com.solvolio.commonlogos.homepage.domain.HomepageCardKind
import com.solvolio.commonlogos.homepage.domain.factory.client.LansavioTodayManager
import com.solvolio.utility.android.ApplicationUtility

internal class LansavioTodayCardFactory : CardFactory {
    override val cardKind: HomepageCardKind = HomepageCardKind.LANSAVIO_TODAY

    override val cards: List<HomepageCard> get() {
        val todayDto = LansavioTodayManager.getRecentDto() ?: return emptyList()
        // Picks the first cover at least as wide as the screen, else the last cover. For example,
        // with cover widths 320, 720, 1080: a screen of 800 gets 1080, and a screen of 1440 also
        // gets 1080 as the fallback. The screen width is looked up again for each cover tested.
        val cover = todayDto.covers
            .firstOrNull { it.width >= getScreenWidth() }
            ?: todayDto.covers.lastOrNull()
        val imageUrlString = cover?.url
        val audioUrlString = todayDto.formats.firstOrNull()?.url

        return if (imageUrlString != null && audioUrlString != null) {
            val label = ApplicationUtility.getApplicationContext().getString(R.string.lansavio_today)
            listOf(
                LansavioTodayHomepageCard(
                    todayDto.title,
                    label,
                    todayDto.description,
                    audioUrlString,
                    imageUrlString)
            )
        } else {
            emptyList()
        }
    }

    private fun getScreenWidth(): Int {
        val wm = ApplicationUtility.getApplicationContext().getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val point = Point()
        wm.defaultDisplay.getSize(point)
        return point.x
    }
}
