package com.solvolio.utility.android;

import android.annotation.SuppressLint;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.solvolio.commonlogos.LogosServices;
import com.solvolio.utility.RunnableOfT;
import com.solvolio.utility.net.HttpUtility;

public final class WebViewUtility
{
    public static void initializeWebView( WebView webView )
    {
        initializeWebView( webView, null, null );
    }

    @SuppressLint("SetJavaScriptEnabled")
    public static void initializeWebView( WebView webView, final RunnableOfT<String> onJsAlertRunnable,
                                          final RunnableOfT<String> onReceivedTitleRunnable )
    {
        webView.getSettings().setUserAgentString( HttpUtility.getUserAgent() );

        // Allow JavaScript to run
        webView.getSettings().setJavaScriptEnabled( true );

        webView.getSettings().setDomStorageEnabled( true );

        webView.getSettings().setGeolocationEnabled( true );

        CookieManager.getInstance().setAcceptThirdPartyCookies( webView, true );

        webView.setWebChromeClient(
            new WebChromeClient()
            {
                @Override
                public void onGeolocationPermissionsShowPrompt( String origin, GeolocationPermissions.Callback callback )
                {
                    // Always allow geolocation
                    callback.invoke( origin, true, false );
                }

                @Override
                public boolean onJsAlert( WebView view, String url, String message, JsResult result )
                {
                    result.confirm();

                    if ( onJsAlertRunnable != null )
                        onJsAlertRunnable.run( message );

                    // Return true to suppress the default alert dialog.
                    return true;
                }

                @Override
                public void onReceivedTitle( WebView view, String title )
                {
                    super.onReceivedTitle( view, title );

                    if ( onReceivedTitleRunnable != null )
                        onReceivedTitleRunnable.run( title );
                }
            }
        );
    }

    public static void adjustDisplayScaleFactor( WebView webView )
    {
        if ( webView != null )
        {
            float scale = 1.6f;
            float minimumScale = 1.8f;
            // Scale the user's text scale by 160%, capped at 180%.
            float adjustedScale = Math.min( scale * LogosServices.getSettingsModel( ApplicationUtility.getApplicationContext() ).getTextScale(), minimumScale );
            webView.evaluateJavascript( "document.body.style.zoom =  " + adjustedScale + ";", null );
        }
    }
}
