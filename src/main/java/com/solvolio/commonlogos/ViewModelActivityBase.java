/*
 * Gives a themed activity a ContextViewModelManager and forwards the activity's lifecycle,
 * configuration, saved-state and context-menu events to it, so that view models registered with
 * the manager follow the activity.
 */
package com.solvolio.commonlogos;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;

import com.solvolio.utility.android.ContextViewModelManager;

/**
 *Base ViewModel class for ThemedActivityBase(Activity with a Theme). 
 */
public abstract class ViewModelActivityBase extends ThemedActivityBase
{

    /**
     * Created along with the activity and exposed through getViewModelManager so that subclasses
     * can register view models.
     */
    private ContextViewModelManager m_viewModelManager = new ContextViewModelManager();
    
    public ContextViewModelManager getViewModelManager()
    {
        return m_viewModelManager;
    }

    @Override
    protected void onResumeFragments()
    {
        super.onResumeFragments();
        // Resume is forwarded from onResumeFragments, after fragments have resumed, rather than
        // from onResume.
        m_viewModelManager.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        m_viewModelManager.onSaveInstanceState(outState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        m_viewModelManager.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        m_viewModelManager.onPause();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // On a configuration change the manager only drops its views and context so its models can
        // carry over; otherwise they are closed.
        if(isRetainingNonConfigurationInstance())
        {
            m_viewModelManager.onDestroyView();
            m_viewModelManager.onContextDetach();
        }
        else
            m_viewModelManager.onClose();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        // The manager sees the item only when the superclass has not handled it.
        return super.onContextItemSelected(item)
            || m_viewModelManager.onMenuItemSelected(item);
    }

}
