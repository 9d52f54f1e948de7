/*
 * Controls a WebView found by id inside a host view that can be attached and detached repeatedly.
 * While detached it keeps the latest navigation or content request and the WebView's saved state,
 * and it replays them on the next attach. Clients installed on attach route WebView callbacks to
 * protected Core hooks, ignoring them after close or when they come from a WebView that is no
 * longer the current one. Close detaches first and then marks the model closed; after that, the
 * calls that check for closed throw IllegalStateException.
 */
package com.solvolio.utility.android;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lansavio.account.OurAccountManager;

import java.io.Closeable;

public class WebViewModel2 implements Closeable {
    private static final String TAG = WebViewModel2.class.getName();

    /**
     * The id looked up inside the view passed to attachToActivity.
     */
    private final int m_webViewId;
    private WebView m_webView;
    /**
     * This holds a URL requested while detached, or a URL that failed for lack of connectivity. It
     * is replayed by attach or by reload.
     */
    private String m_pendingUrl;
    private String m_pendingContentUrl;
    private String m_pendingContent;
    private boolean m_hasError;
    private boolean m_loadingPage;
    private boolean m_closed;
    /**
     * Captured on detach and restored on the next attach, then cleared so it is restored only
     * once.
     */
    private Bundle m_savedWebViewState;

    public WebViewModel2(int webViewId) {
        m_webViewId = webViewId;
    }

    /**
     * Unlike navigate, this does not check for closed. Pending content is cleared once it is
     * replayed on attach.
     */
    public final void loadContent(String url, String content) {
        if (m_webView == null) {
            Log.i(TAG, "UI not attached yet, so setting pending url to " + url);
            // A later call before attach overwrites both pending values, so only the most recent
            // content is replayed.
            m_pendingContentUrl = url;
            m_pendingContent = content;
        } else {
            loadWebContent(url, content);
        }
    }

    public final void navigate(String url) {
        verifyNotClosed();

        if (m_webView == null) {
            Log.i(TAG, "UI not attached yet, so setting pending url to " + url);
            // Only the latest requested URL is kept.
            m_pendingUrl = url;
        } else {
            navigateWebView(url);
        }
    }

    /**
     * Returns true only when the WebView took a step back in its history; false lets the caller
     * handle back itself, including when nothing is attached.
     */
    public final boolean navigateBack() {
        verifyNotClosed();

        boolean result = false;
        if (m_webView == null) {
            Log.i(TAG, "UI not attached yet, so ignoring back navigation request");
        }
        else if (m_webView.canGoBack()) {
            Log.i(TAG, "Navigating back in web view's history");

            m_webView.goBack();
            result = true;
        }

        return result;
    }

    public final String getUrl() {
        verifyNotClosed();

        return m_webView != null ? m_webView.getUrl() : null;
    }

    /**
     * A pending URL, such as one left by an offline navigation, takes precedence over reloading
     * the current page. It is cleared first, and navigateWebView sets it again if the device is
     * still offline.
     */
    public void reload() {
        if (m_webView == null) {
            Log.i(TAG, "UI not attached yet, so ignoring reload request");
        }
        else if (m_pendingUrl != null) {
            Log.i(TAG, "Reloading pending url");

            String pendingUrl = m_pendingUrl;
            m_pendingUrl = null;
            navigate(pendingUrl);
        } else {
            Log.i(TAG, "Reloading current page");

            m_webView.reload();
        }
    }

    public void executeJavaScript(String script) {
        if (m_webView == null) {
            Log.i(TAG, "UI not attached yet, so ignoring execute javascript request " + script);
        } else {
            Log.i(TAG, "Executing javascript: " + script);

            // The javascript scheme runs the script in the current page, sending the same extra
            // headers used for page navigation.
            m_webView.loadUrl("javascript:" + script, OurAccountManager.getInstance().getWebViewHeaders());
        }
    }

    public final boolean hasError() { return m_hasError; }

    public final boolean isLoadingPage() {
        return m_loadingPage;
    }

    /**
     * The order matters: the WebView is initialised, clients are set, saved state is restored and
     * the subclass hook runs before any pending load. Pending content wins over a pending URL, and
     * the URL then stays pending for a later attach or reload.
     */
    public final void attachToActivity(View view) {
        verifyNotClosed();

        m_webView = view.findViewById(m_webViewId);
        WebViewUtility.initializeWebView(m_webView);
        m_webView.setWebViewClient(createWebViewClient());
        m_webView.setWebChromeClient(createWebChromeClient());

        if (m_savedWebViewState != null) {
            m_webView.restoreState(m_savedWebViewState);
            m_savedWebViewState = null;
        }

        attachToActivityCore(view);

        if (m_pendingContent != null) {
            String content = m_pendingContent;
            m_pendingContent = null;
            loadContent(m_pendingContentUrl, content);
        }
        else if (m_pendingUrl != null) {
            String url = m_pendingUrl;
            m_pendingUrl = null;
            navigate(url);
        }
    }

