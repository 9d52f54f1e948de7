package com.solvolio.commonlogos.guides

import android.content.Context
import android.content.SharedPreferences
import android.text.format.DateUtils
import android.util.Log
import com.solvolio.utility.JsonUtility
import com.solvolio.utility.KeepForProguard
import com.solvolio.utility.android.ApplicationUtility
import java.util.Date

/**
 * A simple string cache to cache static server generated web pages.  Never cache user's personalized info here.
 * @param cacheName The unique name for this cache.
 */
class StringCache(private val cacheName: String) {
    /**
     * Attempts to load a page out of the cache.
     * @param itemName The key for the item to get from the cache
     * @return Cached item if found or null if not
     */
    fun getCachedItem(itemName: String): String? {
        // Expiry is not checked here, so an expired item is still returned until the cache is
        // cleaned.
        return getCachedDto(itemName)?.item
    }

    /**
     * Saves a page to a cache.
     * @param itemName The key for the item to get from the cache
     * @param item The page to save to the cache
     * @param overwrite Whether or not to overwrite the page if it's already there
     */
    fun saveToCache(itemName: String, item: String, overwrite: Boolean) {
        val sharedPreferences = sharedPreferences
        // Without overwrite, an existing entry is kept even if expired, until deleteExpiredItems
        // removes it.
        if (overwrite || !sharedPreferences.contains(itemName)) {
            // Expiry is stored as epoch milliseconds, fixed at save time; overwriting restarts the
            // one-day lifetime.
            val dto = CachedStringDto(itemName, item, oneDayFromNow().time)
            val json = JsonUtility.toJson(dto)
            // If serialization fails, nothing is written and any existing entry stays as it was.
            if (json != null) {
                sharedPreferences.edit().putString(itemName, json).apply()
            }
        }
    }

    /**
     * Removes expired or unreadable items from the cache.
     */
    fun deleteExpiredItems() {
        Log.d(TAG, "Cleaning guide web page cache")
        val sharedPreferences = sharedPreferences
        val currentTime = Date().time
        // Every key in this preferences file is treated as a cached DTO, so the file must hold
        // nothing else.
        for ((key, value) in sharedPreferences.all) {
            val currentCachedString = dtoFromJson(value.toString())
            // An entry whose JSON can't be parsed counts as expiry 0, so it is removed along with
            // expired ones.
            if ((currentCachedString?.expires ?: 0L) < currentTime) {
                Log.d(TAG, "removing $key")
                sharedPreferences.edit().remove(key).apply()
            }
        }
    }

    private fun getCachedDto(name: String): CachedStringDto? {
        return sharedPreferences
            .getString(name, null)
            ?.let(this::dtoFromJson)
    }

    private fun dtoFromJson(json: String): CachedStringDto? {
        return JsonUtility.fromJson(json, CachedStringDto::class.java)
    }

    /**
     * This holds all of the information for cached pages.
     * Not private for serialization.
     */
    @KeepForProguard
    data class CachedStringDto(
        val itemName: String,
        val item: String,
        val expires: Long)


    companion object {
        private const val TAG = "StringCache"
    }

    private fun oneDayFromNow(): Date {
        return Date(Date().time + DateUtils.DAY_IN_MILLIS)
    }
    private val sharedPreferences: SharedPreferences
        get() {
            val context = ApplicationUtility.getApplicationContext()
            // Each cacheName maps to its own preferences file, so two caches with the same name
            // share entries.
            return context.getSharedPreferences(cacheName, Context.MODE_PRIVATE)
        }
}
