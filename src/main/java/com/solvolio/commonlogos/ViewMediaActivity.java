/*
 * Full-screen host for a ViewMediaModel, which does the media work; the activity forwards
 * lifecycle, touch, key and permission events to it. The model survives configuration changes as
 * the non-configuration instance: on recreation it is reattached rather than rebuilt. On destroy
 * it is only detached when it is being retained, and closed otherwise. A new model is built from
 * the saved state or, on first launch, from the intent extras.
 */
package com.solvolio.commonlogos;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.solvolio.digitallibrary.ResourcePosition;
import com.solvolio.utility.android.DeviceSpecificParameters;

public final class ViewMediaActivity extends ApplicationActivity
{
    private ViewMediaModel m_viewMediaModel;

    /**
     * Run by the delayed menu-key handler to toggle the metadata overlay. It checks for null
     * because the model may be gone by the time it runs.
     */
    private final Runnable m_customMenuKeyRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            if(m_viewMediaModel != null)
                m_viewMediaModel.toggleMetadataOverlay();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The theme is set before super.onCreate so that it applies to the window being created.
        setTheme(R.style.CommonNormalDarkDecor);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.media_view);

        setFullScreen();
        hideSystemUI();
        DeviceSpecificParameters.setDecorationOffsets(
            findViewById(R.id.header),
            findViewById(R.id.footer),
            findViewById(R.id.media_view_footer));

        m_viewMediaModel = (ViewMediaModel) getLastCustomNonConfigurationInstance();

        if(m_viewMediaModel != null)
        {
            Log.i("ViewMediaActivity", "Retrieved NonConfigurationInstance");
            m_viewMediaModel.attachActivity(this);
            // Returns early so the retained model keeps its current state instead of being rebuilt
            // from a bundle.
            return;
        }

        // On first launch there is no saved state, so the extras set by ViewMediaManager serve as
        // the construction bundle. With neither, the activity finishes without a model.
        if(savedInstanceState == null && getIntent() != null)
            savedInstanceState = getIntent().getExtras();
        if(savedInstanceState == null)
            finish();
        else
            m_viewMediaModel = new ViewMediaModel(this, savedInstanceState);
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        if(m_viewMediaModel != null)
            m_viewMediaModel.onStart();
    }

    @Override
    public void onBackPressed()
    {
        // The current position goes back to the caller only when a caller id was supplied, which
        // is also when ViewMediaManager launches the activity for a result.
        ResourcePosition resourcePosition = m_viewMediaModel.getResourcePosition();
        if(resourcePosition != null && m_viewMediaModel.getCallerId() != null)
        {
            Uri uri = LogosUriUtility.createLogosResUri(resourcePosition);
            Intent intent = new Intent();
            intent.setData(uri);
            intent.putExtra("CallerId", m_viewMediaModel.getCallerId());
            setResult(RESULT_OK, intent);
        }

        finish();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstanceCore()
    {
        return m_viewMediaModel;
    }

    @Override
    protected String getTrackPage()
    {
        return "/media_view";
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // A menu key press is taken over to toggle the overlay only when a model exists; otherwise
        // it goes to the default handling.
        if(m_viewMediaModel != null && DeviceSpecificParameters.menuKeyDownDelayHandler(keyCode, event, m_customMenuKeyRunnable))
        	return true;

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        if(m_viewMediaModel != null)
            m_viewMediaModel.handleTouchEvent(ev);

        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        // Only replaces the stored intent; the current model is not rebuilt from it.
        setIntent(intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        m_viewMediaModel.onSaveInstanceState(outState);
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        if(m_viewMediaModel != null)
            m_viewMediaModel.onPause();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        if(m_viewMediaModel == null)
            return;

        // During a configuration change the model is only detached, so the next instance can
        // reattach it; otherwise it is closed and dropped.
        if(isRetainingNonConfigurationInstance())
        {
            m_viewMediaModel.releaseActivity();
        }
        else
        {
            m_viewMediaModel.close();
            m_viewMediaModel = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResult)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResult);
        if(m_viewMediaModel != null)
            m_viewMediaModel.onRequestPermissionsResult(requestCode, permissions, grantResult);
    }
}
