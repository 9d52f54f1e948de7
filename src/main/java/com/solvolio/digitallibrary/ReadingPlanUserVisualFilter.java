/*
 * Offers a user-toggleable "ReadingPlan" visual filter through the visual filter manager, creating
 * a ReadingPlanVisualFilter per resource and showing it for any non-empty resource id whatever the
 * display features.
 */
package com.solvolio.digitallibrary;

import com.solvolio.commonlogos.VisualFilterManager;
import com.solvolio.digitallibrary.visualmarkup.UserVisualFilter;
import com.solvolio.digitallibrary.visualmarkup.VisualFilter;
import com.solvolio.utility.StringUtility;

import java.util.EnumSet;

public final class ReadingPlanUserVisualFilter extends UserVisualFilter {

    public ReadingPlanUserVisualFilter(VisualFilterManager visualFilterManager) {
        super(visualFilterManager, "ReadingPlan", true);
    }

    @Override
    public VisualFilter createVisualFilterForResource(String resourceId) {
        return new ReadingPlanVisualFilter(resourceId);
    }

    @Override
    public boolean isVisibleForResource(String resourceId,
            EnumSet<ResourceDisplaySettings.DisplayFeature> displayFeatures) {
        return !StringUtility.isNullOrEmpty(resourceId);
    }

    @Override
    protected String getPreferenceKey() {
        // The preference key is the shared group prefix followed by this filter's name.
        return "UserVisualFilterGroups/" + getName();
    }
}
