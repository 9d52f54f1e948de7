/*
 * Groups app features under a drawer section title, held as both a resource id and a string.
 */
package com.solvolio.commonlogos.app

import com.google.common.collect.ImmutableList

class DrawerFeatureGroup
{
    // Group title
    val groupTitleRes: Int
    val groupTitle: String

    val appFeatures: ImmutableList<AppFeature>

    constructor(groupTitleRes: Int, groupTitle: String, vararg features: AppFeature)
    {
        this.groupTitleRes = groupTitleRes
        this.groupTitle = groupTitle
        this.appFeatures = ImmutableList.copyOf(features)
    }

    constructor(groupTitleRes: Int, features: List<AppFeature>)
    {
        this.groupTitleRes = groupTitleRes
        // This constructor leaves the string empty, so only groupTitleRes carries the title.
        groupTitle = ""
        this.appFeatures = ImmutableList.copyOf(features)
    }
}
