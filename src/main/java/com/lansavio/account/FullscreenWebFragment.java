/*
 * A full-screen dialog fragment that loads one URL into a web view and switches between the page
 * and an error view with a retry button. The URL and an optional title come in as fragment
 * arguments. The title is set on the dialog when it is created and again whenever the page reports
 * its own title, with the supplied title taking priority. An anonymous WebViewModel2 subclass
 * built in onViewCreated receives page callbacks: a page start clears the failure flag, an error
 * sets it, and a finished load shows one view and hides the other. onPause blanks the web view,
 * and onDestroy detaches and drops the model.
 */
package com.lansavio.account;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

/**
 * Full screen modal web view
 */
@SuppressLint("SetJavaScriptEnabled")
public class FullscreenWebFragment extends DialogFragment {
    /**
     * Created in onViewCreated and set to null in onDestroy; onResume and the retry button both
     * assume it exists.
     */
    private WebViewModel2 m_model;
    private String m_url;
    private String m_title;
    /**
     * Shared by the model callbacks: it is cleared at each page start, set on error and read at
     * finish. For example, the sequence start, error, finish leaves the error view showing.
     */
    private boolean m_loadFailed;
    private View m_errorView;
    private WebView m_webView;

    /**
     * The values go into the arguments Bundle so that onCreate can read them back under the same
     * "url" and "title" keys after the fragment is re-created.
     */
    public static FullscreenWebFragment newInstance(String url, String title) {
        Bundle bargs = new Bundle();
        bargs.putString("url", url);
        bargs.putString("title", title);
        FullscreenWebFragment frag = new FullscreenWebFragment();
        frag.setArguments(bargs);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_url = getArguments().getString("url");
        m_title = getArguments().getString("title");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment adds the returned view to its container
        // itself.
        return inflater.inflate(R.layout.ca_fullscreen_webview, container, /*attachToRoot*/false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (!TextUtils.isEmpty(m_title)) {
            // Default the title to that specified in the arguments for the fragment.
            // We set this here because the title is applied in onCreateView/onViewCreated -> WebViewModel2.onRecievedTitleCore
            // after the dialog is created our here.
            dialog.setTitle(m_title);
        }
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Set the dialog to fill the screen.
        Dialog dialog = getDialog();
        if (dialog != null) {
            // MATCH_PARENT in both directions makes the window cover the screen. The null check is
            // needed because getDialog returns null when the fragment is not shown as a dialog.
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Initialize the web view model.
        m_model = new WebViewModel2(R.id.fullscreen_webview) {
            @Override
            protected void onRecievedTitleCore(String title) {
                // If we have a specified title, stick with it, otherwise change the title of the dialog to the title of the web page.
                if (!TextUtils.isEmpty(m_title)) {
                    getDialog().setTitle(m_title);
                } else {
                    getDialog().setTitle(title);
                }
            }

            @Override
            protected void onPageStartedCore(boolean isRedirect) {
                // Each load, including a redirect, starts out as not failed, so a retry that
                // succeeds ends with the page visible again.
                m_loadFailed = false;
            }

            @Override
            protected void onPageFinishedCore() {
                if (m_webView != null) {
                    // The two views always take opposite visibility. After an error, the web view
                    // becomes GONE and the error view becomes VISIBLE.
                    m_webView.setVisibility(!m_loadFailed ? View.VISIBLE : View.GONE);
                }
                if (m_errorView != null) {
                    m_errorView.setVisibility(m_loadFailed ? View.VISIBLE : View.GONE);
                }
            }

            @Override
            protected void onPageErrorCore() {
                Log.e("FullscreenWebFragment", "Failed to load page");
                m_loadFailed = true;
            }
        };

        // Setup retry button.
        Button retryButton = (Button) view.findViewById(R.id.web_retry_button);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A reload goes back through onPageStartedCore, so the stale failure flag is
                // cleared before the new result is known.
                m_model.reload();
            }
        });

        // Initialize the error UI components.
        m_errorView = view.findViewById(R.id.web_error_view);

        // Attach to web view to model.
        m_webView = (WebView) view.findViewById(R.id.fullscreen_webview);
        WebSettings webSettings = m_webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAppCacheEnabled(true);
        // The settings are applied before the model attaches and the first navigate, so the first
        // load already runs with JavaScript and the app cache enabled.
        m_model.attachToActivity(m_webView);

        m_model.navigate(m_url);
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, including the first one straight after onViewCreated.
        m_model.navigateBack();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("url", m_url);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        // Loading empty plain text replaces whatever page was shown while the fragment is paused.
        m_webView.loadData("", "text/plain", null);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // The model is detached while the reference is still held, then dropped.
        m_model.detachFromActivity();
        m_model = null;
        super.onDestroy();
    }
}
