/*
 * Checks card kinds and sections against the product configuration, read once at construction.
 */
package com.solvolio.commonlogos.homepage.domain

import com.solvolio.commonlogos.CommonLogosServices

/** Class representing whether a section/card kind should be shown in this app */
class HomepageAppFeatures {
    private val availableCardKindsInApp = CommonLogosServices.getProductConfiguration().homeV2Features
    /**
     * Sections of the configured kinds, deduplicated and kept only if canShow() passes;
     * isCardAvailable skips this filter.
     */
    private val availableSectionsInApp =
            availableCardKindsInApp.map { it.sectionKind }.toSet().filter { it.canShow() }

    fun isSectionAvailable(homepageSectionKind: HomepageSectionKind) = availableSectionsInApp.contains(homepageSectionKind)

    fun isCardAvailable(cardKind: HomepageCardKind) = availableCardKindsInApp.contains(cardKind)
}
