/*
 * Supplies the devotional variant of the add-card dialog: a title from string resources, plus top
 * and bottom list descriptions. Both list descriptions are read from one group object created with
 * the fragment.
 */
package com.solvolio.commonlogos.homepage.addcard.view

import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.homepage.addcard.model.AddCardListInfo
import com.solvolio.commonlogos.homepage.addcard.model.DevotionalAddCardGroup

class DevotionalDialogFragment : DialogFragmentBase() {

    private val listData: DevotionalAddCardGroup = DevotionalAddCardGroup()

    override val dialogTitle: String
        get() = getString(R.string.homepage_add_card_devotional_title)

    override val topAddCardListInfo: AddCardListInfo
        get() = listData.getTopListInfo()

    override val bottomAddCardListInfo: AddCardListInfo
        get() = listData.getBottomListInfo()

    companion object {
        fun newInstance(): DialogFragmentBase = DevotionalDialogFragment()
    }
}