    /**
     * Does nothing when no view is attached, so the closed check applies only to an attached
     * model.
     */
    public final void detachFromActivity() {
        if (m_webView != null) {
            verifyNotClosed();

            m_savedWebViewState = new Bundle();
            m_webView.saveState(m_savedWebViewState);
            // The client is cleared before loading stops, so late page callbacks from this WebView
            // reach no handler.
            m_webView.setWebViewClient(null);
            m_webView.stopLoading();
            m_webView = null;

            detachFromActivityCore();
        }
    }

    /**
     * These act directly on the attached WebView and do nothing when detached; they are separate
     * from the state kept across detach and attach.
     */
    public void saveState(Bundle outState) {
        if (m_webView != null) {
            m_webView.saveState(outState);
        }
    }

    public void restoreState(Bundle savedInstanceState) {
        if (m_webView != null) {
            m_webView.restoreState(savedInstanceState);
        }
    }

    @Override
    public final void close() {
        // Detach runs before the flag is set, because detach's own closed check would otherwise
        // throw.
        verifyNotClosed();

        detachFromActivity();
        m_closed = true;
    }

    protected final void verifyNotClosed() {
        if (m_closed) {
            throw new IllegalStateException();
        }
    }

    protected void attachToActivityCore(View view) {
    }

    protected void detachFromActivityCore() {

    }

    private void loadWebContent(String baseUrl, String content) {
        // The base URL also serves as the history URL, so back navigation and getUrl report it for
        // the loaded content.
        m_webView.loadDataWithBaseURL(baseUrl, content, "text/html", "UTF-8", baseUrl);
    }

    private void navigateWebView(String url) {
        // Offline, the URL is kept pending and an error is raised without loading anything.
        // Online, a null URL clears nothing and loads nothing.
        if (!NetworkConnectivityUtility.isConnected(m_webView.getContext())) {
            m_pendingUrl = url;
            m_hasError = true;
            onPageErrorCore();
        } else if (url != null) {
            m_hasError = false;
            Log.i(TAG, "Loading url: " + url);

            m_webView.loadUrl(url, OurAccountManager.getInstance().getWebViewHeaders());
        }
    }

    private void onPageStarted(boolean isProgressEvent) {
        m_hasError = false;
        m_loadingPage = true;
        onPageStartedCore(isProgressEvent);
    }

    protected void onPageStartedCore(boolean isProgressEvent) {
    }

    /**
     * The failed page is replaced with about:blank, and the error flag is set before the hook
     * runs.
     */
    private void onPageError() {
        m_hasError = true;
        m_webView.loadUrl("about:blank");
        onPageErrorCore();
    }

    protected void onPageErrorCore() {
    }

    private void onPageFinished() {
        m_loadingPage = false;
        onPageFinishedCore();
    }

    protected void onPageFinishedCore() {
    }

    protected void onLogicalPageStartedCore(String url) {
    }

    protected void onLogicalPageFinishedCore(String url) {
    }

    protected void onProgress(int progress) {
    }

    protected void onReceivedTitleCore(String title) {
    }

    protected boolean shouldOverrideUrlLoadingCore(String url) {

        return false;
    }

    private WebChromeClient createWebChromeClient() {
        return new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // Unlike the WebViewClient callbacks, progress is not filtered by WebView
                // identity, only by closed.
                if (m_closed)
                    return;

                WebViewModel2.this.onProgress(progress);

                // Progress 100 ends a load, and any lower progress while not loading starts one.
                // For 10, 60, 100, the start fires at 10, nothing happens at 60, and the finish
                // fires at 100.
                if (progress == 100) {
                    WebViewModel2.this.onPageFinished();
                } else if (!m_loadingPage) {
                    WebViewModel2.this.onPageStarted(true);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Titles are forwarded without the closed check.
                WebViewModel2.this.onReceivedTitleCore(title);
            }
        };
    }

    private WebViewClient createWebViewClient() {
        return new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The identity check drops callbacks from a WebView that belonged to an earlier
                // attach.
                if (m_closed || view != m_webView)
                    return;

                Log.i(TAG, "onPageStarted -> onLogicalPageStarted " + url);
                WebViewModel2.this.onLogicalPageStartedCore(url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (m_closed || view != m_webView)
                    return;

                Log.i(TAG, "onPageFinished -> onLogicalPageFinished " + url);
                WebViewModel2.this.onLogicalPageFinishedCore(url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load the URL itself; the subclass returns true
                // to take over the navigation.
                if (m_closed || view != m_webView)
                    return false;

                Log.d(TAG, "shouldOverrideUrlLoading " + url);

                return WebViewModel2.this.shouldOverrideUrlLoadingCore(url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if (m_closed || view != m_webView)
                    return;

                // This four-argument callback reports page-level load errors and leads to the
                // blank-page error handling.
                Log.w(TAG, "onReceivedError code " + errorCode + " on url " + failingUrl + ", desc=" + description);
                WebViewModel2.this.onPageError();
            }
        };
    }
}
