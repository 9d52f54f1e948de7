package com.solvolio.commonlogos.reports

import com.solvolio.utility.android.WebViewUtility

internal suspend fun onComponentLoadedCoroutine(fragment: ReportsFragment) = with(fragment) {
    // Set before processing pending requests so anything they dispatch sees the interop layer as
    // ready.
    logosInteropReady = true

    processPendingRequest()

    // Recompute the web view's scale once the interop layer is ready.
    WebViewUtility.adjustDisplayScaleFactor(webView)
}
