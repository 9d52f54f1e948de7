/*
 * Supplies table-of-contents omnibox entries by matching headwords in the current resource.
 * prepare must run before getItems: it stores the resource and opens a milestone index, but only
 * for local resources. getItems then looks up to three headwords starting with the typed text, and
 * each resulting item tells the presenter to navigate to that headword's offset.
 */
package com.solvolio.commonlogos.reading.actionbar.omniboxitemfactory

import android.content.Context
import android.util.Log
import com.solvolio.architecture.CoroutineScopeContinuedBase
import com.solvolio.commonlogos.LogosServices
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.app.getString
import com.solvolio.commonlogos.app.prependIfNotEmpty
import com.solvolio.commonlogos.reading.actionbar.IOmniboxView
import com.solvolio.commonlogos.reading.actionbar.OmniboxActionListItem
import com.solvolio.commonlogos.reading.actionbar.OmniboxHeaderListItem
import com.solvolio.commonlogos.reading.actionbar.OmniboxListItem
import com.solvolio.commonlogos.reading.actionbar.OmniboxPresenter
import com.solvolio.digitallibrary.IResourceInfo
import com.solvolio.digitallibrary.IResourceInfoUtility
import com.solvolio.digitallibrary.ResourceMilestoneIndex
import kotlin.coroutines.CoroutineContext

class HeadwordTableOfContentsFactory(
    val view: IOmniboxView,
    val presenter: OmniboxPresenter,
    val context: Context,
    coroutineContext: CoroutineContext
)  : CoroutineScopeContinuedBase(coroutineContext), IResourceOmniboxItemFactory {

    /**
     * Null for non-local resources, so getItems then finds no headword matches.
     */
    private var localMilestoneIndex: ResourceMilestoneIndex? = null
    /**
     * Must be set by prepare before any item action runs navigateToOffset.
     */
    private lateinit var resourceInfo: IResourceInfo

    override fun prepare(resourceInfo: IResourceInfo) {
        Log.d(TAG, "Headword prepare")
        this.resourceInfo = resourceInfo
        if (IResourceInfoUtility.isLocal(resourceInfo)) {
            this.localMilestoneIndex = getLocalMilestoneIndex(resourceInfo.resourceId)
        } else {
            this.localMilestoneIndex = null
        }
    }

    override suspend fun getItems(inputText: String): List<OmniboxListItem> {
        Log.d(TAG, "Headword getitems start " + ( if (localMilestoneIndex == null) " NO index" else "Local index found"))
        // Appending "%" turns the input into a prefix pattern, so "Gen" becomes "Gen%". The 3 caps
        // the number of matches.
        var headwordItems: List<OmniboxListItem> = localMilestoneIndex?.let { localMilestoneIndex ->
            localMilestoneIndex.getHeadwordOffsetsMatching(inputText + "%", null, 3).map { headwordOffset ->
                OmniboxActionListItem(headwordOffset.headword) {
                    // resourceInfo is read when the item is clicked, so a prepare call in between
                    // changes the target resource.
                    navigateToOffset(headwordOffset.indexedOffset)
                }
            }
        }?: listOf()

        headwordItems =  headwordItems.prependIfNotEmpty(OmniboxHeaderListItem(getString(R.string.omnibox_table_of_contents)))
        Log.d(TAG, "Headword getitems end")
        return headwordItems
    }

    /**
     * Nothing is held beyond the index, which the next prepare replaces.
     */
    override fun clear() {
    }

    private fun navigateToOffset(indexedOffset: Int) {
        presenter.navigateTo(resourceInfo.resourceId, null, indexedOffset)
    }

    private fun getLocalMilestoneIndex(resourceId: String): ResourceMilestoneIndex? {
        return LogosServices.getOpenResourceHelper().openResource(resourceId, true)?.localMilestoneIndex
    }

    companion object {
        private const val TAG = "HeadwordTOCFactory"
    }
}
