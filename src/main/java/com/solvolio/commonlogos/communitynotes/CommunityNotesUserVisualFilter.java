/*
 * Registers a user visual filter named "CommunityNotes" that makes a CommunityNotesVisualFilter
 * for each resource and keeps its settings under a preference key built from the filter's name.
 */
package com.solvolio.commonlogos.communitynotes;

import com.google.common.base.Strings;
import com.solvolio.commonlogos.VisualFilterManager;
import com.solvolio.digitallibrary.ResourceDisplaySettings;
import com.solvolio.digitallibrary.visualmarkup.UserVisualFilter;

import java.util.EnumSet;

public final class CommunityNotesUserVisualFilter extends UserVisualFilter
{
    public CommunityNotesUserVisualFilter(VisualFilterManager manager)
    {
        super(manager, "CommunityNotes", true);
    }

    @Override
    public CommunityNotesVisualFilter createVisualFilterForResource(String resourceId)
    {
        return new CommunityNotesVisualFilter(resourceId);
    }

    @Override
    public boolean isVisibleForResource(String resourceId, EnumSet<ResourceDisplaySettings.DisplayFeature> displayFeatures)
    {
        // Any resource with a non-empty id qualifies; the display features do not affect the
        // answer.
        return !Strings.isNullOrEmpty(resourceId);
    }

    @Override
    protected String getPreferenceKey()
    {
        // Example: the key is "UserVisualFilterGroups/" followed by whatever getName() returns.
        return "UserVisualFilterGroups/" + getName();
    }
}
