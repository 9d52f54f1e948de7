/*
 * Runs a multi-step web wizard inside a dialog that cannot be cancelled, keeping one WebView per
 * step stacked in a ViewFlipper. Next runs the page's own script to advance, and the WebViewClient
 * catches the navigation that follows, pushes a fresh step view and loads the URL there; Back pops
 * the top step and shows the one below it without reloading. After each page finishes, the page is
 * asked whether another step exists, and the answer labels the positive button Next or Done. When
 * a URL starting with the finished address arrives, the host activity is notified and the dialog
 * is dismissed. The fields m_currentWebView and m_progressBar track the views of the step on top.
 */
package com.solvolio.commonlogos;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.lansavio.account.OurAccountManager;
import com.google.common.base.Objects;
import com.solvolio.utility.RunnableOfT;
import com.solvolio.utility.android.WebViewUtility;

import java.util.Locale;

/**
 * A dialog that walks the user through the Lansavio account set up wizard, one web page per step.
 */
public final class LansavioCommunityWizardFragment extends DialogFragment
{
    private static final String WIZARD_URL = LogosBaseUri.getBaseUri().lansavioServer
            + "account/setup?view=partial&v=2";
    /**
     * Matched as a prefix of the lowercased URL in shouldOverrideUrlLoading; any URL that starts
     * with it ends the wizard.
     */
    private static final String WIZARD_FINISHED_URL = LogosBaseUri.getBaseUri().lansavioServer + "?view=partial";

    public interface LansavioCommunityWizardListener
    {
        void onLansavioCommunityWizardCompleted();
    }

    /**
     * Not cancelable, so back presses and outside touches do not dismiss it; only the finished URL
     * closes the dialog.
     */
    public static LansavioCommunityWizardFragment newInstance()
    {
        LansavioCommunityWizardFragment fragment = new LansavioCommunityWizardFragment();
        fragment.setCancelable(false);
        return fragment;
    }

    /**
     * Fragments need a public no-argument constructor so the framework can re-create them.
     */
    public LansavioCommunityWizardFragment()
    {
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // Throws ClassCastException unless the host activity implements
        // LansavioCommunityWizardListener.
        m_listener = (LansavioCommunityWizardListener) activity;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.loading);
        // The listeners are null here because AlertDialog's own button handling dismisses the
        // dialog; onShow puts listeners on the Button views directly so the dialog stays open.
        builder.setPositiveButton(R.string.next, null);
        builder.setNegativeButton(R.string.back, null);

        View viewsToPush = createViews();
        m_viewFlipper = (ViewFlipper) LayoutInflater.from(getActivity())
                .inflate(R.layout.fragment_lansavio_community_wizard, null);
        m_viewFlipper.addView(viewsToPush);
        m_viewFlipper.setDisplayedChild(0);

        builder.setView(m_viewFlipper);

        final AlertDialog alertDialog = builder.create();

        alertDialog.setOnShowListener(new DialogInterface.OnShowListener()
        {
            @Override
            public void onShow(DialogInterface dialog)
            {
                // The buttons only exist once the dialog is shown, which is why they are fetched
                // here and not in the builder.
                m_nextButton = alertDialog.getButton(Dialog.BUTTON_POSITIVE);
                m_previousButton = alertDialog.getButton(Dialog.BUTTON_NEGATIVE);

                m_nextButton.setOnClickListener(m_nextListener);
                m_previousButton.setOnClickListener(m_previousListener);

                // The first step has nothing to go back to.
                m_previousButton.setEnabled(false);

                // Load set-up page
                m_currentWebView.loadUrl(WIZARD_URL, OurAccountManager.getInstance().getWebViewHeaders());
            }
        });

