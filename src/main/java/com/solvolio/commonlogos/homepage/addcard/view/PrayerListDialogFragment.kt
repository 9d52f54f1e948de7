/*
 * Gives the shared add-card dialog the prayer-list title and card lists from a
 * PrayerListAddCardGroup, which is built again on each read.
 */
package com.solvolio.commonlogos.homepage.addcard.view

import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.homepage.addcard.model.AddCardListInfo
import com.solvolio.commonlogos.homepage.addcard.model.PrayerListAddCardGroup

class PrayerListDialogFragment : DialogFragmentBase() {
  companion object {
    fun newInstance(): DialogFragmentBase {
      return PrayerListDialogFragment()
    }
  }

  override val dialogTitle: String
    get() = getString(R.string.homepage_add_card_prayer_list_title)

  override val topAddCardListInfo: AddCardListInfo
    get() = PrayerListAddCardGroup().getTopListInfo()

  /**
   * The Nothing? type allows only null, so no bottom list is offered here.
   */
  override val bottomAddCardListInfo: Nothing?
    get() = PrayerListAddCardGroup().getBottomListInfo()
}
