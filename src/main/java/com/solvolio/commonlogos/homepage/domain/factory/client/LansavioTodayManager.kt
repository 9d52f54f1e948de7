/*
 * Returns one Lansavio Today item, preferring the cache. getRecentDto first tries the unexpired
 * cached DTO. If there is none and the device is online, it fetches the first item from
 * TvApiClient and caches it. Otherwise it falls back to any saved DTO, whatever its age.
 */
package com.solvolio.commonlogos.homepage.domain.factory.client

import com.solvolio.tvapi.TvApiClient
import com.solvolio.utility.ConnectivityUtility
import com.solvolio.utility.DateUtility
import com.solvolio.utility.JsonUtility
import com.solvolio.utility.android.ApplicationUtility

object LansavioTodayManager {
    private val dtoCache = DtoCache<LansavioTodayDto>( "com.solvolio.commonlogos.homepage.domain.LansavioTodayManager", "LansavioToday", LansavioTodayDto::class.java)

    fun getRecentDto(): LansavioTodayDto? {
        return dtoCache.getUnexpiredCachedDto()
            ?: (if (ConnectivityUtility.isConnected(ApplicationUtility.getApplicationContext())) getLansavioTodayDto() else null)
                ?.also { dtoCache.saveToCache(it, DateUtility.getToday()) }
            ?: dtoCache.getExpiredCachedDto()
    }

    private fun getLansavioTodayDto(): LansavioTodayDto? {
        val tvApiClient = TvApiClient()
        // Only one item is requested; null is returned when the response is null, parses to null
        // or holds no items.
        val lansavioTodayItems = tvApiClient.getLansavioTodayItems(1)
        return lansavioTodayItems?.let { json ->
            JsonUtility.fromJson(json, LansavioTodayDtoList::class.java)?.items?.firstOrNull()
        }
    }
}
