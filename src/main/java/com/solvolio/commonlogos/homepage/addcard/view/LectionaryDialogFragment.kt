/*
 * Gives the shared dialog base the lectionary title and card lists from a single
 * LectionaryAddCardGroup, which is created with the fragment.
 */
package com.solvolio.commonlogos.homepage.addcard.view

import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.homepage.addcard.model.AddCardListInfo
import com.solvolio.commonlogos.homepage.addcard.model.LectionaryAddCardGroup

class LectionaryDialogFragment : DialogFragmentBase() {
  private val listData = LectionaryAddCardGroup()

  companion object {
    fun newInstance(): DialogFragmentBase {
      return LectionaryDialogFragment()
    }
  }

  override val dialogTitle: String
    get() = getString(R.string.homepage_add_card_lectionary_title)

  override val topAddCardListInfo: AddCardListInfo
    get() = listData.getTopListInfo()

  /**
   * The type is Nothing?, so this property can only be null and the dialog gets no bottom list.
   */
  override val bottomAddCardListInfo: Nothing?
    get() =  listData.getBottomListInfo()
}
