/*
 * Keeps one DTO of type A as JSON in a private SharedPreferences file named cacheName, under the
 * keys itemName+"Dto" and itemName+"Date", where the latter holds the time the entry stays valid
 * until. getUnexpiredCachedDto hides a stale entry only while online, so callers refetch, while
 * getExpiredCachedDto ignores the date; saveToCache writes both keys together.
 */
package com.solvolio.commonlogos.homepage.domain.factory.client

import android.content.Context
import android.content.SharedPreferences
import com.solvolio.utility.ConnectivityUtility
import com.solvolio.utility.DateUtility
import com.solvolio.utility.JsonUtility
import com.solvolio.utility.android.ApplicationUtility
import java.util.Date

/* Save DTOs that are not expired, or otherwise used last provided pre-expiration DTOs if not connected. */
class DtoCache<A>(private val cacheName: String, private val itemName: String, private val clazz: Class<A>) {

    //If this is null, caller should attempt to make requests of A.
    fun getUnexpiredCachedDto(): A? {
        val today = DateUtility.getToday()
        val preferences = getSharedPreferences()

        // A stored 1000 against a current 2000 is expired; equal values still count as current.
        val areCachedItemsExpired = preferences.getLong(itemName + "Date", 0) < today.time
        // Offline, a stale entry is still returned, since no fresh copy can be fetched.
        if (areCachedItemsExpired && ConnectivityUtility.isConnected(ApplicationUtility.getApplicationContext())) {
            return null
        }

        return getSavedDto(preferences, itemName)
    }

    fun getExpiredCachedDto(): A? {
        val preferences = getSharedPreferences()
        return getSavedDto(preferences, itemName)
    }

    fun saveToCache(dto: A) {
        val today = DateUtility.getToday()
        saveToCache(dto, today)
    }

    fun saveToCache(dto: A, cacheUntil: Date) {
        // A may be a nullable type, so a null dto is skipped and the existing entry kept.
        if (dto != null) {
            val dtoAsJson = JsonUtility.toJson(dto)
            getSharedPreferences()
                    .edit()
                    .putString(itemName + "Dto", dtoAsJson)
                    .putLong(itemName + "Date", cacheUntil.getTime())
                    .commit()
        }
    }

    fun isExpiredOrEmpty(): Boolean {
        // A missing date reads as zero, so an empty cache counts as expired.
        return this.getSharedPreferences().getLong(this.itemName + "Date", 0) < DateUtility.getToday().time
    }

    private fun getSharedPreferences(): SharedPreferences {
        return ApplicationUtility.getApplicationContext().getSharedPreferences(cacheName, Context.MODE_PRIVATE)
    }

    /**
     * A missing Dto key yields null without calling JsonUtility.
     */
    private fun getSavedDto(preferences: SharedPreferences, itemName: String): A? {
        val dtoAsSavedJson = preferences.getString(itemName + "Dto", null)
        return if (dtoAsSavedJson != null) JsonUtility.fromJson<A>(dtoAsSavedJson, clazz) else null
    }

    companion object {

    }


}
