/*
 * Holds a feature's title and drawer-icon drawable id, both fixed at construction; neither is
 * checked, so a null title is stored as it is.
 */
package com.solvolio.commonlogos.app;

/**
 * How a feature shows in the drawer and in its screen's toolbar.
 */
public final class AppFeatureInfo
{
    private final String m_title;
    private final int m_iconId;

    public AppFeatureInfo(String title, int iconId)
    {
        m_title = title;
        m_iconId = iconId;
    }

    public String getTitle()
    {
        return m_title;
    }

    /**
     * The drawable resource of the drawer icon.
     */
    public int getIconId()
    {
        return m_iconId;
    }
}
