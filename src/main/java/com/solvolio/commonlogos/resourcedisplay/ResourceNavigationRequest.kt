/*
 * Bundles what a resource reading panel needs for one navigation: the navigation arguments plus
 * either a target location or a page-turn direction, with an optional scroll amount and inline
 * search data. The primary constructor takes every field, and the secondary constructors pass null
 * for the fields their kind of request leaves unset. A location change leaves the page-turn
 * direction and scroll amount null. A page turn leaves the location, scroll amount and search data
 * null.
 */
package com.solvolio.commonlogos.resourcedisplay

import com.solvolio.commonlogos.FeatureLocation
import com.solvolio.commonlogos.HistoryOptions
import com.solvolio.commonlogos.NavigationSource
import com.solvolio.commonlogos.PaneLinkOptions
import com.solvolio.commonlogos.ResourceLocationRequirement
import com.solvolio.commonlogos.reading.ReadingPanelNavigationArguments
import com.solvolio.digitallibrary.DisplayDirection
import com.solvolio.digitallibrary.InlineSearchDisplayData
import com.solvolio.digitallibrary.visualmarkup.inlinesearch.InlineSearchMatchVisualFilter.InlineSearchMatchItem

/**
 * None of the secondary constructors sets scrollAmount, so only a direct call to this primary
 * constructor can give it a value.
 */
class ResourceNavigationRequest(

    val navigationArguments: ReadingPanelNavigationArguments,

    val location: FeatureLocation?,

    val pageTurnDirection: DisplayDirection?,

    val locationRequirement: ResourceLocationRequirement,

    val scrollAmount: Float?,

    val inlineSearchDisplayData: InlineSearchDisplayData?,

    val inlineSearchMatches: List<InlineSearchMatchItem>?

) {
    /** Constructor for location changes. */
    constructor(
        navigationArguments: ReadingPanelNavigationArguments,
        location: FeatureLocation?,
        locationRequirement: ResourceLocationRequirement,
        inlineSearchDisplayData: InlineSearchDisplayData?,
        inlineSearchMatches: List<InlineSearchMatchItem>?
    ) : this(navigationArguments, location, null, locationRequirement, null, inlineSearchDisplayData, inlineSearchMatches)

    /** Constructor for location changes. */
    constructor(
        navigationArguments: ReadingPanelNavigationArguments,
        location: FeatureLocation?,
        locationRequirement: ResourceLocationRequirement
    ) : this(navigationArguments, location, null, locationRequirement, null, null, null)

    /** Constructor for page turn. */
    constructor(navigationId: Int,
                historyOptions: HistoryOptions,
                pageTurnDirection: DisplayDirection
    ) : this(ReadingPanelNavigationArguments(navigationId,
        NavigationSource.RESOURCE_PAGE_TURN,
        PaneLinkOptions.LINK_ON_NAVIGATED,
        historyOptions), pageTurnDirection)

    /**
     * The page-turn constructor that takes a navigation id delegates here, after building
     * arguments with source RESOURCE_PAGE_TURN and LINK_ON_NAVIGATED; the location stays null and
     * the requirement is fixed at REQUIRED.
     */
    constructor(
        navigationArguments: ReadingPanelNavigationArguments,
        pageTurnDirection: DisplayDirection
    ) : this(navigationArguments, null, pageTurnDirection, ResourceLocationRequirement.REQUIRED, null, null, null)

    override fun toString(): String {
        // A null inlineSearchMatches makes the safe call yield null, which string concatenation
        // renders as "null"; a list is joined with "; ".
        return "ResourceNavigationRequest[" +
                "navigationArguments=" + navigationArguments +
                ", location=" + location +
                ", pageTurnDirection=" + pageTurnDirection +
                ", scrollAmount=" + scrollAmount +
                ", locationRequirement=" + locationRequirement +
                ", inlineSearchDisplayData=" + inlineSearchDisplayData +
                ", inlineSearchMatches=" + inlineSearchMatches?.joinToString("; ") + ']'
    }

    /**
     * Only the navigation source decides this; location, direction and search data play no part.
     */
    fun shouldShowVisualCue() = navigationArguments.navigationSource == NavigationSource.READ_A_LONG
}
