/*
 * Loads reading plan templates in the background and shows them on the main dispatcher, hiding the
 * progress bar after the list is displayed.
 */
package com.solvolio.commonlogos.readingplan.presenter

import android.content.Context
import com.solvolio.commonlogos.readingplan.viewinterface.ITemplatePlansView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class TemplatesPresenter(val context: Context, val view: ITemplatePlansView) :
    PresenterBase(view) {

    fun prepareTemplates() {
        view.progressBarVisible(true)
        launch(defaultErrorHandler) {
            val planTemplateList = templatesUtil.loadAvailableTemplates()
            launch(Dispatchers.Main) {
                view.showTemplatePlans(planTemplateList)
                view.progressBarVisible(false)
            }
        }
    }

    companion object {
        /**
         * Kept in the companion, so one TemplatesUtil is shared by every presenter instance.
         */
        private val templatesUtil = TemplatesUtil()
    }
}
