/*
 * Registers a user-selectable "Padding" visual filter under its own preference key. It hands out a
 * new PaddingVisualFilter for each resource that asks for one.
 */
package com.solvolio.digitallibrary

import com.solvolio.commonlogos.VisualFilterManager
import com.solvolio.digitallibrary.visualmarkup.UserVisualFilter
import com.solvolio.digitallibrary.visualmarkup.VisualFilter
import com.solvolio.utility.StringUtility

import java.util.EnumSet

/** A user visual filter that adds padding markup via [PaddingVisualFilter]. */
class PaddingUserVisualFilter(visualFilterManager: VisualFilterManager) : UserVisualFilter(visualFilterManager, "Padding", true) {
    /**
     * The key is "UserVisualFilterGroups/" followed by the filter's name.
     */
    override fun getPreferenceKey(): String = "UserVisualFilterGroups/" + name

    override fun createVisualFilterForResource(resourceId: String): VisualFilter {
        return PaddingVisualFilter()
    }

    /**
     * The filter is offered for any non-empty resource id; the display features are not consulted.
     */
    override fun isVisibleForResource(
        resourceId: String,
        displayFeatures: EnumSet<ResourceDisplaySettings.DisplayFeature>
    ): Boolean = !StringUtility.isNullOrEmpty(resourceId)
}
