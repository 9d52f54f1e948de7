/*
 * Derives a prayer's state from its fields; an answered prayer is never reported as new or due.
 */
package com.solvolio.commonlogos.prayers.model

import com.lansavio.prayersapi.models.PrayerStatus

fun Prayer.isAnswered(): Boolean {
    return status == PrayerStatus.ANSWERED
}

fun Prayer.isNewPrayer(): Boolean {
    // Null and empty lastPrayed both count as never prayed.
    return lastPrayed.isNullOrEmpty() && !isAnswered()
}

fun Prayer.isDuePrayer(): Boolean {
    return needsPrayerToday && !isAnswered()
}

fun Prayer.isEditable(): Boolean {
    return prayerOwner
}
