/*
 * Runs each chosen section row's action in list order, then saves the homepage state once after
 * all of them.
 */
package com.solvolio.commonlogos.homepage.addcard.presenter

import android.content.Context
import com.solvolio.architecture.CoroutineScopeBase
import com.solvolio.commonlogos.homepage.addcard.model.IAddSectionRow
import com.solvolio.commonlogos.homepage.domain.CardRepository
import kotlinx.coroutines.launch

class AddSectionPresenter(val context: Context) : CoroutineScopeBase() {

    fun add(toAdd: List<IAddSectionRow>) {
        launch(defaultErrorHandler) {
            toAdd.forEach { it.action() }
            // This save also runs for an empty list.
            CardRepository.saveHomepageState()
        }
    }
}
