/*
 * Drives a web view that shows the Lansavio share page and reacts to how that page loads.
 * loadIntent turns the intent's message and URL extras into a share-page address and navigates to
 * it. attachToActivity binds the views and the retry button, and detachFromActivity releases them
 * so the model can outlive one activity instance. The inner web view model reports load results
 * through onWebViewLoaded, which swaps in the failure view on error, and treats navigation away
 * from the share page as a successful post that finishes the activity. After close, every public
 * method except restoreState throws IllegalStateException.
 */
package com.solvolio.commonlogos;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.solvolio.utility.UrlEncoding;
import com.solvolio.utility.android.WebViewModel2;
import com.solvolio.utility.net.UrlPathBuilder;

import java.io.Closeable;

/**
 * View model responsible for sharing messages using the sharing web site.
 */
public final class ShareToLansavioModel implements Closeable {

    private static final String TAG = ShareToLansavioModel.class.getName();

    private boolean m_closed;
    private ShareToLansavioActivity m_activity;
    private View m_webViewRoot;
    private View m_webViewFailedRoot;
    private Button m_retryWebViewButton;
    private ShareToLansavioWebViewModel m_webViewModel;
    private String m_url;
    /**
     * Set once the page finishes without error; while true, later page errors and finishes are
     * ignored. detachFromActivity clears it.
     */
    private boolean m_webViewLoaded;

    /**
     * The only constructor for the model.
     */
    public ShareToLansavioModel() {
        m_webViewModel = new ShareToLansavioWebViewModel(R.id.share_to_lansavio_web_view);
    }

    /**
     * Loads an intent.
     *
     * @param intent
     *     The intent to load.
     */
    public void loadIntent(Intent intent) {
        verifyNotClosed();

        m_url = getUrlFromIntent(intent);
        m_webViewModel.navigate(m_url);
    }

    /**
     * Anchors the model to an activity.
     *
     * @param activity
     *     The activity to anchor to.
     * @param rootView
     *     The root view of the activity.
     */
    public void attachToActivity(ShareToLansavioActivity activity, View rootView) {
        verifyNotClosed();

        m_activity = activity;
        m_webViewRoot = rootView.findViewById(R.id.share_to_lansavio_web_view_root);
        m_webViewFailedRoot = rootView.findViewById(R.id.share_to_lansavio_web_view_failed_root);

        m_retryWebViewButton = (Button) rootView.findViewById(R.id.share_to_lansavio_retry);
        m_retryWebViewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener can outlive close, so a click after close does nothing.
                if (m_closed) {
                    return;
                }

                // Shows the web view again and reloads the same address built by loadIntent.
                m_webViewRoot.setVisibility(View.VISIBLE);
                m_webViewFailedRoot.setVisibility(View.GONE);

                m_webViewModel.navigate(m_url);
            }
        });

        m_webViewModel.attachToActivity(rootView);
    }

    /**
     * A failure leaves m_webViewLoaded false, so a retry that later finishes without error can
     * still be recorded as loaded.
     */
    private void onWebViewLoaded(boolean success) {
        if (success) {
            m_webViewLoaded = true;
        }
        else {
            m_webViewRoot.setVisibility(View.GONE);
            m_webViewFailedRoot.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Undocks the model from the activity.
     */
    public void detachFromActivity() {
        verifyNotClosed();

        m_webViewModel.detachFromActivity();

        // Cleared so the web view bound at the next attach reports its load result again.
        m_webViewLoaded = false;
        m_activity = null;
    }

    /**
     * Saves view model's state into the specified bundle.
     *
     * @param outState
     *     The bundle to save state into.
     */
    public void saveState(Bundle outState) {
        verifyNotClosed();

        m_webViewModel.saveState(outState);
    }

    /**
     * Restores view model's state from the specified bundle.
     *
     * @param inState
     *     The bundle to restore state from.
     */
    public void restoreState(Bundle inState) {
        m_webViewModel.restoreState(inState);
    }

    /**
     * Closes the view model. It cannot be reused after being closed.
     */
    @Override
    public void close() {
        verifyNotClosed();

        // detachFromActivity runs before m_closed is set, since it would otherwise fail its own
        // closed check.
        detachFromActivity();
        m_webViewModel.close();

        m_webViewModel = null;
        m_closed = true;
    }

    private void verifyNotClosed() {
        if (m_closed) {
            // Calling close a second time also ends here.
            throw new IllegalStateException();
        }
    }

    private void onPostSuccessful() {
        // A page start can arrive after close or while detached between activity instances; then
        // there is no activity to show the toast on or to finish.
        if (m_closed || m_activity == null) {
            return;
        }

        Toast.makeText(m_activity, R.string.share_to_lansavio_successful, Toast.LENGTH_SHORT).show();
        m_activity.finish();
    }

    private String getUrlFromIntent(Intent intent) {
        // The "Message" extra is preferred and plain EXTRA_TEXT is the fallback, while the link
        // comes only from the "Url" extra.
        String text = intent.getStringExtra("Message");
        String url = intent.getStringExtra("Url");
        if (text == null) {
            text = intent.getStringExtra(Intent.EXTRA_TEXT);
        }

        UrlPathBuilder urlPathBuilder = new UrlPathBuilder("https://sharing.example/share");
        urlPathBuilder.appendParameter("view", "partial");
        if (text != null) {
            urlPathBuilder.appendParameter("content", UrlEncoding.encode(text));
        }
        if (url != null) {
            urlPathBuilder.appendParameter("url", UrlEncoding.encode(url));
        }
        // With neither extra the page is still opened, carrying only the view parameter, and a
        // warning is logged.
        if (text == null && url == null) {
            Log.w(TAG, "Nothing to share");
        }
        return urlPathBuilder.toUrlPath();
    }

    private final class ShareToLansavioWebViewModel extends WebViewModel2 {

        public ShareToLansavioWebViewModel(int webViewId) {
            super(webViewId);
        }

        @Override
        protected boolean shouldOverrideUrlLoadingCore(String url) {
            return true;
        }

        @Override
        protected void onPageErrorCore() {
            // Errors after a successful load are ignored so they do not replace a working page
            // with the failure view.
            if (!m_webViewLoaded) {
                onWebViewLoaded(false);
            }
        }

        @Override
        protected void onPageFinishedCore() {
            // hasError keeps a page that finished after an error from counting as loaded.
            if (!m_webViewLoaded && !hasError()) {
                onWebViewLoaded(true);
            }
        }

        @Override
        protected void onLogicalPageStartedCore(String url) {
            // Leaving the share page means the post went through.
            if (!url.startsWith("https://sharing.example/share")) {
                onPostSuccessful();
            }
        }
    }
}
