/*
 * onCreate puts the master switch in the action bar's custom view and, on first creation, builds
 * the fragment by reflection from the subclass's type argument; after recreation it finds the
 * restored fragment instead. onResumeCore flushes fragment transactions, sets m_isListening,
 * copies getIsEnabled into the switch and preferences, and attaches listeners; onPause detaches
 * them and clears the flag. m_isListening decides whether setIsEnabled puts the switch listener
 * back, so a state pushed in from elsewhere never calls onIsEnabledChanged. Only a user's toggle
 * while resumed reaches onIsEnabledChanged.
 */
package com.solvolio.commonlogos;

import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.view.MenuItem;
import android.widget.CompoundButton;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import java.lang.reflect.ParameterizedType;

/**
 * A settings screen for one feature: a master on/off switch in the action bar, and below it the
 * feature's preference fragment (the type argument), which is enabled only while the switch is on.
 * The fragment gets the activity's extras as its arguments. Subclasses read and write the switch's
 * state, and attach listeners that call setIsEnabled when the state changes elsewhere.
 */
public abstract class MasterPreferenceActivity<TFragment extends PreferenceFragment> extends ApplicationActivity
{
    /**
     * Found in the action bar's custom view in onCreate; every later method assumes it is set.
     */
    private SwitchCompat m_masterSwitch;
    /**
     * Null until onCreate; after recreation it is the fragment the FragmentManager restored.
     */
    private TFragment m_fragment;

    /** String resource of the screen's title. */
    public abstract int getPreferenceNameId();

    /** The current state of the feature. */
    public abstract boolean getIsEnabled();

    /** Called when the user turns the switch on or off. */
    public abstract void onIsEnabledChanged(boolean isEnabled);

    /**
     * Called when the screen becomes active; subclasses start listening for changes made
     * elsewhere here.
     */
    public void onAttachPreferenceListener()
    {
        // Overrides should call through, or the switch's toggles reach neither onIsEnabledChanged
        // nor the preferences.
        m_masterSwitch.setOnCheckedChangeListener(m_switchListener);
    }

    /**
     * Called when the screen stops being active; subclasses stop listening here.
     */
    public void onDetachPreferenceListener()
    {
        m_masterSwitch.setOnCheckedChangeListener(null);
    }

    /**
     * Shows the state in the switch and enables the preferences to match, without calling
     * onIsEnabledChanged.
     */
    public void setIsEnabled(boolean isEnabled)
    {
        // Removing the listener first keeps this programmatic setChecked from firing
        // onIsEnabledChanged.
        m_masterSwitch.setOnCheckedChangeListener(null);
        m_masterSwitch.setChecked(isEnabled);
        // While paused the listener stays off, so a call after onPause leaves the switch silent.
        m_masterSwitch.setOnCheckedChangeListener(m_isListening ? m_switchListener : null);

        // With no fragment, or a screen not built yet, only the switch is updated.
        PreferenceScreen preferenceScreen = m_fragment != null ? m_fragment.getPreferenceScreen() : null;
        if (preferenceScreen != null)
            preferenceScreen.setEnabled(isEnabled);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);
        m_toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(m_toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getPreferenceNameId());
        actionBar.setCustomView(R.layout.action_bar_master_switch);
        actionBar.setDisplayShowCustomEnabled(true);
        m_masterSwitch = (SwitchCompat) actionBar.getCustomView().findViewById(R.id.action_bar_switch);

        if (savedInstanceState == null)
        {
            // The fragment class is the subclass's type argument, e.g. the
            // BibleTextOnlyPreferenceFragment of BibleTextOnlyPreferenceActivity.
            Class<TFragment> fragmentClass = (Class<TFragment>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
            try
            {
                // Needs a public no-argument constructor on the fragment class.
                m_fragment = fragmentClass.newInstance();
            }
            catch (InstantiationException | IllegalAccessException e)
            {
                throw new IllegalStateException("Could not create " + fragmentClass.getName(), e);
            }

            Bundle arguments = getIntent().getExtras();
            // The fragment always gets a bundle, empty when the intent has no extras.
            m_fragment.setArguments(arguments != null ? arguments : new Bundle());
            getFragmentManager().beginTransaction().add(R.id.container, m_fragment).commit();
        }
        else
        {
            // After recreation the FragmentManager has already re-added the fragment, so adding
            // another would duplicate it.
            m_fragment = (TFragment) getFragmentManager().findFragmentById(R.id.container);
        }
    }

    @Override
    protected void onResumeCore()
    {
        super.onResumeCore();

        // The fragment's preferences exist once its transaction has run.
        getFragmentManager().executePendingTransactions();
        // Set before setIsEnabled, so that call puts the switch listener back.
        m_isListening = true;
        // Re-read on every resume, picking up changes made while the screen was paused.
        setIsEnabled(getIsEnabled());
        onAttachPreferenceListener();
    }

    @Override
    protected void onPause()
    {
        // Listeners come off before the pause, so nothing fires while the screen is inactive.
        onDetachPreferenceListener();
        m_isListening = false;

        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home)
        {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * True only between onResumeCore and onPause.
     */
    private boolean m_isListening;

    private final CompoundButton.OnCheckedChangeListener m_switchListener = new CompoundButton.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
            // The subclass hears the change first; the preferences are then enabled to match.
            onIsEnabledChanged(isChecked);

            PreferenceScreen preferenceScreen = m_fragment != null ? m_fragment.getPreferenceScreen() : null;
            if (preferenceScreen != null)
                preferenceScreen.setEnabled(isChecked);
        }
    };
}
