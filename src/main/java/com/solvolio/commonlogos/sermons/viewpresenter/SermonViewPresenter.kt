/*
 * Loads a sermon's HTML for display. It shows the progress bar, fetches the themed content in a
 * coroutine, then hides the bar and passes the HTML to the view on the main thread.
 */
package com.solvolio.commonlogos.sermons.viewpresenter

import com.lansavio.account.OurAccountManager
import com.lansavio.sermonsapi.client.SermonsApiClient
import com.lansavio.sermonsapi.models.GetPresenterContentRequestDto
import com.lansavio.sermonsapi.models.SermonPresenterThemeKind
import com.solvolio.architecture.CoroutineScopeBase
import com.solvolio.commonlogos.sermons.viewinterface.ISermonPresenter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SermonViewPresenter(val view: ISermonPresenter) : CoroutineScopeBase() {

    fun loadSermonContents(documentId: String, lowLight: Boolean) {
        view.progressBarVisible(true)

        launch(getDefaultErrorHandler()) {
            // Low-light mode picks the dark theme, and the request also carries the current user's
            // id as text.
            val sermonRequest = GetPresenterContentRequestDto(
                documentId,
                if (lowLight) SermonPresenterThemeKind.DARK else SermonPresenterThemeKind.LIGHT,
                OurAccountManager.getInstance().userId.toString())
            val sermonResult = SermonsApiClient().getPresenterContent(sermonRequest)

            // A null content becomes an empty string, so the view is still called and the bar is
            // hidden.
            val sermonHtml = sermonResult.content ?: ""

            // Hand the result back to the view on the main thread
            launch(Dispatchers.Main) {
                view.progressBarVisible(false)
                view.sermonContent(sermonHtml)
            }
        }
    }
}
