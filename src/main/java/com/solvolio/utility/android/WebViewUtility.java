/*
 * Prepares a WebView to run scripted pages, reports page alerts and titles to callers, and
 * separately zooms the loaded page to follow the user's text scale. initializeWebView applies the
 * settings and cookie policy, then installs one chrome client. That client prompts before sharing
 * location, swallows alerts and forwards titles to optional runnables. adjustDisplayScaleFactor
 * runs script against the page loaded at that moment, so its zoom is lost when a new document
 * loads.
 */
package com.solvolio.utility.android;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
        // Passes null for both runnables, so alerts are confirmed silently and titles are ignored.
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

        // Third-party cookie acceptance is set per WebView on the process-wide CookieManager, so
        // it must be applied to every WebView initialized here.
        CookieManager.getInstance().setAcceptThirdPartyCookies( webView, true );

        // Captured for the location prompt, which needs a context to build its dialog.
        final Context context = webView.getContext();

        webView.setWebChromeClient(
            new WebChromeClient()
            {
                @Override
                public void onGeolocationPermissionsShowPrompt( final String origin, final GeolocationPermissions.Callback callback )
                {
                    // Ask the user before sharing location with this origin
                    new AlertDialog.Builder( context )
                        .setMessage( "Allow " + origin + " to access your location?" )
                        .setCancelable( false )
                        .setPositiveButton( "Allow", new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick( DialogInterface dialog, int which )
                            {
                                // The third argument false means the choice is not retained, so
                                // the origin is asked again on its next location request.
                                callback.invoke( origin, true, false );
                            }
                        } )
                        .setNegativeButton( "Deny", new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick( DialogInterface dialog, int which )
                            {
                                callback.invoke( origin, false, false );
                            }
                        } )
                        .show();
                }

                @Override
                public boolean onJsAlert( WebView view, String url, String message, JsResult result )
                {
                    // Confirming first releases the page's blocked alert() call, since no dialog
                    // will be shown to do it.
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

                    // The title reaches the runnable after the default handling and is dropped
                    // when no runnable was given.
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
            // With a text scale of 1.0 the zoom is 1.6; at 1.25 the product 2.0 is held to the 1.8
            // bound by Math.min.
            float scale = 1.6f;
            float minimumScale = 1.8f;
            // Scale the user's text scale by 160%, capped at 180%.
            float adjustedScale = Math.min( scale * LogosServices.getSettingsModel( ApplicationUtility.getApplicationContext() ).getTextScale(), minimumScale );
            webView.evaluateJavascript( "document.body.style.zoom =  " + adjustedScale + ";", null );
        }
    }
}
