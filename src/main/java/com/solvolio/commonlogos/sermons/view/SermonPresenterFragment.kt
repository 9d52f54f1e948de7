/*
 * Shows a sermon in a WebView inside a dialog fragment. onCreateView sets up the WebView, picks a
 * black or white background from the low-light colour scheme, and asks a SermonViewPresenter to
 * load the document named by the DocumentId argument. The presenter then reports back through
 * progressBarVisible and sermonContent. After each page load, injected script hooks the page's
 * close action to close(). The back button also calls close(), so both paths leave the screen
 * through the ScreenNavigator.
 */
package com.solvolio.commonlogos.sermons.view

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.ConsoleMessage
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.DialogFragment

import com.solvolio.architecture.BackButtonLifecycleObserver
import com.solvolio.commonlogos.LogosServices
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.sermons.viewinterface.ISermonPresenter
import com.solvolio.commonlogos.sermons.viewpresenter.SermonViewPresenter
import com.solvolio.digitallibrary.ResourceDisplaySettings
import com.solvolio.navigation.ScreenNavigator
import com.solvolio.workspace.IWorkspaceModalFragment

class SermonPresenterFragment : DialogFragment(), ISermonPresenter, IWorkspaceModalFragment {
    private var presenter: SermonViewPresenter? = null
    private lateinit var loadingProgress: ProgressBar
    private lateinit var webView: WebView

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val presenterView = inflater.inflate(R.layout.fragment_sermon_presenter, container, false)
        // The presenter gets this fragment as its view. loadSermonContents is only called after
        // loadingProgress and webView are assigned below, so callbacks from the presenter never
        // meet an uninitialised lateinit field.
        presenter = SermonViewPresenter(this)
        loadingProgress = presenterView.findViewById(R.id.loading_progress)

        webView = presenterView.findViewById(R.id.webview)
        // the sermon page needs javascript and dom storage
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true

        // initialize post-page load
        webView.webViewClient = object: WebViewClient() {
            // This runs after every finished load, including the one started by sermonContent. The
            // script defines a handler that calls close() through the JavaScript interface
            // registered below. It then hands that handler to the page's configureForHost with the
            // host name 'mobileapp'.
            override fun onPageFinished(view: WebView?, url: String?) {
                // the page's presenter registers a close handler for this host
                // via a registration function.
                webView.loadUrl("javascript:" +
                    """
window.postMessageHandler = (action) => {
	SermonPresenterFragment.close();
};
window.presenter.configureForHost('mobileapp', window.postMessageHandler);
                    """.trimIndent()
                )
                super.onPageFinished(view, url)
            }

            // Returning true stops the WebView from following any link or redirect, so the view
            // stays on the loaded sermon HTML.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                return true
            }
        }

        webView.webChromeClient = object : WebChromeClient() {
            // log console messages from the page
            override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
                // The page's DEBUG and ERROR messages go to the matching Log levels; every other
                // level, such as warnings or tips, is logged at info.
                when (consoleMessage.messageLevel()) {
                    ConsoleMessage.MessageLevel.DEBUG -> Log.d(TAG, "onConsoleMessage: ${consoleMessage.message()}")
                    ConsoleMessage.MessageLevel.ERROR -> Log.e(TAG, "onConsoleMessage: ${consoleMessage.message()}")
                    else -> Log.i(TAG, "onConsoleMessage: ${consoleMessage.message()}")
                }
                return super.onConsoleMessage(consoleMessage)
            }
        }
        // Only for calling back
        webView.addJavascriptInterface(this, "SermonPresenterFragment")


        // The settings are read with the application context. isLowLight also goes to the
        // presenter, so the content can be loaded to match the background chosen here.
        var isLowLight = LogosServices.getSettingsModel(context?.applicationContext).colorScheme == ResourceDisplaySettings.ColorScheme.LOW_LIGHT
        if (isLowLight) {
            webView.setBackgroundColor(Color.BLACK)
        } else {
            webView.setBackgroundColor(Color.WHITE)
        }
        val args = arguments
        // Without a DocumentId argument nothing is loaded and the WebView stays empty. A null
        // string stored under the key becomes an empty id.
        if (args != null && args.containsKey("DocumentId")) {
            val docId = args.getString("DocumentId") ?: ""
            presenter?.loadSermonContents(docId, isLowLight)
        }
        // route back presses through close()
        val backPressedObserver = BackButtonLifecycleObserver(activity, { close() })
        lifecycle.addObserver(backPressedObserver)

        return presenterView
    }

    override fun initializeToolbar(toolbar: Toolbar) {
        // the toolbar isn't used here. Force it gone.
        toolbar.visibility = View.GONE
    }

    override fun progressBarVisible(visible: Boolean) {
        if (visible) {
            loadingProgress.visibility = View.VISIBLE
        } else {
            loadingProgress.visibility = View.GONE
        }
    }

    override fun sermonContent(sermonHtml: String) {
        // The HTML is loaded under a fixed base URL, so relative references and DOM storage
        // resolve against that origin. The same value is passed as the history URL.
        webView.loadDataWithBaseURL(
            "http://sermon.example",
            sermonHtml,
            "text/html",
            "UTF-8",
            "http://sermon.example"
        )
    }

    @JavascriptInterface
    fun close() {
        // Methods called from JavaScript run on a WebView background thread, so navigation is
        // posted to the UI thread. If the fragment has no activity, the call does nothing.
        activity?.runOnUiThread(Runnable {
            ScreenNavigator.get(context)?.goBack()
        })
    }

    companion object {
        private const val TAG = "SermonPresenterFragment"
    }
}
