/*
 * Decides group availability through one shared HomepageAppFeatures instance.
 */
@file:JvmName("AddCardGroupKindKt")

package com.solvolio.commonlogos.homepage.addcard.model

import com.solvolio.commonlogos.homepage.domain.HomepageAppFeatures
import com.solvolio.commonlogos.homepage.domain.HomepageCardKind

private val appFeatures = HomepageAppFeatures()

/**
 * True when any given kind is available; stops at the first match and returns false when called
 * with no kinds.
 */
internal fun isAvailableAny(vararg cardKind: HomepageCardKind): Boolean {
    return cardKind.any { appFeatures.isCardAvailable(it) }
}
