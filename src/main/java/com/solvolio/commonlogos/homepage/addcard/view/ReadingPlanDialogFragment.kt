/*
 * Sets up the reading-plan add-card dialog. Data preparation also caches plan templates. The
 * dialog shows only a top list, and a neutral button opens the new-plan creator and closes this
 * dialog once that creator sends a result.
 */
package com.solvolio.commonlogos.homepage.addcard.view

import androidx.fragment.app.setFragmentResultListener
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.homepage.addcard.model.AddCardListInfo
import com.solvolio.commonlogos.homepage.addcard.model.ReadingPlanAddCardGroup
import com.solvolio.commonlogos.homepage.domain.HomepageAction
import com.solvolio.commonlogos.homepage.domain.factory.client.ReadingPlanClient
import com.solvolio.commonlogos.readingplan.view.newplan.NewReadingPlanFragment

class ReadingPlanDialogFragment : DialogFragmentBase() {
  private val listData = ReadingPlanAddCardGroup()

  companion object {
    private val REQUEST_CODE = "RequestCode"

    fun newInstance(): DialogFragmentBase {
      return ReadingPlanDialogFragment()
    }
  }

  /**
   * Base preparation runs first, and plan templates are cached after it.
   */
  override fun prepareData() {
    super.prepareData()

    ReadingPlanClient().cachePlanTemplates()
  }

  override val dialogTitle: String
    get() = getString(R.string.homepage_add_card_reading_plan_title)

  override val topAddCardListInfo: AddCardListInfo
    get() = listData.getTopListInfo()

  /**
   * The result listener is attached only when showOrWarn reports that the creator was shown. Any
   * result sent under REQUEST_CODE dismisses this dialog, and the key and bundle are ignored.
   */
  override val neutralButtonAction: HomepageAction
    get() = HomepageAction(getString(R.string.reading_plan_start_a_new_plan)) {
      val fragment = NewReadingPlanFragment.newInstance(REQUEST_CODE, "Dashboard")
      if(fragment.showOrWarn(parentFragmentManager, "NewReadingPlanCreator")) {
        fragment.setFragmentResultListener(REQUEST_CODE) { _, _ ->
          dismiss()
        }
      }
    }

  /**
   * Returns null, so no bottom list is shown.
   */
  override val bottomAddCardListInfo: AddCardListInfo?
    get() = null
}
