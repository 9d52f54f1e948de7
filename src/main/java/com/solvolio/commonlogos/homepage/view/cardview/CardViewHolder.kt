package com.solvolio.commonlogos.homepage.view.cardview

import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.homepage.domain.HomepageAction
import com.solvolio.commonlogos.homepage.domain.HomepageCard
import com.solvolio.commonlogos.homepage.domain.getString
import com.solvolio.commonlogos.homepage.view.PopupMenu
import com.solvolio.commonlogos.homepage.view.drag.ItemTouchHelperViewHolder

import kotlinx.coroutines.Job

/*
* Base view holder for homepage cards, with drag support and a card menu.
*  */
abstract class CardViewHolder(val view: View) : RecyclerView.ViewHolder(view), ItemTouchHelperViewHolder {
    /**
     * This must be assigned before the remove action is clicked; it is read when the click
     * happens, not when the card is bound.
     */
    lateinit var onRemoveListener: (HomepageCard)->Unit
    private var canRemove = false

    var viewHolderJob: Job? = null
    private var cardPopupMenu: PopupMenu? = null
    /**
     * Binds the parts common to all the cards.
     * - Binds the kebab menu click events.
     */
    open fun bind(card: HomepageCard) {
        canRemove = card.canRemoveCard
        // Cards whose layout has no kebab menu get no popup and no actions.
        view.findViewById<ImageView>(R.id.kebab_menu)?.let {
            val actions = getActions(card)
            cardPopupMenu = PopupMenu(actions, view.context)
            // The menu is stored so it stays referenced for as long as the holder is bound to this
            // card.
            cardPopupMenu!!.showOnClicked(it)
        }
    }


    /* For Dragging and swiping*/
    override fun onItemSelected() {
        // Lifting the dragged card multiplies its elevation by 5, and onItemClear divides by 5 to
        // undo it. The two calls must stay paired, and a zero elevation gives no visible lift.
        view.z *= 5
    }

    override fun onItemClear() {
        view.z /= 5
    }
    override fun canRemove(): Boolean {
        return canRemove
    }

    private fun getActions(card: HomepageCard): List<HomepageAction>{
        // Card-specific actions come first, and the common remove action is appended last.
        return card.getActions(view.context) + getCommonCardActions(card)
    }

    /**
     * Show menu buttons applicable to all the cards
     *
     * @return [List] of [HomepageAction]
     */
    private fun getCommonCardActions(card: HomepageCard): List<HomepageAction>{
        return if (card.canRemoveCard) listOf(
            HomepageAction(R.string.homepage_remove_card.getString()) {
                /*Handle the click for removing the card.*/
                onRemoveListener.invoke(card)
            })
        else emptyList()
    }

}
