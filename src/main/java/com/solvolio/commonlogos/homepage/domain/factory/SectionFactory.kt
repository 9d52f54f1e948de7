/*
 * Creates the featured, dashboard and explore sections in that order, each starting with no cards,
 * hidden and active. Only the dashboard allows cards to be added. Sections whose kind
 * HomepageAppFeatures reports as unavailable are filtered out, and the rest keep their order.
 */
package com.solvolio.commonlogos.homepage.domain.factory

import com.solvolio.commonlogos.homepage.domain.HomepageAppFeatures
import com.solvolio.commonlogos.homepage.domain.HomepageSection
import com.solvolio.commonlogos.homepage.domain.HomepageSectionKind

internal class SectionFactory {

    private val homepageAppFeatures = HomepageAppFeatures()

    fun createSections(): List<HomepageSection> {
        return listOf(
            HomepageSection(HomepageSectionKind.FEATURED, emptyList(),
                visible = false, active = true, canAddCards = false),
            HomepageSection(HomepageSectionKind.DASHBOARD, emptyList(),
                visible = false, active = true, canAddCards = true),
            HomepageSection(HomepageSectionKind.EXPLORE, emptyList(),
                visible = false, active = true, canAddCards = false))
                .filter { homepageAppFeatures.isSectionAvailable(it.kind) }
    }
}
