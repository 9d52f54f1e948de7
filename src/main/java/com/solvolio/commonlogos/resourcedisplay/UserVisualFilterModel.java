/*
 * Keeps one resource's VisualFilter in step with the UserVisualFilter settings and passes changes
 * on to a listener. The constructor registers a settings listener at once, but the filter itself
 * is created only by updateVisualFilter, so getVisualFilter returns null until that call finds the
 * filter visible and enabled. Settings notifications are forwarded only when they concern this
 * resource id. Content changes of the current filter are forwarded through a second callback.
 * close unregisters both callbacks and sets m_closed, after which neither callback notifies
 * anyone.
 */
package com.solvolio.commonlogos.resourcedisplay;

import com.solvolio.digitallibrary.ResourceDisplaySettings;
import com.solvolio.digitallibrary.visualmarkup.UserVisualFilter;
import com.solvolio.digitallibrary.visualmarkup.VisualFilter;
import com.solvolio.utility.RunnableOfT;

import java.io.Closeable;
import java.util.EnumSet;
import java.util.List;

final class UserVisualFilterModel implements Closeable {

    /**
     * Content changes report only that the current filter changed; settings changes pass this
     * model to the receiver.
     */
    interface UserVisualFilterChangeListener {
        void onVisualFilterContentChanged();
        void onUserVisualFilterSettingsChanged(UserVisualFilterModel filterModel);
    }

    private final UserVisualFilter m_userVisualFilter;
    private final String m_resourceId;
    private final EnumSet<ResourceDisplaySettings.DisplayFeature> m_displayFeatures;
    private final UserVisualFilterChangeListener m_changeListener;
    private final Runnable m_visualFilterContentChangedListener;
    private final RunnableOfT<List<String>> m_resourceSettingsChangedListener;
    /**
     * Null whenever the filter is not in use for this resource.
     */
    private VisualFilter m_visualFilter;
    /**
     * Set by close; both callbacks check it before notifying.
     */
    private boolean m_closed;

    public UserVisualFilterModel(
            UserVisualFilter userVisualFilter,
            String resourceId,
            EnumSet<ResourceDisplaySettings.DisplayFeature> displayFeatures,
            UserVisualFilterChangeListener changeListener) {
        m_userVisualFilter = userVisualFilter;
        m_resourceId = resourceId;
        m_displayFeatures = displayFeatures;
        m_changeListener = changeListener;

        m_visualFilterContentChangedListener = new Runnable() {
            @Override
            public void run() {
                if (m_closed)
                    return;

                m_changeListener.onVisualFilterContentChanged();
            }
        };

        m_resourceSettingsChangedListener = new RunnableOfT<List<String>>() {
            @Override
            public void run(List<String> resourceIds) {
                if (m_closed)
                    return;

                // A null id list is forwarded the same way as a list that names this resource.
                if (resourceIds == null || resourceIds.contains(m_resourceId))
                    m_changeListener.onUserVisualFilterSettingsChanged(UserVisualFilterModel.this);
            }
        };
        userVisualFilter.addResourceSettingsChangedListener(m_resourceSettingsChangedListener);
    }

    public VisualFilter getVisualFilter() {
        return m_visualFilter;
    }

    /**
     * Returns true only when this call created or disposed the filter. For example, with the
     * filter visible and enabled and none created yet, it creates one and returns true; a second
     * call with the same settings returns false.
     */
    public boolean updateVisualFilter() {
        boolean shouldUseVisualFilter;

        // A resource whose filter is not visible never uses it, whatever its enabled setting.
        if (m_userVisualFilter.isVisibleForResource(m_resourceId, m_displayFeatures))
            shouldUseVisualFilter = m_userVisualFilter.isEnabledForResource(m_resourceId);
        else
            shouldUseVisualFilter = false;

        boolean filterChanged = false;

        if (!shouldUseVisualFilter && m_visualFilter != null) {
            // The content listener is detached before the filter is closed, so the closed filter
            // cannot trigger callbacks.
            m_visualFilter.removeChangedListener(m_visualFilterContentChangedListener);
            m_visualFilter.close();
            m_visualFilter = null;
            filterChanged = true;
        }

        if (shouldUseVisualFilter && m_visualFilter == null) {
            m_visualFilter = m_userVisualFilter.createVisualFilterForResource(m_resourceId);
            m_visualFilter.addChangedListener(m_visualFilterContentChangedListener);
            filterChanged = true;
        }

        return filterChanged;
    }

    @Override
    public void close() {
        m_userVisualFilter.removeResourceSettingsChangedListener(m_resourceSettingsChangedListener);
        if (m_visualFilter != null) {
            m_visualFilter.removeChangedListener(m_visualFilterContentChangedListener);
            m_visualFilter.close();
            m_visualFilter = null;
        }
        // After this, any late callback returns without notifying the change listener.
        m_closed = true;
    }
}
