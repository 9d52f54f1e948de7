/*
 * Identifies the Today's Prayers list by a fixed id and treats lists without a groupId as private.
 */
package com.solvolio.commonlogos.prayers.model

val TODAYS_PRAYERS_ID = "TODAYS_PRAYERS_ID"

fun PrayerList.isTodaysPrayers(): Boolean {
    return id == TODAYS_PRAYERS_ID
}

fun PrayerList.isPrivate(): Boolean {
    // An empty groupId counts as private, the same as null.
    return groupId.isNullOrEmpty()
}
