/*
 * Wraps a prayer list record as a homepage card keyed by its document id. Tapping the card leaves
 * the current screen and opens the prayer list screen for that document.
 */
package com.solvolio.commonlogos.homepage.domain

import android.content.Context
import com.lansavio.homepageprayerlistapi.PrayerListDto
import com.solvolio.commonlogos.prayers.view.PrayersScreenType
import com.solvolio.navigation.PrayersAppCommand
import com.solvolio.navigation.ScreenNavigator

data class PrayerListHomepageCard(
    var prayerListDto: PrayerListDto,
) : HomepageCard {

    /**
     * These values are copied once at construction, so reassigning prayerListDto later does not
     * change the id, title or key.
     */
    val documentId: String = prayerListDto.documentId
    override val title: String = prayerListDto.title
    override val subtitle = ""
    override val description = ""
    override val kind: HomepageCardKind = HomepageCardKind.PRAYER_LIST
    override val key = HomepageCardKey(kind, documentId)

    override fun action(context: Context) {
        ScreenNavigator.get(context)?.goBack()
        PrayersAppCommand(PrayersScreenType.PRAYER_LIST.name, documentId, null, null).execute()
    }

    companion object
}
