/*
 * Shows one community notes group's feed in an embedded WebView, with handling for being offline
 * and for load failures. newInstance stores the group name and token as arguments. onViewCreated
 * reads them, starts a NetworkConnectivityMonitor that slides an offline banner in and out, and
 * calls loadCommunityNotes. The inner WebViewClient records errors in m_successful, and
 * onPageFinished passes that flag to pageLoaded, which shows either the web view or an error group
 * whose button retries the load. Links from the page, and the options menu item, open in
 * FullscreenWebActivity unless CommonUrlUtility handles them first.
 */
package com.solvolio.commonlogos.communitynotes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;

import com.lansavio.account.OurAccountManager;
import com.solvolio.commonlogos.ApplicationActivity;
import com.solvolio.commonlogos.CommonUrlOptions;
import com.solvolio.commonlogos.CommonUrlUtility;
import com.solvolio.commonlogos.FullscreenWebActivity;
import com.solvolio.commonlogos.LogosBaseUri;
import com.solvolio.commonlogos.LogosServices;
import com.solvolio.commonlogos.R;
import com.solvolio.commonlogos.SettingsModel;
import com.solvolio.digitallibrary.ResourceDisplaySettings;
import com.solvolio.utility.android.MenuItemUtility;
import com.solvolio.utility.android.NetworkConnectivityMonitor;
import com.solvolio.utility.android.WebViewUtility;
import com.solvolio.utility.net.UrlPathBuilder2;

import java.util.EnumSet;

public class CommunityNotesToolDetailFragment extends Fragment {
    private View m_errorGroup;
    private Button m_errorButton;
    private TextView m_errorMessage;
    private TextView m_offlineNotification;
    private ProgressBar m_progress;

    private NetworkConnectivityMonitor m_networkMonitor;
    private SettingsModel m_settingsModel;
    private WebView m_webView;
    private String m_groupName;
    private String m_groupToken;
    /**
     * True until onReceivedError fires for the current attempt. loadCommunityNotes resets it, so
     * pageLoaded can tell a clean finish from a failed one.
     */
    private boolean m_successful;

