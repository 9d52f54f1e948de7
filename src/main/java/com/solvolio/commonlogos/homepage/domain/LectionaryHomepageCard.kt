/*
 * Wraps a lectionary card model as a homepage card. The card reports offline availability from the
 * library catalog. When tapped, it leaves the current screen and routes to the reading named by
 * the model's command URL.
 */
package com.solvolio.commonlogos.homepage.domain

import android.content.Context
import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.resourcedisplay.ReadingFeatureArguments
import com.solvolio.digitallibrary.ILibraryCatalog
import com.solvolio.digitallibrary.LogosResUri
import com.solvolio.navigation.ScreenNavigator
import lansavio.digitallibrarynative.homepage.LectionaryCardModel

data class LectionaryHomepageCard(
    val lectionaryCardModel: LectionaryCardModel,
    val libraryCatalog: ILibraryCatalog,
) : HomepageCard {

    override val title: String = lectionaryCardModel.LectionaryName
    override val subtitle = ""
    override val description: String = getString(R.string.homepage_lectionary_description)
    override val kind: HomepageCardKind = HomepageCardKind.LECTIONARY
    override val key = HomepageCardKey(kind, lectionaryCardModel.ResourceId)

    /**
     * This is a getter, so each read asks the catalog again instead of keeping the first answer.
     */
    override val isAvailableOffline get() = libraryCatalog.isResourceLocal(lectionaryCardModel.ResourceId)

    override fun action(context: Context) {
        // If no navigator is found for the context, going back is skipped, but routing below still
        // happens.
        ScreenNavigator.get(context)?.goBack()
        CommonLogosServices.getWorkspaceManager().route(ReadingFeatureArguments(LogosResUri(lectionaryCardModel.AppCommandUrlString).uri))
    }

    companion object
}
