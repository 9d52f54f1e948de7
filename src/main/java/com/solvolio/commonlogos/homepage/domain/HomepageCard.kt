/*
 * Contract for every homepage card: display text, a sortable key and a tap action, with defaults
 * making cards removable, available offline and without extra actions.
 */
package com.solvolio.commonlogos.homepage.domain

import android.content.Context

interface HomepageCard {
    val kind: HomepageCardKind
    val key: HomepageCardKey
    val title: String
    val subtitle: String
    val description: String
    val canRemoveCard: Boolean
        get() = true
    fun action(context: Context)

    /** default for most cards is "available offline" */
    val isAvailableOffline: Boolean
        get() = true

    fun getActions(context: Context): List<HomepageAction>  {
        return emptyList()
    }
}
