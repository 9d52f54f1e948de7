/*
 * Turns the available add-card kinds into homepage actions that open matching dialogs, and applies
 * chosen card rows. Both paths launch from the inherited scope with its default error handler. The
 * slow step, preparing data or running row actions, runs first in that coroutine, then a nested
 * main-dispatcher coroutine shows the dialog or toast.
 */
package com.solvolio.commonlogos.homepage.addcard.presenter

import android.content.Context
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import com.solvolio.architecture.CoroutineScopeBase
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.homepage.addcard.model.AddCardGroupKind
import com.solvolio.commonlogos.homepage.addcard.model.IAddCardRow
import com.solvolio.commonlogos.homepage.addcard.view.DevotionalDialogFragment
import com.solvolio.commonlogos.homepage.addcard.view.DialogFragmentBase
import com.solvolio.commonlogos.homepage.addcard.view.LayoutsDialogFragment
import com.solvolio.commonlogos.homepage.addcard.view.LectionaryDialogFragment
import com.solvolio.commonlogos.homepage.addcard.view.PrayerListDialogFragment
import com.solvolio.commonlogos.homepage.addcard.view.ReadingPlanDialogFragment
import com.solvolio.commonlogos.homepage.domain.HomepageAction
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class AddCardPresenter(val context: Context) : CoroutineScopeBase() {

    /**
     * Actions keep enum declaration order and skip kinds whose available flag is false; each
     * callback discards the returned Job.
     */
    fun getTopAddCardActions(): List<HomepageAction> {
        return AddCardGroupKind.values()
                .filter { it.available }
                .map {
                    HomepageAction(it.title) {
                        showDialog(it)
                    }
                }
    }

    /**
     * The when is an expression over the enum, so adding a kind without a branch stops
     * compilation.
     */
    fun showDialog(kind: AddCardGroupKind): Job {
        return when (kind) {
            AddCardGroupKind.LAYOUT -> showDialogFragment(LayoutsDialogFragment.newInstance())
            AddCardGroupKind.READING_PLAN -> showDialogFragment(ReadingPlanDialogFragment.newInstance())
            AddCardGroupKind.DEVOTIONAL -> showDialogFragment(DevotionalDialogFragment.newInstance())
            AddCardGroupKind.LECTIONARY -> showDialogFragment(LectionaryDialogFragment.newInstance())
            AddCardGroupKind.PRAYER_LIST -> showDialogFragment(PrayerListDialogFragment.newInstance())
        }
    }

    private fun showDialogFragment(dialog: DialogFragmentBase): Job {
        return launch(defaultErrorHandler) {
            // prepareData finishes before the show is scheduled, so the dialog opens with its data
            // loaded.
            dialog.prepareData()

            launch(Dispatchers.Main) {
                // Requires context to be a FragmentActivity, otherwise this cast throws.
                dialog.show(
                        (context as FragmentActivity).supportFragmentManager,
                        "AddCardFragment")
            }
        }
    }

    fun add(toAdd: List<IAddCardRow>) {
        launch(defaultErrorHandler) {
            // Row actions run one after another in list order.
            toAdd.forEach { it.action() }

            launch(Dispatchers.Main) {
                // An empty list still launches the coroutine but shows no toast.
                if (toAdd.isNotEmpty()) Toast.makeText(context, R.string.homepage_add_card_added_mesage, Toast.LENGTH_SHORT).show()
            }
        }
    }
}
