/*
 * Base activity that records a coarse lifecycle state, forwards each lifecycle callback to the
 * shared activity lifecycle listener, and applies a forced locale when one is configured.
 * Subclasses hook into resume and non-configuration retention through the Core methods, because
 * onResume and onRetainCustomNonConfigurationInstance are final. m_state moves INITIALIZED,
 * CREATED, STARTED, RUNNING and back down as the framework calls onCreate, onStart,
 * onResumeFragments, onPause, onStop and onDestroy.
 */
package com.solvolio.utility.android;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.solvolio.architecture.UIContextHolder;
import com.solvolio.commonlogos.CommonLogosServices;
import com.solvolio.commonlogos.OurApp;
import com.solvolio.commonlogos.app.LocaleManager;

public abstract class ActivityBase extends AppCompatActivity {

    /**
     * Lifecycle position as seen by this class; RUNNING is set in onResumeFragments rather than
     * onResume, so it follows fragment resumption.
     */
    private ActivityState m_state = ActivityState.INITIALIZED;

    public OurApp getOurApplication() {
        return (OurApp)getApplication();
    }

    public ActivityState getState() {
        return m_state;
    }

    /**
     * Finishes and relaunches with the same intent, so the new instance starts with a null
     * savedInstanceState instead of going through recreate().
     */
    protected void recreateActivity() {
        finish();
        startActivity(getIntent());
    }

    @Override
    public final Object onRetainCustomNonConfigurationInstance() {
        // Set before the subclass hook runs, so isRetainingNonConfigurationInstance reports it
        // during teardown; nothing in this class resets it to false.
        m_isRetainingNonConfigurationInstance = true;
        return onRetainCustomNonConfigurationInstanceCore();
    }

    protected Object onRetainCustomNonConfigurationInstanceCore() {
        return null;
    }

    protected boolean isRetainingNonConfigurationInstance() {
        return m_isRetainingNonConfigurationInstance;
    }

    private boolean m_isRetainingNonConfigurationInstance;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);

        // The configuration is overridden only when a locale is forced; applyOverrideConfiguration
        // has to be called here, before the context's resources are first used.
        if (LocaleManager.isForcedLocale())
            applyOverrideConfiguration(LocaleManager.createActivityLocaleConfigurationDelta());
    }

    @Override
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    protected void onCreate(Bundle savedInstanceState) {
        // The thread policy permits everything, so disk and network use on this thread is not
        // flagged; the VM policy detects all checks but only logs them.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectAll().penaltyLog().build());
        super.onCreate(savedInstanceState);
        // Environment setup is ensured before the listener is told of onCreate.
        CommonLogosServices.getEnvironmentSetupManager().ensureSetup();
        CommonLogosServices.getActivityLifecycleListener().onCreate(this);

        // make sure that UIContext gets destroyed correctly
        getLifecycle().addObserver(new UIContextHolder.ActivityLifecycleObserver(this));

        m_state = ActivityState.CREATED;
    }

    @Override
    protected void onStart() {
        super.onStart();
        CommonLogosServices.getActivityLifecycleListener().onStart(this);
        m_state = ActivityState.STARTED;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        CommonLogosServices.getActivityLifecycleListener().onNewIntent(this);
    }

    @Override
    protected final void onResume() {
        super.onResume();
        CommonLogosServices.getActivityLifecycleListener().onResume(this);
        onResumeCore();
    }

    protected void onResumeCore() {
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        // RUNNING is reached only here, after fragments resume; onPause drops back to STARTED.
        m_state = ActivityState.RUNNING;
    }

    @Override
    protected void onPause() {
        super.onPause();
        CommonLogosServices.getActivityLifecycleListener().onPause(this);
        m_state = ActivityState.STARTED;
    }

    @Override
    protected void onStop() {
        super.onStop();
        CommonLogosServices.getActivityLifecycleListener().onStop(this);
        m_state = ActivityState.CREATED;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        CommonLogosServices.getActivityLifecycleListener().onRestart(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CommonLogosServices.getActivityLifecycleListener().onDestroy(this);
        m_state = ActivityState.DESTROYED;
    }

    @Override
    public void setTitle( CharSequence title ) {
        super.setTitle(title);
        final ActionBar supportActionBar = getSupportActionBar();
        if( supportActionBar != null )
            supportActionBar.setTitle(title);
    }
}
