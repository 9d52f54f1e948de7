/*
 * Wraps an Android WebView that can come and go with its host view, queuing navigation and content
 * requests while no WebView is attached and replaying them on attach. attachToActivity looks up
 * and configures the WebView, restores any state saved by detachFromActivity, then runs the queued
 * request. detachFromActivity saves state and unhooks the WebView. Callbacks from the
 * WebViewClient and WebChromeClient become page start, finish, error and title hooks that
 * subclasses override. Once close has run, the calls guarded by verifyNotClosed throw
 * IllegalStateException.
 */
package com.lansavio.account;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.Closeable;

class WebViewModel2 implements Closeable
{
	private static final String TAG = WebViewModel2.class.getName();

	/**
	 * Resource id of the WebView, looked up inside the view passed to attachToActivity.
	 */
	private final int m_webViewId;

	/**
	 * Non-null only between attachToActivity and detachFromActivity; while it is null, requests
	 * are queued or ignored.
	 */
	private WebView m_webView;

	/**
	 * Url from navigate while detached, replayed on the next attach unless pending content is also
	 * set, since content wins.
	 */
	private String m_pendingUrlBackingField;
	private String m_pendingContentUrlBackingField;
	private String m_pendingContentBackingField;

	/**
	 * State captured on detach and applied once on the next attach, then dropped.
	 */
	private Bundle m_savedWebViewState;

	private boolean m_hasError;
	/**
	 * True from the first progress report below 100 until progress reaches 100, so a page start is
	 * raised once per load.
	 */
	private boolean m_loadingPage;
	private boolean m_closed;

	public WebViewModel2(int webViewId)
	{
		m_webViewId = webViewId;
	}

	/**
	 * While detached, only the latest content and its url are kept; a later call overwrites
	 * earlier pending content.
	 */
	public final void loadContent(String contentUrl, String content)
	{
		if (m_webView == null)
		{
			Log.i(TAG, "UI not attached yet, so setting pending url to " + contentUrl);
			m_pendingContentUrlBackingField = contentUrl;
			m_pendingContentBackingField = content;
		}
		else
		{
			loadWebContent(contentUrl, content);
		}
	}

	public final void navigate(String url)
	{
		verifyNotClosed();

		if (m_webView == null)
		{
			Log.i(TAG, "UI not attached yet, so setting pending url to " + url);
			m_pendingUrlBackingField = url;
		}
		else
		{
			navigateWebView(url);
		}
	}

	/**
	 * Returns true only when a step back in history was taken; returns false when detached or at
	 * the start of history.
	 */
	public final boolean navigateBack()
	{
		verifyNotClosed();

		if (m_webView == null)
		{
			Log.i(TAG, "UI not attached yet, so ignoring back navigation request");
			return false;
		}

		if (m_webView.canGoBack())
		{
			Log.i(TAG, "Navigating back in web view's history");
			m_webView.goBack();
			return true;
		}

		return false;
	}

	public void reload()
	{
		if (m_webView == null)
			Log.i(TAG, "UI not attached yet, so ignoring reload request");
		else
			m_webView.reload();
	}

	/**
	 * The view must hold a WebView under the id given to the constructor. The pending request runs
	 * last, after state is restored, so it loads over the restored page.
	 */
	public final void attachToActivity(View fragmentView)
	{
		verifyNotClosed();

		m_webView = (WebView)fragmentView.findViewById(m_webViewId);
		m_webView.getSettings().setDomStorageEnabled(true);
		m_webView.getSettings().setGeolocationEnabled(true);
		m_webView.setWebViewClient(createWebViewClient());
		m_webView.setWebChromeClient(createWebChromeClient());
		m_webView.getSettings().setBuiltInZoomControls(true);
		
		if (m_savedWebViewState != null)
		{
			m_webView.restoreState(m_savedWebViewState);
			m_savedWebViewState = null;
		}

		attachToActivityCore(fragmentView);

		// Pending content takes precedence over a pending url.
		if (m_pendingContentBackingField != null)
		{
			String pendingContentUrl = m_pendingContentUrlBackingField;
			String pendingContent = m_pendingContentBackingField;
			m_pendingContentUrlBackingField = null;
			m_pendingContentBackingField = null;
			// The WebView is attached now, so this call loads directly instead of queuing again.
			loadContent(pendingContentUrl, pendingContent);
		}
		else if (m_pendingUrlBackingField != null)
		{
			navigateWebView(m_pendingUrlBackingField);
			m_pendingUrlBackingField = null;
		}
	}

	public final void detachFromActivity()
	{
		if (m_webView != null)
		{
			verifyNotClosed();

			// The saved Bundle is reapplied by the next attachToActivity.
			m_savedWebViewState = new Bundle();
			m_webView.saveState(m_savedWebViewState);

			// With the client set to null, no page start, finish, error or override callback
			// reaches this object after detach.
			m_webView.setWebViewClient(null);
			m_webView.stopLoading();
			m_webView = null;

			detachFromActivityCore();
		}
	}

