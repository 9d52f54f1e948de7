package com.solvolio.digitallibrary.visualmarkup.notes;

import com.google.common.base.Strings;
import com.solvolio.commonlogos.VisualFilterManager;
import com.solvolio.digitallibrary.ResourceDisplaySettings;
import com.solvolio.digitallibrary.visualmarkup.UserVisualFilter;
import com.solvolio.digitallibrary.visualmarkup.VisualFilter;

import java.util.EnumSet;

/**
 * A user-selectable "Notes" filter; the name also forms its preference key.
 */
public final class NotesUserVisualFilter extends UserVisualFilter {
    public NotesUserVisualFilter(VisualFilterManager visualFilterManager) {
        super(visualFilterManager, "Notes", true);
    }

    /**
     * Creates a notes visual filter for the given resource.
     */
    @Override
    public VisualFilter createVisualFilterForResource(String resourceId) {
        // The resource id is ignored, so every resource gets the same kind of filter.
        return new NotesToolVisualFilter();
    }

    /**
     * Returns whether the filter is visible for given resourceId with given display features.
     */
    @Override
    public boolean isVisibleForResource(String resourceId, EnumSet<ResourceDisplaySettings.DisplayFeature> displayFeatures) {
        // Only shown when there is a resource id.
        return !Strings.isNullOrEmpty(resourceId);
    }

    /**
     * The key is built from getName(), so renaming the filter moves its stored preference to a new
     * key.
     */
    @Override
    protected String getPreferenceKey() {
        return "UserVisualFilterGroups/" + getName();
    }
}