        return alertDialog;
    }

    private View createViews()
    {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.wizard_view, m_viewFlipper, false);
        m_currentWebView = (WebView) view.findViewById(R.id.webview);
        WebViewUtility.initializeWebView(m_currentWebView, m_onJsAlertRunnable, m_onReceivedTitleRunnable);
        m_currentWebView.setWebViewClient(m_webViewClient);
        m_progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);

        return view;
    }

    private void updateWizardButtons()
    {
        // Back is enabled only when more than one step is stacked.
        m_previousButton.setEnabled(m_viewFlipper.getChildCount() != 1);
        // The callback must be stored before the query runs, because the alert handler takes the
        // next answer it receives and then clears the callback.
        m_pendingOperation = new RunnableOfT<Boolean>()
        {
            @Override
            public void run(Boolean answer)
            {
                if (answer != null)
                {
                    // A true answer keeps Next; false turns the button into Done, which still
                    // advances the page script.
                    m_nextButton.setText(answer ? R.string.next : R.string.done);
                }
            }
        };
        WizardCommand.CAN_GO_TO_NEXT.execute(m_currentWebView);
    }

    /**
     * JavaScript commands that we run on the web page to navigate the wizard.
     */
    private enum WizardCommand
    {
        NONE(""),
        CAN_GO_TO_NEXT("alert(lansavio.accountSetup.hasNext())"),
        GO_TO_NEXT("lansavio.accountSetup.next()"),
        CAN_GO_TO_PREVIOUS("alert(lansavio.accountSetup.hasPrevious())"),
        GO_TO_PREVIOUS("lansavio.accountSetup.previous()");

        final private String m_command;

        WizardCommand(String command)
        {
            m_command = command;
        }

        /**
         * Runs the script in the page by loading it as a javascript: URL; the hasNext and
         * hasPrevious queries report their answer through alert().
         */
        public void execute(WebView webView)
        {
            webView.loadUrl("javascript:" + m_command);
        }
    }

    private final View.OnClickListener m_nextListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            // Clicks are ignored while a page is loading, shown by the visible progress bar.
            if (m_progressBar == null || m_progressBar.getVisibility() == View.VISIBLE)
                return;

            // Marks that the next intercepted navigation should open a new step rather than
            // replace the current page.
            m_expectingWizardMoveNext = true;
            WizardCommand.GO_TO_NEXT.execute(m_currentWebView);
        }
    };

    private final View.OnClickListener m_previousListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            if (m_progressBar == null || m_progressBar.getVisibility() == View.VISIBLE)
                return;

            // Flip back first, then drop the top child: with 3 steps showing index 2, showPrevious
            // shows index 1 and index 2 is removed, leaving 2 steps.
            m_viewFlipper.showPrevious();
            m_viewFlipper.removeViewAt(m_viewFlipper.getChildCount() - 1);
                View child = m_viewFlipper.getChildAt(m_viewFlipper.getChildCount() - 1);
                // The new last child becomes the current step; its page is kept, so only the title
                // and visibility are restored.
                m_currentWebView = (WebView) child.findViewById(R.id.webview);
                m_progressBar = (ProgressBar) child.findViewById(R.id.progress_bar);
                m_onReceivedTitleRunnable.run(m_currentWebView.getTitle());
                m_progressBar.setVisibility(View.GONE);
                m_currentWebView.setVisibility(View.VISIBLE);
                updateWizardButtons();
        }
    };

    private final WebViewClient  m_webViewClient = new WebViewClient()
    {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            Log.v("LansavioCommunityWizardFragment", "Wizard loading:" + url);

            if (url.toLowerCase(Locale.ENGLISH).startsWith(WIZARD_FINISHED_URL))
            {
                m_listener.onLansavioCommunityWizardCompleted();
                getDialog().dismiss();
            }
            else
            {
                if (m_expectingWizardMoveNext)
                {
                    // Add new WebView behind the current one and first flip to it and then load content.
                    View viewsToPush = createViews();
                    m_viewFlipper.addView(viewsToPush);
                    m_viewFlipper.showNext();

                    // Account headers go only to the wizard's own server.
                    if (isLansavioServerUrl(url))
                        m_currentWebView.loadUrl(url, OurAccountManager.getInstance().getWebViewHeaders());
                    else
                        m_currentWebView.loadUrl(url);
                }
                else
                {
                    // Navigation not caused by Next reloads in the same step.
                    if (isLansavioServerUrl(url))
                        view.loadUrl(url, OurAccountManager.getInstance().getWebViewHeaders());
                    else
                        view.loadUrl(url);
                }

            }
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            m_currentWebView.setVisibility(View.GONE);
            m_progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            m_progressBar.setVisibility(View.GONE);
            m_currentWebView.setVisibility(View.VISIBLE);
            // Cleared after any page finishes, so only the first navigation after a Next click
            // pushes a step.
            m_expectingWizardMoveNext = false;

            // Update next button text on this page.
            updateWizardButtons();
        }
    };

    /**
     * Matches when host and scheme are equal ignoring case and the ports are equal; getPort is -1
     * when no port is written, so an explicit 443 does not match an omitted one.
     */
    private static boolean isLansavioServerUrl(String url)
    {
        Uri server = Uri.parse(LogosBaseUri.getBaseUri().lansavioServer);
        Uri target = Uri.parse(url);
        String host = server.getHost();
        String scheme = target.getScheme();
        return host != null && host.equalsIgnoreCase(target.getHost())
                && scheme != null && scheme.equalsIgnoreCase(server.getScheme())
                && server.getPort() == target.getPort();
    }

    private final RunnableOfT<String> m_onJsAlertRunnable = new RunnableOfT<String>()
    {
        @Override
        public void run(String value)
        {
            Log.d("LansavioCommunityWizardFragment", value);

            // Only "true" or "1" count as yes; anything else, null included, is false.
            boolean answer = Objects.equal("true", value) || Objects.equal("1", value);

            // The callback runs once and is cleared, so later alerts are only logged.
            if (m_pendingOperation != null)
            {
                m_pendingOperation.run(answer);
                m_pendingOperation = null;
            }
        }
    };

    private final RunnableOfT<String> m_onReceivedTitleRunnable = new RunnableOfT<String>()
    {
        @Override
        public void run(String title)
        {
            Dialog dialog = getDialog();
            // getDialog is null before the dialog is created and after it is dismissed.
            if (dialog != null)
                dialog.setTitle(title);
        }
    };

    private ViewFlipper      m_viewFlipper;
    private WebView          m_currentWebView;

    private Button           m_previousButton;
    private Button           m_nextButton;
    private ProgressBar      m_progressBar;

    /**
     * Set in onAttach; called once the finished URL is reached.
     */
    private LansavioCommunityWizardListener m_listener;
    /**
     * Waits for the next alert answer from the page; null when no query is outstanding.
     */
    private RunnableOfT<Boolean> m_pendingOperation;
    /**
     * True from a Next click until the next page finishes loading.
     */
    private boolean m_expectingWizardMoveNext;
}
