/*
 * Names the callback shape that PrayerChanges observers must have.
 */
package com.solvolio.commonlogos.prayers.model

typealias PrayerChangesObserver = (prayerListId: String, prayerId: String?) -> Unit
