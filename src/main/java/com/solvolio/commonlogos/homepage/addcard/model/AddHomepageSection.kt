/*
 * Row that shows a homepage section and flips its active flag when chosen.
 */
package com.solvolio.commonlogos.homepage.addcard.model

import com.solvolio.commonlogos.homepage.domain.HomepageSection

class AddHomepageSection(val section: HomepageSection) : IAddSectionRow {
    override fun getTitle(): String? {
        return section.title()
    }

    /**
     * Each call flips the flag, so a second call restores the previous state, and isActive
     * reflects the change at once.
     */
    override fun action() {
        section.active = !section.active
    }

    override fun isActive(): Boolean {
        return section.active
    }

}
