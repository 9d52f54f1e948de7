/*
 * Reads and writes one resource's preferences under keys that begin with "Resource/<resourceId>/".
 * For example, toggle "t" of resource "r" is stored under "Resource/r/IsToggleExpanded/t". The
 * resource is opened once in the constructor, under the SinaiLock for its id. setMediaPosition
 * uses it to save the last reading position as well, but only when opening returned a resource.
 */
package com.solvolio.digitallibrary;

import com.solvolio.architecture.CloseableLock;
import com.solvolio.architecture.SinaiLock;
import com.solvolio.commonlogos.LogosServices;

public final class ResourcePreferences {

    private final String m_resourceId;
    private final String m_resourcePreferencePrefix;
    private final String m_isToggleExpandedPrefix;
    private final String m_mediaPositionPreferencePrefix;
    private final IPreferencesManager m_prefsManager;
    /**
     * May be null if opening fails to return a resource. setMediaPosition then skips updating the
     * last position.
     */
    private final Resource m_resource;

    public ResourcePreferences(IPreferencesManager prefsManager, String resourceId)
    {
        m_resourceId = resourceId;
        m_resourcePreferencePrefix = "Resource/" + resourceId + "/";
        m_isToggleExpandedPrefix = m_resourcePreferencePrefix + "IsToggleExpanded/";
        m_mediaPositionPreferencePrefix = m_resourcePreferencePrefix + "MediaPosition/";

        m_prefsManager = prefsManager;

        try (CloseableLock lock = SinaiLock.INSTANCE.lock(resourceId))
        {
            m_resource = LogosServices.getOpenResourceHelper().openResource(resourceId, false);
        }
    }

    //================================ Toggles ================================

    public boolean isToggleExpanded(String toggleId)
    {
        String key = m_isToggleExpandedPrefix + toggleId;
        return m_prefsManager.getPreference(key);
    }

    public void setToggleExpanded(String toggleId, boolean value)
    {
        String key = m_isToggleExpandedPrefix + toggleId;
        m_prefsManager.setPreference(key, value);
        // A collapsed toggle is removed rather than stored, so only expanded toggles stay in the
        // preferences.
        if (!value)
            m_prefsManager.removePreference(key);
    }

    //================================ Media ================================

    public int getMediaPosition(String articleId)
    {
        String key = m_mediaPositionPreferencePrefix + articleId;

        Integer result = m_prefsManager.getPreference(key, Integer.class);
        // An article with no stored position starts at 0 milliseconds.
        if (result == null)
            result = 0;

        return result;
    }

    public void setMediaPosition(String articleId, int positionOffsetMilliseconds)
    {
        String key = m_mediaPositionPreferencePrefix + articleId;
        m_prefsManager.setPreference(key, Integer.valueOf(positionOffsetMilliseconds));

        // TODO: Maybe we should use a similar mechanism as in index+offset positions to get the correct position in the resource?
        if (m_resource != null)
        {
            int articleNumber;
            try (CloseableLock lock = SinaiLock.INSTANCE.lock(m_resource.getResourceId()))
            {
                // Assumes the opened resource is a LogosResource. The article lookup runs under
                // the resource's lock, and the position built from it is saved as the last
                // position.
                articleNumber = ((LogosResource)m_resource).articleIdToArticleNumber(articleId);
            }

            ResourcePosition resourcePosition =
                    new LogosResourcePosition((LogosResource) m_resource, articleNumber, positionOffsetMilliseconds);
            setLastResourcePosition(resourcePosition);
        }
    }

    //================================ Last Position ================================

    /** Save information about the location in the resource. */
    public void setLastResourcePosition(ResourcePosition resourcePosition)
    {
        // Stored under the resource id as the string from saveToString.
        m_prefsManager.setLastPosition(m_resourceId, resourcePosition.saveToString());
    }
}
