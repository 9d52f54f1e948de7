/*
 * Maps each saved workspace layout to a card with the layout title, one shared localized label, an
 * empty third string and the layout id. Cards follow the order savedLayouts returns, and the
 * lookup repeats on every read.
 */
package com.solvolio.commonlogos.homepage.domain.factory

import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.homepage.domain.HomepageCard
import com.solvolio.commonlogos.homepage.domain.HomepageCardKind
import com.solvolio.commonlogos.homepage.domain.SavedLayoutHomepageCard
import com.solvolio.commonlogos.homepage.domain.getString
import com.solvolio.workspace.model.WorkspaceLayoutsManager

internal class SavedLayoutsCardFactory : CardFactory {
    override val cardKind: HomepageCardKind = HomepageCardKind.SAVED_LAYOUTS

    override val cards: List<HomepageCard> get() {
        return WorkspaceLayoutsManager.savedLayouts().map {
            SavedLayoutHomepageCard(it.title, getString(R.string.homepage_quickstart_layout), "", it.id)
        }
    }
}
