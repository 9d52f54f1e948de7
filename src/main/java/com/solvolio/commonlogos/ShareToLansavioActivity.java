/*
 * Hosts ShareToLansavioModel and keeps it alive across configuration changes. onCreate reuses a
 * retained model when one exists; otherwise it creates one and loads the launching intent only on
 * a fresh start. onRetainCustomNonConfigurationInstanceCore hands the model forward, and onDestroy
 * detaches it when it is being retained or closes it otherwise. Bundle saving and restoring are
 * passed straight to the model.
 */
package com.solvolio.commonlogos;

import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.widget.Toolbar;

/**
 * An activity for sharing messages using the sharing web site.
 */
public final class ShareToLansavioActivity extends ApplicationActivity {

    private ShareToLansavioModel m_model;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_to_lansavio);

        m_toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(m_toolbar);

        // Load from instance state.
        m_model = (ShareToLansavioModel)getLastCustomNonConfigurationInstance();
        // A retained model already holds its URL and web view state, so it is only rebound to the
        // new views and the intent is not loaded again.
        if (m_model != null) {
            Log.i("ShareToLansavioActivity", "Loading ShareToLansavioActivity from previous NonConfig instance");
            m_model.attachToActivity(this, findViewById(android.R.id.content));
            return;
        }

        m_model = new ShareToLansavioModel();
        m_model.attachToActivity(this, findViewById(android.R.id.content));

        // When a bundle exists, onRestoreInstanceState runs later and restores the web view state
        // into this new model.
        if (savedInstanceState != null) {
            // The model will be restored later on, nothing to do here.
            return;
        }

        m_model.loadIntent(getIntent());
    }

    @Override
    protected Object onRetainCustomNonConfigurationInstanceCore() {
        return m_model;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // A model carried into the next activity instance must stay open, because once closed
        // every later attach or save would throw IllegalStateException; so it is only detached
        // here.
        if (isRetainingNonConfigurationInstance()) {
            m_model.detachFromActivity();
        }
        else {
            m_model.close();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        m_model.restoreState(state);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        m_model.saveState(outState);
    }

    @Override
    protected String getTrackPage() {
        return "/share/lansavio";
    }
}
