/*
 * Shows the layouts add-card dialog by giving the shared dialog base a localized title and top and
 * bottom card lists from a LayoutsAddCardGroup.
 */
package com.solvolio.commonlogos.homepage.addcard.view

import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.homepage.addcard.model.AddCardListInfo
import com.solvolio.commonlogos.homepage.addcard.model.LayoutsAddCardGroup

class LayoutsDialogFragment: DialogFragmentBase() {
  companion object {
    fun newInstance(): DialogFragmentBase {
      return LayoutsDialogFragment()
    }
  }

  override val dialogTitle: String
    get() = getString(R.string.homepage_add_card_layouts_title)

  /**
   * Each read of this property, and of the bottom list below, builds a new LayoutsAddCardGroup
   * instead of reusing one.
   */
  override val topAddCardListInfo: AddCardListInfo
    get() = LayoutsAddCardGroup().getTopListInfo()

  override val bottomAddCardListInfo: AddCardListInfo
    get() = LayoutsAddCardGroup().getBottomListInfo()
}
