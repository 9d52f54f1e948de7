/*
 * Tells RecyclerView's DiffUtil how two card lists differ: it reports both sizes, decides whether
 * two positions hold the same card by comparing keys, and decides whether that card changed by
 * comparing the cards' string forms. Since getChangePayload just uses DiffUtil's default, a
 * changed card is rebound in full rather than partially.
 */
package com.solvolio.commonlogos.homepage.view

import androidx.recyclerview.widget.DiffUtil
import com.solvolio.commonlogos.homepage.domain.HomepageCard

class HomepageCardDiffCallback(
    private val mOldCardList: List<HomepageCard>,
    private val mNewCardList: List<HomepageCard>
) : DiffUtil.Callback() {

    override fun getOldListSize(): Int {
        return mOldCardList.size
    }

    override fun getNewListSize(): Int {
        return mNewCardList.size
    }

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        // Equal keys mark the same card, so a key found at a different position in the new list
        // counts as a move, not a removal plus an insertion.
        return mOldCardList[oldItemPosition].key == mNewCardList[newItemPosition].key
    }

    // Cards are compared by their toString() representation, so every card type needs a
    // toString() that reflects its contents.
    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val oldCard = mOldCardList[oldItemPosition]
        val newCard = mNewCardList[newItemPosition]
        return oldCard.toString() == newCard.toString()
    }

    override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? {
        return super.getChangePayload(oldItemPosition, newItemPosition)
    }

}
