package com.solvolio.commonlogos.view;

import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

/**
 * PagerAdapter whose setPrimaryItem() does nothing, so a null primary item is tolerated.
 */
public abstract class NullablePagerAdapter extends PagerAdapter
{
    /**
     * Leaving this empty means the adapter never acts on the primary item, so a null one does no
     * harm.
     */
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object)
    {
    }
}
