/*
 * Hosts a preference fragment under a toolbar with an up button. The optional intent extras
 * "AppSettings", "ResourceId" and "SettingsToDisplay" are passed to the fragment, with defaults of
 * false, null and null when extras are absent.
 */
package com.solvolio.commonlogos;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.solvolio.commonlogos.preferredbible.LogosPreferenceFragment;

public final class SettingsActivity extends ApplicationActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);
        m_toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(m_toolbar);

        ActionBar actionBar = getSupportActionBar();

        actionBar.setDisplayHomeAsUpEnabled(true);

        boolean appSpecificSettings = false;
        String bibleIdKey = null;
        SettingsToDisplay settingsToDisplay = null;

        if(getIntent().getExtras() != null)
        {
            Bundle bundle = getIntent().getExtras();
            appSpecificSettings = bundle.getBoolean("AppSettings", false);
            bibleIdKey = bundle.getString("ResourceId", null);
            settingsToDisplay = (SettingsToDisplay) bundle.getParcelable("SettingsToDisplay");
        }

        // Only on first creation; after a recreation the fragment manager restores the fragment it
        // already holds, and adding another would stack a duplicate.
        if (savedInstanceState == null)
        {
            // This activity always passes false for fromWelcome.
            launchPreferenceFragment(appSpecificSettings, bibleIdKey, false, settingsToDisplay);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                // The up button closes this screen instead of navigating to a parent activity.
                finish();

                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void launchPreferenceFragment(boolean appSpecificSettings, String bibleId, boolean fromWelcome, SettingsToDisplay settingsToDisplay)
    {
        getFragmentManager()
            .beginTransaction()
            .add(R.id.container, LogosPreferenceFragment.newInstance(appSpecificSettings, bibleId, fromWelcome, settingsToDisplay))
            .commit();
    }

    @Override
    protected boolean canListenForAvailablePresentationsOnResume()
    {
        // This screen does not listen for available presentations when it resumes.
        return false;
    }
}
