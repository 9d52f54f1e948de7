package com.solvolio.commonlogos.homepage.domain.factory

import com.solvolio.commonlogos.homepage.domain.HomepageCard

/** Indicates a card factory can provide some but not all of the cards it is capable of generating. */
interface OptInCardFactory : CardFactory {
    /** Gets all the cards this factory could produce. */
    fun getAllPotentialCards(): List<HomepageCard>
}
