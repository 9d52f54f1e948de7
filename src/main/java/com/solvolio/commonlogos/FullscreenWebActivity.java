/*
 * onCreate reads the extras into fields that the WebView clients consult later, then attaches a
 * FullscreenWebModel bound to the layout's web view. On first creation the url extra is loaded;
 * after recreation the model restores its saved state instead. The clients report load progress to
 * the progress bar helper and pass page titles to the toolbar when no title extra was given. Back
 * walks the page history before leaving, and onDestroy closes the model and the helper.
 */
package com.solvolio.commonlogos;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;

import com.solvolio.utility.android.IntentUtility;
import com.solvolio.utility.android.ProgressBarDisplayHelper;

/**
 * Shows a web page (terms, privacy policy, password reset...) full screen. Extras: "url" (the page),
 * "title" (the toolbar title; the page's own title when absent) and "externalBrowser" (when true,
 * links that leave the page open in the browser; false by default).
 */
public final class FullscreenWebActivity extends ApplicationActivity
{
    private WebViewModel m_model;
    private ProgressBarDisplayHelper m_progressBarDisplayHelper;
    /**
     * Empty or absent means page titles may replace the toolbar title.
     */
    private String m_title;
    /**
     * Read once in onCreate; the link handler uses it for every later navigation.
     */
    private boolean m_externalBrowser;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fullscreen_webview);
        m_toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(m_toolbar);
        // Not null here, since setSupportActionBar was just given a toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        m_progressBarDisplayHelper = new ProgressBarDisplayHelper((ProgressBar) findViewById(R.id.progressBar));

        m_title = getIntent().getStringExtra("title");
        m_externalBrowser = getIntent().getBooleanExtra("externalBrowser", false);
        if (!TextUtils.isEmpty(m_title))
            setTitle(m_title);

        m_model = new FullscreenWebModel();
        m_model.attachActivity(this);

        // On recreation the url extra is not loaded again; the model's saved state is used
        // instead.
        if (savedInstanceState != null)
        {
            m_model.restoreState(savedInstanceState);
        }
        else
        {
            String url = getIntent().getStringExtra("url");
            // With a missing or empty url nothing is loaded and the view stays blank.
            if (!TextUtils.isEmpty(url))
                m_model.loadUrl(Uri.parse(url));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home)
        {
            // Up closes the screen outright, unlike back, which first steps through page history.
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed()
    {
        // Back goes through the page's history first.
        WebView webView = m_model.getWebView();
        if (webView != null && webView.canGoBack())
            webView.goBack();
        else
            super.onBackPressed();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // The model's state goes into the same bundle that onCreate hands to restoreState.
        m_model.saveState(outState);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // Runs after super.onDestroy; the model is closed before the progress helper.
        m_model.close();
        m_progressBarDisplayHelper.onDestroy();
    }

    private final class FullscreenWebModel extends WebViewModel
    {
        FullscreenWebModel()
        {
            // Binds the model to the fullscreen_webview view in this activity's layout.
            super(R.id.fullscreen_webview, false);
        }

        @Override
        protected WebViewClient createWebViewClient()
        {
            return new WebViewClient()
            {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url)
                {
                    // Links stay in this view unless the caller asked for the browser.
                    if (!m_externalBrowser)
                        return false;

                    // Returning true tells the WebView not to load the url itself, since the
                    // browser takes it.
                    IntentUtility.openUrlInBrowser(FullscreenWebActivity.this, url);
                    return true;
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon)
                {
                    // Each new page restarts the bar at 0 before the chrome client reports real
                    // progress.
                    m_progressBarDisplayHelper.setProgress(0);
                }
            };
        }

        @Override
        protected WebChromeClient createWebChromeClient()
        {
            return new WebChromeClient()
            {
                @Override
                public void onProgressChanged(WebView view, int newProgress)
                {
                    m_progressBarDisplayHelper.setProgress(newProgress);
                }

                @Override
                public void onReceivedTitle(WebView view, String title)
                {
                    // A title extra always wins; for example, with "Terms" given, a page titled
                    // otherwise leaves the toolbar unchanged.
                    if (TextUtils.isEmpty(m_title))
                        setTitle(title);
                }
            };
        }
    }
}
