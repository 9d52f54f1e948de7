/*
 * Holds one prayer as received from the prayers API, pairing that API's status and frequency types
 * with list, group and author details, all fixed at construction. Equality, hashing and the text
 * form are written by hand over all twenty-one constructor fields, so two instances built from the
 * same values compare equal and give the same hash.
 */
package com.solvolio.commonlogos.prayers.model

import com.lansavio.prayersapi.models.PrayerFrequencyDto
import com.lansavio.prayersapi.models.PrayerStatus

/**
 * A plain class rather than a data class, so it has no copy or component functions; any field
 * added here must also be added to equals, hashCode and toString, or prayers that look equal will
 * compare or hash inconsistently.
 */
class Prayer(
    val id: String,
    val prayerListId: String,
    val userId: String?,
    val prayerOwner: Boolean,
    val title: String,
    val notes: String?,
    val answer: String?,
    val tags: List<String>?,
    val status: PrayerStatus?,
    val lastPrayed: String?,
    val modified: String?,
    val repeats: Boolean,
    val needsPrayerToday: Boolean,
    val todaysPrayer: Boolean?, // Is this prayer part of the user's 'Today's Prayer' list?
    val frequency: PrayerFrequencyDto?,
    val groupId: String?,
    val groupName: String?,
    val userName: String,
    val avatarUrl: String?,
    val creationDetails: String?,
    val prayerListTitle: String
) {
    /**
     * Compares every field in turn and stops at the first difference; tags compare as lists, so
     * the same strings in a different order make two prayers unequal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Prayer) return false

        if (id != other.id) return false
        if (prayerListId != other.prayerListId) return false
        if (userId != other.userId) return false
        if (prayerOwner != other.prayerOwner) return false
        if (title != other.title) return false
        if (notes != other.notes) return false
        if (answer != other.answer) return false
        if (tags != other.tags) return false
        if (status != other.status) return false
        if (lastPrayed != other.lastPrayed) return false
        if (modified != other.modified) return false
        if (repeats != other.repeats) return false
        if (needsPrayerToday != other.needsPrayerToday) return false
        if (todaysPrayer != other.todaysPrayer) return false
        if (frequency != other.frequency) return false
        if (groupId != other.groupId) return false
        if (groupName != other.groupName) return false
        if (userName != other.userName) return false
        if (avatarUrl != other.avatarUrl) return false
        if (creationDetails != other.creationDetails) return false
        if (prayerListTitle != other.prayerListTitle) return false

        return true
    }

    /**
     * Folds each field into a running total by multiplying by 31 and adding that field's hash,
     * with null counting as 0 and booleans as 1 or 0; for example, id hash 2 and prayerListId hash
     * 5 give 31*2+5 = 67 before userId is folded in. Int overflow simply wraps around.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + prayerListId.hashCode()
        result = 31 * result + (userId?.hashCode() ?: 0)
        result = 31 * result + (if (prayerOwner) 1 else 0)
        result = 31 * result + title.hashCode()
        result = 31 * result + (notes?.hashCode() ?: 0)
        result = 31 * result + (answer?.hashCode() ?: 0)
        result = 31 * result + (tags?.hashCode() ?: 0)
        result = 31 * result + (status?.hashCode() ?: 0)
        result = 31 * result + (lastPrayed?.hashCode() ?: 0)
        result = 31 * result + (modified?.hashCode() ?: 0)
        result = 31 * result + (if (repeats) 1 else 0)
        result = 31 * result + (if (needsPrayerToday) 1 else 0)
        result = 31 * result + (todaysPrayer?.hashCode() ?: 0)
        result = 31 * result + (frequency?.hashCode() ?: 0)
        result = 31 * result + (groupId?.hashCode() ?: 0)
        result = 31 * result + (groupName?.hashCode() ?: 0)
        result = 31 * result + userName.hashCode()
        result = 31 * result + (avatarUrl?.hashCode() ?: 0)
        result = 31 * result + (creationDetails?.hashCode() ?: 0)
        result = 31 * result + prayerListTitle.hashCode()
        return result
    }

    /**
     * Prints every field in constructor order, notes and answer included.
     */
    override fun toString(): String {
        return "Prayer(id=$id, prayerListId=$prayerListId, userId=$userId, prayerOwner=$prayerOwner, " +
            "title=$title, notes=$notes, answer=$answer, tags=$tags, status=$status, " +
            "lastPrayed=$lastPrayed, modified=$modified, repeats=$repeats, " +
            "needsPrayerToday=$needsPrayerToday, todaysPrayer=$todaysPrayer, frequency=$frequency, " +
            "groupId=$groupId, groupName=$groupName, userName=$userName, avatarUrl=$avatarUrl, " +
            "creationDetails=$creationDetails, prayerListTitle=$prayerListTitle)"
    }
}
