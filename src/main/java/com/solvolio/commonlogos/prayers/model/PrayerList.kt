/*
 * Groups a list's prayers with its totals, which are stored as given rather than counted from the
 * prayers.
 */
package com.solvolio.commonlogos.prayers.model

data class PrayerList(
        val id: String,
        val title: String,
        val groupId: String? = null,
        val prayers: List<Prayer>,
        val prayersCount: Int,
        val duePrayersCount: Int
)
