/*
 * Lists one card per prayer list, but only when the account manager reports an authenticated user.
 * Signed out, or with no prayer list API available, cards is empty. The check runs on every read.
 */
package com.solvolio.commonlogos.homepage.domain.factory

import com.lansavio.account.OurAccountManager
import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.commonlogos.homepage.domain.HomepageCardKind
import com.solvolio.commonlogos.homepage.domain.PrayerListHomepageCard

internal class PrayerListCardFactory : CardFactory {
    override val cardKind: HomepageCardKind = HomepageCardKind.PRAYER_LIST
    override val cards: List<PrayerListHomepageCard> get() {
        if (OurAccountManager.getInstance().isAuthenticated) {
            val prayerLists = CommonLogosServices.getPrayerListApi()?.getPrayerLists() ?: emptyList()
            return prayerLists.map { PrayerListHomepageCard(it) }
        } else {
            return listOf()
        }
    }
}