    private final View.OnClickListener m_retryListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            loadCommunityNotes();
        }
    };

    private final NetworkConnectivityMonitor.OnNetworkConnectivityChangedListener m_onNetworkConnectionChanged =
            new NetworkConnectivityMonitor.OnNetworkConnectivityChangedListener() {
                @Override
                public void onNetworkConnectivityChanged(final boolean wasConnected, final boolean isConnected, final boolean wasWifi, final boolean isWifi) {
                    // Without an activity there is no context for the animation, so the change is
                    // ignored.
                    if (getActivity() == null)
                        return;

                    if (isConnected) {
                        m_offlineNotification.startAnimation(AnimationUtils
                                .loadAnimation(getActivity(), R.anim.slide_out_top));
                        m_offlineNotification.setVisibility(View.GONE);
                    } else {
                        m_offlineNotification.setVisibility(View.VISIBLE);
                        m_offlineNotification.startAnimation(AnimationUtils
                                .loadAnimation(getActivity(), R.anim.slide_in_top));
                    }
                }
            };

    /**
     * The group name and token travel in the arguments bundle, and onViewCreated reads them back
     * from getArguments.
     */
    public static CommunityNotesToolDetailFragment newInstance(String groupName, String groupToken) {
        Bundle args = new Bundle();
        args.putString("groupName", groupName);
        args.putString("groupToken", groupToken);

        CommunityNotesToolDetailFragment result = new CommunityNotesToolDetailFragment();
        result.setArguments(args);
        return result;
    }

    public CommunityNotesToolDetailFragment() {
        setHasOptionsMenu(true);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // getNotesUrl reads the colour scheme from this settings model, so URLs can only be built
        // after attach.
        Context context = activity.getApplicationContext();
        m_settingsModel = LogosServices.getSettingsModel(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.group_feed, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle args = getArguments();
        m_groupName = args.getString("groupName");
        m_groupToken = args.getString("groupToken");
        
        // In the two-pane layout the title is left alone; only the single-pane layout shows the
        // group name as the activity title.
        if (!getResources().getBoolean(R.bool.community_notes_tool_has_two_panes))
            getActivity().setTitle(m_groupName);

        m_networkMonitor = new NetworkConnectivityMonitor(getActivity());
        // Monitoring starts here and stops in onDestroyView.
        m_networkMonitor.startMonitoring(m_onNetworkConnectionChanged);

        m_offlineNotification = (TextView) view.findViewById(R.id.group_offline_notification);
        // The banner is only hidden here when connected. Otherwise its layout visibility stands
        // until the listener reports a change.
        if (m_networkMonitor.isConnected()) {
            m_offlineNotification.setVisibility(View.GONE);
        }

        m_progress = (ProgressBar) view.findViewById(R.id.group_loading_progress);
        m_progress.setVisibility(View.GONE);

        m_errorGroup = view.findViewById(R.id.groups_error_view);
        m_errorButton = (Button) view.findViewById(R.id.groups_retry_button);
        m_errorMessage = (TextView) view.findViewById(R.id.groups_error_message);
        m_webView = (WebView) view.findViewById(R.id.group_webview);

        m_webView.setBackgroundColor(Color.TRANSPARENT);
        WebViewUtility.initializeWebView(m_webView);
        m_webView.setWebViewClient(new CommunityNotesWebViewClient());

        loadCommunityNotes();
    }

    @Override
    public void onDestroyView() {
        if (m_networkMonitor != null) {
            m_networkMonitor.stopMonitoring();
        }

        super.onDestroyView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // 700 is both the item id and its order, and onOptionsItemSelected matches the same
        // number.
        int viewId = 700;
        MenuItem viewItem = menu.add(Menu.NONE, viewId, viewId, R.string.open_in_browser);
        viewItem.setIcon(MenuItemUtility.getMenuDrawable(getActivity(), R.drawable.ic_menu_fullscreen));

        MenuItemCompat.setShowAsAction(viewItem, MenuItem.SHOW_AS_ACTION_IF_ROOM);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        switch (itemId) {
            case 700:
                // The menu opens the full page, so the non-embedded URL is built, with neither
                // view=partial nor a theme.
                String notesUrl = getNotesUrl(false);
                showFullscreenView(notesUrl);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void loadCommunityNotes() {
        // Offline, no request is made; pageLoaded(false) shows the error view with its retry
        // button.
        if (!m_networkMonitor.isConnected()) {
            pageLoaded(false);
            return;
        }

        hideErrorView();
        if (m_webView != null) {
            // The flag is reset so an error from the previous attempt does not mark this one as
            // failed, and the blank page replaces the old content before the notes request.
            m_successful = true;
            m_webView.loadUrl("about:blank");
            m_progress.setVisibility(View.VISIBLE);
            // The notes request carries the account manager's web view headers.
            m_webView.loadUrl(getNotesUrl(true), OurAccountManager.getInstance().getWebViewHeaders());
        }
    }

    private String getNotesUrl(boolean isEmbedded) {
        // Example: token abc, embedded, with the low-light scheme, gives base +
        // v1/abc/notes?view=partial&theme=low-light. The non-embedded form is just base +
        // v1/abc/notes, so "&theme" never appears without the "?".
        String url = LogosBaseUri.getBaseUri().communityNotesViewerLansavioServer + "v1/" + m_groupToken + "/notes";
        if (isEmbedded) {
            url += "?view=partial";
        }

        // The low-light theme is only requested for the embedded view
        if (m_settingsModel.getColorScheme() == ResourceDisplaySettings.ColorScheme.LOW_LIGHT && isEmbedded) {
            url += "&theme=low-light";
        }

        return url;
    }

    private class CommunityNotesWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every link is consumed. With no activity the link is dropped; otherwise
            // CommonUrlUtility may handle it with no options, and anything it declines opens
            // fullscreen.
            ApplicationActivity applicationActivity = (ApplicationActivity)getActivity();
            if (applicationActivity == null) {
                return true;
            }

            if (CommonUrlUtility.handleUrl(url, view.getContext(), EnumSet.noneOf(CommonUrlOptions.class))) {
                return true;
            }

            showFullscreenView(url);

            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (m_progress != null) {
                m_progress.setVisibility(View.VISIBLE);
            }

            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Also runs for blank pages; m_successful decides between the web view and the error
            // view.
            pageLoaded(m_successful);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Log.e("CommunityNotesToolDetailFragment", "Error loading url. errorCode=" + errorCode + ", description=" + description + ", url=" + failingUrl);

            // A blank page replaces the failed one, and the cleared flag makes the following
            // onPageFinished show the error view.
            if (m_webView != null) {
                m_webView.loadUrl("about:blank");
            }

            m_successful = false;
        }
    }

    /**
     * Nothing opens while offline or detached. Example: a URL with a notify parameter is rebuilt
     * by UrlPathBuilder2 without notify, then passed to FullscreenWebActivity as the url extra.
     */
    private void showFullscreenView(String url) {
        if (!m_networkMonitor.isConnected()) return;

        Activity activity = getActivity();
        if (activity == null || url == null) return;

        String urlPath = url;
        if (url.contains("notify=")) {
            UrlPathBuilder2 builder = new UrlPathBuilder2(url);
            urlPath = builder.removeParameter("notify").toUrlPath();
        }

        Intent intent = new Intent(activity, FullscreenWebActivity.class).putExtra("url", urlPath);
        activity.startActivity(intent);
    }

    /**
     * Ends a load attempt: hides the spinner, then shows exactly one of the web view or the error
     * group.
     */
    private void pageLoaded(boolean shouldShow) {
        if (m_progress != null) {
            m_progress.setVisibility(View.GONE);
        }

        if (m_webView != null) {
            m_webView.setVisibility(shouldShow ? View.VISIBLE : View.GONE);
        }

        if (shouldShow) {
            hideErrorView();
        } else {
            showErrorView();
        }
    }

    /**
     * Returns early if the views were not found. Otherwise each showing resets the message, the
     * caption and the retry listener.
     */
    private void showErrorView() {
        if (m_errorGroup == null || m_errorMessage == null || m_errorButton == null) {
            return;
        }
        m_errorGroup.setVisibility(View.VISIBLE);
        m_errorMessage.setText(R.string.groups_error_message);
        m_errorButton.setText(R.string.retry_generic_caption);
        m_errorButton.setOnClickListener(m_retryListener);
    }

    private void hideErrorView() {
        if (m_errorGroup != null) {
            m_errorGroup.setVisibility(View.GONE);
        }
    }
}