	@Override
	public final void close()
	{
		// A second close throws here, because m_closed is set only after the detach has run.
		verifyNotClosed();
		detachFromActivity();
		m_closed = true;
	}

	protected final void verifyNotClosed()
	{
		if (m_closed)
			throw new IllegalStateException();
	}

	// overloadable: attachToActivityCore
	// overloadable: detachFromActivityCore

	protected void attachToActivityCore(View fragmentView)
	{
	}

	protected void detachFromActivityCore()
	{
	}

	private void loadWebContent(String contentUrl, String content)
	{
		// contentUrl serves both as the base url for resolving relative links and as the history
		// url.
		m_webView.loadDataWithBaseURL(contentUrl, content, "text/html", "UTF-8", contentUrl);
	}

	private void navigateWebView(String url)
	{
		// With no connection the error hook runs even for a null url; a null url with a connection
		// does nothing.
		if (!isConnected())
		{
			m_hasError = true;
			onPageErrorCore();
		}
		else if (url != null)
		{
			m_hasError = false;
			Log.i(TAG, "Loading url: " + url);
			m_webView.loadUrl(url);
		}
	}
	
	private void onPageStarted(boolean userNavigated)
	{
		m_hasError = false;
		m_loadingPage = true;
		onPageStartedCore(userNavigated);
	}

	private void onPageError()
	{
		m_hasError = true;
		// The failed page is replaced with a blank one before the error hook runs.
		m_webView.loadUrl("about:blank");
		onPageErrorCore();
	}

	private void onPageFinished()
	{
		m_loadingPage = false;
		onPageFinishedCore();
	}

	// overloadable: onPageStartedCore
	// overloadable: onPageErrorCore
	// overloadable: onPageFinishedCore

	protected void onPageStartedCore(boolean userNavigated)
	{
	}
	
	protected void onPageErrorCore()
	{
	}
	
	protected void onPageFinishedCore()
	{
	}

	// Requires: ACCESS_NETWORK_STATE permission on the manifest.
	private boolean isConnected()
	{
		// Uses the WebView's context, so this works only while attached; returns false when there
		// is no active network or it is not CONNECTED.
		ConnectivityManager connMgr = (ConnectivityManager)m_webView.getContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		return (networkInfo != null && (networkInfo.getState() == NetworkInfo.State.CONNECTED));
	}

	private WebChromeClient createWebChromeClient()
	{
		return new WebChromeClient()
		{
			@Override
			public void onProgressChanged(WebView view, int newProgress)
			{
				// The chrome client stays set after detach, so only m_closed filters late calls
				// here.
				if (m_closed)
					return;

				// Progress reports of 10, 40 and 70 start the page once, at 10; 100 finishes it
				// and resets the flag for the next load.
				if (newProgress == 100)
				{
					onPageFinished();
				}
				else // <100
				{
					// Double check that we aren't already in a page load in progress.
					if (!m_loadingPage)
						onPageStarted(true /* userNavigated */);
				}
			}

			@Override
			public void onReceivedTitle(WebView view, String title)
			{
				onRecievedTitleCore(title);
			}
		};
	}

	private WebViewClient createWebViewClient()
	{
		return new WebViewClient()
		{
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon)
			{
				// After detach m_webView is null, so this check drops callbacks from a WebView
				// that is no longer attached.
				if (m_closed || view != m_webView)
					return;

				Log.i(TAG, "onPageStarted -> onLogicalPageStarted " + url);
				onLogicalPageStartedCore(url);
			}

			@Override
			public void onPageFinished(WebView view, String url)
			{
				if (m_closed || view != m_webView)
					return;

				Log.i(TAG, "onPageFinished -> onLogicalPageFinished " + url);
				onLogicalPageFinishedCore(url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
			{
				if (m_closed || view != m_webView)
					return;

				Log.w(TAG, "onReceivedError code " + errorCode + " on url " + failingUrl + ", desc=" + description);
				onPageError();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				// Returning false lets the WebView load the url itself.
				if (m_closed || view != m_webView)
					return false;

				Log.d(TAG, "shouldOverrideUrlLoading " + url);
				return shouldOverrideUrlLoadingCore(url);
			}
		};
	}

	/// Lets subclasses take over the loading of a url; returning true stops the web view from loading it.
	protected boolean shouldOverrideUrlLoadingCore(String url)
	{
		return false;
	}
	
	protected void onRecievedTitleCore(String title)
	{	
	}
	
	protected void onLogicalPageStartedCore(String url)
	{
	}

	protected void onLogicalPageFinishedCore(String url)
	{
	}
}
