/*
 * Gives presenters a view for reporting errors. onError hides that view's progress bar and shows
 * the appMessage of a MessageException, or the generic error string for any other throwable.
 */
package com.solvolio.commonlogos.readingplan.presenter

import com.solvolio.architecture.CoroutineScopeBase
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.app.getString
import com.solvolio.commonlogos.readingplan.viewinterface.ICommonView

open class PresenterBase(
        val errorDisplayingView: ICommonView
) : CoroutineScopeBase() {

    override fun onError(e: Throwable) {
        val message = if (e is MessageException) e.appMessage else getString(R.string.error)
        errorDisplayingView.progressBarVisible(false)
        errorDisplayingView.showError(message)
    }
}
