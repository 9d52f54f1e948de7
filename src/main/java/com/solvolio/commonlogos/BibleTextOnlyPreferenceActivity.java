/*
 * Binds the Bible-text-only filter to the single resource whose id comes from the launching
 * Intent's ResourceId extra. The enabled state is read from and written to the shared filter from
 * VisualFilterManager. While the preference listener is attached, a callback refreshes the shown
 * state whenever a change lists this resource.
 */
package com.solvolio.commonlogos;

import com.solvolio.digitallibrary.visualmarkup.UserVisualFilter;
import com.solvolio.utility.RunnableOfT;

import java.util.List;

public class BibleTextOnlyPreferenceActivity extends MasterPreferenceActivity<BibleTextOnlyPreferenceFragment> {

    @Override
    public int getPreferenceNameId() {
        return R.string.view_settings_bible_text_only;
    }

    @Override
    public boolean getIsEnabled() {
        // getStringExtra returns null when the extra is absent, in which case the filter is
        // queried with null.
        final String bibleResourceId = getIntent().getStringExtra("ResourceId");
        return m_userVisualFilter.isEnabledForResource(bibleResourceId);
    }

    @Override
    public void onIsEnabledChanged(boolean state) {
        final String bibleResourceId = getIntent().getStringExtra("ResourceId");
        m_userVisualFilter.setEnabledForResource(bibleResourceId, state);
    }

    @Override
    public void onAttachPreferenceListener() {
        super.onAttachPreferenceListener();

        // Listen for changes to the text-only settings so this resource's state stays current.
        final String bibleResourceId = getIntent().getStringExtra("ResourceId");
        m_resourceSettingsChangedListener = new RunnableOfT<List<String>>() {
            @Override
            public void run(List<String> affectedResourceIds) {
                // Only react when the change affects our resource.
                if (affectedResourceIds.contains(bibleResourceId)) {
                    setIsEnabled(m_userVisualFilter.isEnabledForResource(bibleResourceId));
                }
            }
        };
        m_userVisualFilter.addResourceSettingsChangedListener(m_resourceSettingsChangedListener);
    }

    @Override
    public void onDetachPreferenceListener() {
        super.onDetachPreferenceListener();
        // The stored instance is required here because removal needs the same object that was
        // registered, and each attach replaces it.
        m_userVisualFilter.removeResourceSettingsChangedListener(m_resourceSettingsChangedListener);
    }

    RunnableOfT<List<String>> m_resourceSettingsChangedListener;
    /**
     * Fetched when the activity object is constructed, before any lifecycle callback runs.
     */
    final UserVisualFilter m_userVisualFilter = VisualFilterManager.getInstance().getBibleTextOnlyUserVisualFilter();
}
