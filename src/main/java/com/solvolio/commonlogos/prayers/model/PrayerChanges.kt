/*
 * Keeps one shared set of callbacks and, on notify, invokes each with a list id and an optional
 * prayer id.
 */
package com.solvolio.commonlogos.prayers.model

import java.util.HashSet

object PrayerChanges {
    /**
     * Swapped for a new set on each add or remove, so a notify pass runs over an unchanging
     * snapshot.
     */
    private var observers: Set<(prayerListId: String, prayerId: String?) -> Unit> = HashSet()

    fun addObserver(observer:  (prayerListId: String, prayerId: String?) -> Unit) {
        observers = observers + observer
    }

    /**
     * Removal matches by equality, so pass the same function instance that was added.
     */
    fun removeObserver(observer:  (prayerListId: String, prayerId: String?) -> Unit) {
        observers = observers - observer
    }

    fun notify(prayerListId: String, prayerId: String?) {
        observers.forEach {
            it.invoke(prayerListId, prayerId)
        }
    }
}
