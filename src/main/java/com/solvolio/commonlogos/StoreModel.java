/*
 * Drives the store WebView for StoreActivity: chooses a start URL from the intent, routes link
 * clicks through CommonUrlUtility, enables the app cache and forwards page load progress to the
 * attached activity. The store activity reference is set in attachActivity and cleared in
 * detachActivity, so progress updates are dropped while no activity is attached.
 */
package com.solvolio.commonlogos;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solvolio.commonlogos.web.StoreUrlProvider;

import java.util.EnumSet;

public final class StoreModel extends WebViewModel
{
    private StoreUrlProvider m_storeProvider;
    private StoreActivity m_storeActivity;

    public StoreModel(StoreUrlProvider storeProvider)
    {
        super(R.id.webView1, false);
        m_storeProvider = storeProvider;
    }

    public void loadIntent(Intent intent)
    {
        Uri uri = getUriFromIntent(intent);
        loadUrl(uri);
    }

    public boolean navigateBack()
    {
        WebView webView = getWebView();
        // Returns true only when the WebView had history to go back to, so the caller knows
        // whether back was consumed.
        boolean canGoBack = webView.canGoBack();

        if (canGoBack)
            webView.goBack();

        return canGoBack;
    }

    @Override public void attachActivity(Activity activity)
    {
        super.attachActivity(activity);
        m_storeActivity = (StoreActivity)activity;
    }

    @Override public void detachActivity()
    {
        super.detachActivity();
        m_storeActivity = null;
    }

    @Override protected void setupWebView(WebView inAppShoppingView)
    {
        super.setupWebView(inAppShoppingView);
        WebSettings settings = inAppShoppingView.getSettings();
        settings.setAppCacheEnabled(true);
    }

    @Override protected WebViewClient createWebViewClient()
    {
        return new WebViewClient()
        {
            @Override public boolean shouldOverrideUrlLoading(WebView webView, String url)
            {
                // Returning true stops the WebView from loading the URL itself; the handler's
                // result decides, with the option to make sure the resource is in the library.
                return CommonUrlUtility.handleUrl(url, m_activity, EnumSet.of(CommonUrlOptions.ENSURE_RESOURCE_IN_LIBRARY));
            }

            @Override public void onPageStarted(WebView webView, String url, Bitmap favicon)
            {
            }

            @Override public void onPageFinished(WebView webView, String url)
            {
            }
        };
    }

    @Override protected WebChromeClient createWebChromeClient()
    {
        return new WebChromeClient()
        {
            @Override public void onProgressChanged(WebView view, int newProgress)
            {
                if (m_storeActivity != null)
                    m_storeActivity.setWebViewProgress(newProgress);
            }
        };
    }

    /**
     * Takes the first source that yields a URI: intent data, the resourceId extra, a nonzero
     * productSku extra with an optional title, the audio flag, then the store's sign-in page.
     */
    private Uri getUriFromIntent(Intent intent)
    {
        Uri uri = intent.getData();

        if (uri == null)
        {
            String resourceId = intent.getStringExtra("resourceId");
            if (resourceId != null)
                uri = m_storeProvider.getResourceUri(resourceId);
        }

        if (uri == null)
        {
            // 0 is the default when the extra is absent, so a SKU of 0 counts as no product.
            long productSku = intent.getLongExtra("productSku", 0);
            String productTitle = intent.getStringExtra("productTitle");
            if (productSku != 0)
                uri = m_storeProvider.getProductUri(productSku, productTitle);
        }

        if (uri == null)
        {
            boolean audio = intent.getBooleanExtra("audio", false);
            if (audio)
                uri = m_storeProvider.getAudioUri();
        }

        if (uri == null)
        {
            try
            {
                Uri baseUri = m_storeProvider.getStoreUrl();
                uri =  baseUri.buildUpon().clearQuery().appendQueryParameter("ReturnUrl", baseUri.toString()).path("signin").build();
            }
            catch (Exception e)
            {
                Log.e("StoreModel", "Invalid Store URL", e);
                // Any exception here, such as a null store URL, falls back to a fixed sign-in
                // address, so a URI is always returned.
                uri = Uri.parse("http://android.store.example/signin");
            }
        }

        Log.d("StoreModel", "Uri = " + uri.toString());

        return uri;
    }
}
