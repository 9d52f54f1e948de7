/*
 * Holds a WebView found by id in an attached activity, configures it and loads URLs into it,
 * optionally with account headers. attachActivity must come before saveState, restoreState or
 * loadUrl, since those use the view directly. detachActivity and close both stop loading and drop
 * the view, and close may run only once. Subclasses supply the page and chrome clients.
 */
package com.solvolio.commonlogos;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lansavio.account.OurAccountManager;
import com.solvolio.utility.net.HttpUtility;

import java.io.Closeable;
import java.util.Collections;
import java.util.Map;

public abstract class WebViewModel implements Closeable
{
	public WebViewModel(int webViewId, boolean addAuthorizationHeader)
	{
		m_webViewId = webViewId;
		m_addAuthorisationHeader = addAuthorizationHeader;
	}

	public void attachActivity(final Activity activity)
	{
		m_activity = activity;

		// The id must name a WebView in the activity's layout; otherwise the cast fails, or a null
		// view makes setupWebView throw.
		m_webView = (WebView) m_activity.findViewById(m_webViewId);
		setupWebView(m_webView);
	}

	public void detachActivity()
	{
		m_activity = null;

		// Stops any page load and drops the view. Calling detach, saveState or loadUrl while no
		// view is attached throws a NullPointerException.
		detachActivityViews();
	}

	public WebView getWebView()
	{
		return m_webView;
	}

	@Override
	public void close()
	{
		// A second close throws IllegalStateException.
		verifyNotClosed();

		Log.i(TAG, "Calling close() on WebViewModel");

		// After detachActivity the view is already null, so close only marks the model closed.
		if (m_webView != null)
			detachActivityViews();

		m_closed = true;
	}

	public void saveState(Bundle outState)
	{
		m_webView.saveState(outState);
	}

	public void restoreState(Bundle inState)
	{
		m_webView.restoreState(inState);
	}

	public void loadUrl(Uri url)
	{
		Log.i(TAG, "Loading Url: " + url);

		Map<String, String> headers;
		// With the flag set, the account headers are sent with this request only; an empty map
		// sends no extra headers.
		if (m_addAuthorisationHeader)
			headers = OurAccountManager.getInstance().getWebViewHeaders();
		else
			headers = Collections.emptyMap();

		m_webView.loadUrl(url.toString(), headers);
	}

	final public void verifyNotClosed()
	{
		if (m_closed)
			throw new IllegalStateException();
    }

	@SuppressLint("SetJavaScriptEnabled")
	protected void setupWebView(WebView webView)
	{
		String userAgent = HttpUtility.getUserAgent();
		webView.getSettings().setUserAgentString(userAgent);

		webView.getSettings().setJavaScriptEnabled(true);
		// Third-party cookies are accepted for this view, alongside JavaScript and the app's user
		// agent.
		CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);

		// The client factories run on each attach, so every new view gets fresh clients.
		webView.setWebViewClient(createWebViewClient());
		webView.setWebChromeClient(createWebChromeClient());
	}

	private void detachActivityViews()
	{
		m_webView.stopLoading();
		m_webView = null;
	}

	protected abstract WebViewClient createWebViewClient();
	protected abstract WebChromeClient createWebChromeClient();

	private static final String TAG = WebViewModel.class.getName();

	protected Activity m_activity;
	private final int m_webViewId;
	private WebView m_webView;
	protected boolean m_closed;
	protected final boolean m_addAuthorisationHeader;
}
