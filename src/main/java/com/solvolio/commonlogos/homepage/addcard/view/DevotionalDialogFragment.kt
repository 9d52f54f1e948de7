package com.solvolio.commonlogos.homepage.addcard.view

import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.homepage.addcard.model.AddCardListInfo
import com.solvolio.commonlogos.homepage.addcard.model.DevotionalAddCardGroup

/**
 * Devotional add-card dialog; the title and both lists come from one DevotionalAddCardGroup.
 */
class DevotionalDialogFragment : DialogFragmentBase() {

    /**
     * Created once per fragment so the top and bottom lists come from the same group.
     */
    private val listData: DevotionalAddCardGroup = DevotionalAddCardGroup()

    override fun getDialogTitle(): String {
        return getString(R.string.homepage_add_card_devotional_title)
    }

    override fun getTopAddCardListInfo(): AddCardListInfo {
        return listData.topListInfo
    }

    override fun getBottomAddCardListInfo(): AddCardListInfo {
        return listData.bottomListInfo
    }

    companion object {
        fun newInstance(): DialogFragmentBase = DevotionalDialogFragment()
    }
}
