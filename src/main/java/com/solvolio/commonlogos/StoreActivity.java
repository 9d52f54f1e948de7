/*
 * Hosts the in-app store web page, opened through static helpers that return false and start
 * nothing when the context is null or in-app purchasing is disallowed. The page lives in a
 * StoreModel, which is reused from getLastCustomNonConfigurationInstance when one is available and
 * otherwise created and fed the launch intent. onDestroy detaches the model while
 * isRetainingNonConfigurationInstance holds and closes it otherwise. Lifecycle calls pause and
 * resume the model's WebView, back walks the web history first, and page load progress drives the
 * layout's progress bar.
 */
package com.solvolio.commonlogos;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;

import com.solvolio.utility.android.ApplicationUtility;
import com.solvolio.utility.android.ProgressBarDisplayHelper;

public final class StoreActivity extends ApplicationActivity
{
    private StoreModel m_model;
    private ProgressBarDisplayHelper m_progressBarDisplayHelper;

    public static boolean startStoreActivityHome(Context context, String referrer)
    {
        Intent intent = createStoreIntent(context);

        if (intent != null)
        {
            Log.i("StoreActivity", "Opening Store Home page");
            context.startActivity(intent);
        }

        // Returns whether the store was opened, so callers can fall back when purchasing is
        // disabled.
        return intent != null;
    }

    public static boolean startStoreActivityForResource(Context context, String referrer, String resourceId)
    {
        Intent intent = createStoreIntent(context);

        if (intent != null)
        {
            Log.i("StoreActivity", "Opening Store for resource = " + resourceId);
            intent.putExtra("resourceId", resourceId);
            context.startActivity(intent);
        }

        return intent != null;
    }

    public static boolean startStoreActivityForAudio(Context context, String referrer)
    {
        Intent intent = createStoreIntent(context);

        if (intent != null)
        {
            Log.i("StoreActivity", "Opening Store for audio");
            intent.putExtra("audio", true);
            context.startActivity(intent);
        }

        return intent != null;
    }

    @Override public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setTitle(R.string.store);
        setContentView(R.layout.store);

        m_toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(m_toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        m_progressBarDisplayHelper = new ProgressBarDisplayHelper((ProgressBar) findViewById(R.id.progressBar));

        // A retained model is reused as it is, keeping the loaded page and skipping the intent
        // load.
        m_model = (StoreModel) getLastCustomNonConfigurationInstance();
        if (m_model != null)
        {
            Log.i("StoreActivity", "Loading StoreActivity from previous NonConfig instance");
            return;
        }

        m_model = new StoreModel(getOurApplication().getStoreProvider());
        m_model.attachActivity(this);

        // When saved state exists, the page comes back through onRestoreInstanceState instead of
        // reloading the intent.
        if (savedInstanceState != null)
            return;

        m_model.loadIntent(getIntent());
    }

    @Override public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override protected void onPause()
    {
        super.onPause();
        WebView webView = m_model.getWebView();
        if (webView != null)
            webView.onPause();
    }

    @Override protected void onResumeFragments()
    {
        WebView webView = m_model.getWebView();
        if (webView != null)
            webView.onResume();

        super.onResumeFragments();
    }

    @Override protected void onDestroy()
    {
        super.onDestroy();

        m_model.verifyNotClosed();

        // Detaching keeps the model for the next instance; close releases it when none will
        // follow.
        if (isRetainingNonConfigurationInstance())
            m_model.detachActivity();
        else
            m_model.close();

        m_progressBarDisplayHelper.onDestroy();
    }

    @Override public void onBackPressed()
    {
        // Back first walks the web history; only when there is no earlier page does the activity
        // handle back normally.
        if (m_model == null || !m_model.navigateBack())
            super.onBackPressed();
    }

    @Override public boolean onKeyLongPress(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            // A long press on back closes the store at once, skipping the web history.
            finish();
            return true;
        }

        return super.onKeyLongPress(keyCode, event);
    }

    public void setWebViewProgress(int progress)
    {
        m_progressBarDisplayHelper.setProgress(progress);
    }

    @Override protected void onNewIntent(Intent intent)
    {
        m_model.verifyNotClosed();
        // With FLAG_ACTIVITY_REORDER_TO_FRONT a running store receives new requests here;
        // setIntent keeps getIntent current before the model loads the new target.
        setIntent(intent);
        m_model.loadIntent(intent);
    }

    @Override protected void onRestoreInstanceState(Bundle saved_state)
    {
        super.onRestoreInstanceState(saved_state);
        m_model.restoreState(saved_state);
    }

    @Override protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        m_model.saveState(outState);
    }

    private static Intent createStoreIntent(Context context)
    {
        // The event is sent on every attempt, even when the store then does not open.
        TrackerUtility.sendEvent("Library", "Open Store");

        if (context == null)
            return null;

        boolean showInAppPurchasingUI = LogosServices.getInAppPurchasingManager(ApplicationUtility.getApplicationContext()).allowInAppPurchasing();

        if (showInAppPurchasingUI)
            return new Intent(context, StoreActivity.class)
                    .setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        return null;
    }

    @Override protected String getTrackPage()
    {
        return "/store";
    }
}
