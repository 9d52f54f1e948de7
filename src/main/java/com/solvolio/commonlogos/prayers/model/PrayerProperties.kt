/*
 * Each property calls the function of the same name on every read, so nothing is stored and the
 * value follows the receiver's current state. The String form lets a bare list id be tested
 * against TODAYS_PRAYERS_ID without a list object.
 */
package com.solvolio.commonlogos.prayers.model

/*
 * Property forms of the checks in PrayerExt.kt and PrayerListExt.kt, for the callers that read
 * them as properties.
 */

val Prayer.isAnswered: Boolean
    get() = isAnswered()

val Prayer.isNewPrayer: Boolean
    get() = isNewPrayer()

val Prayer.isDuePrayer: Boolean
    get() = isDuePrayer()

val Prayer.isEditable: Boolean
    get() = isEditable()

val PrayerList.isTodaysPrayers: Boolean
    get() = isTodaysPrayers()

val PrayerList.isPrivate: Boolean
    get() = isPrivate()

/**
 * True for the id of the synthetic Today's Prayers list.
 */
val String?.isTodaysPrayers: Boolean
    get() = this == TODAYS_PRAYERS_ID
