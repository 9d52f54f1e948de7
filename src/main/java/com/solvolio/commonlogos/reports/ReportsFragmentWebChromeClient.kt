/*
 * Sends web page load progress, title changes and JavaScript console output to the Android log
 * under the ReportsFragment tag, calling the superclass each time to keep the default behaviour.
 */
package com.solvolio.commonlogos.reports

import android.util.Log
import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient
import android.webkit.WebView

/**
 * Implement the web view callbacks.
 */
internal class ReportsWebChromeClient : WebChromeClient() {
    override fun onProgressChanged(view: WebView?, progress: Int) {
        super.onProgressChanged(view, progress)
        Log.d("ReportsFragment", "onProgressChanged: ${progress}")
    }

    override fun onReceivedTitle(view: WebView?, title: String?) {
        super.onReceivedTitle(view, title)
        Log.d("ReportsFragment", "onReceivedTitle: ${title}")
    }

    override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
        // DEBUG maps to Log.d and ERROR to Log.e, while LOG, TIP and WARNING all fall to Log.i.
        when (consoleMessage.messageLevel()) {
            ConsoleMessage.MessageLevel.DEBUG -> {
                Log.d("ReportsFragment", "onConsoleMessage: ${consoleMessage.message()}")
            }

            ConsoleMessage.MessageLevel.ERROR -> {
                Log.e("ReportsFragment", "onConsoleMessage: ${consoleMessage.message()}")
            }

            else -> {
                Log.i("ReportsFragment", "onConsoleMessage: ${consoleMessage.message()}")
            }
        }

        // Returning the superclass result leaves the message marked as unhandled, so the WebView
        // may also log it itself.
        return super.onConsoleMessage(consoleMessage)
    }
}
