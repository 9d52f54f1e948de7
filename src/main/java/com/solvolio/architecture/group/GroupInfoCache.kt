/*
 * Resolves group ids to GroupInfo from an in-memory map. The map is seeded from a disk DtoCache
 * when the object is first used. Misses are filled from AccountService, but only while the device
 * is online. After each fetch the whole map is written back to disk with a fresh one-week expiry.
 * Lookups are synchronized, so concurrent misses fetch one at a time and never write the map at
 * the same moment.
 */
package com.solvolio.architecture.group

import android.util.Log
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.app.getString
import com.solvolio.commonlogos.homepage.domain.factory.client.DtoCache
import com.solvolio.digitallibrary.web.AccountService
import com.solvolio.utility.ConnectivityUtility
import com.solvolio.utility.TimeUtility
import com.solvolio.utility.android.ApplicationUtility
import java.util.Date

object GroupInfoCache {

    // Group info is kept in a disk cache that expires after a week; groups that can't be fetched
    // are stored under the "unknown group" name.
    private val dtoCache = DtoCache<GroupInfoList>("com.solvolio.architecture.group.GroupManager", "GroupInfoList", GroupInfoList::class.java)
    /**
     * Must stay below dtoCache, because object properties initialize in order and restoreCache
     * reads dtoCache; a missing or expired disk entry starts the map empty.
     */
    private var idToGroupCache = restoreCache().toMutableMap()
    private val MILLIS_PER_WEEK = TimeUtility.daysToMilliseconds(7)
    private val UNKNOWN_GROUP = getString(R.string.prayers_unknown_group)

    fun getGroupName(groupId: String?) : String? {
        return getGroup(groupId)?.name
    }

    fun getGroup(groupId: String?) : GroupInfo? {
        return loadOrFetchIfPossible(groupId)
    }

    @Synchronized
    private fun loadOrFetchIfPossible(groupId: String?): GroupInfo? {
        if (groupId == null) return null
        val possibleCachedGroup = idToGroupCache[groupId]
        if (possibleCachedGroup == null) {
            // An offline miss returns null without caching anything, so a later call tries again.
            if (!ConnectivityUtility.isConnected(ApplicationUtility.getApplicationContext()))
                return null
            val group = AccountService().use { it.getGroup(groupId) }
            // A null service result is cached under the unknown-group name, so that id is not
            // requested again in this process.
            val groupInfo = group?.let {GroupInfo(groupId, group.name, group.avatarUrl) } ?: GroupInfo(groupId, UNKNOWN_GROUP, null)
            idToGroupCache[groupId] = groupInfo
            saveCache(idToGroupCache.values.toList())
            return groupInfo
        }
        return possibleCachedGroup
    }

    private fun saveCache(groups: List<GroupInfo>) {
        Log.d("GroupManager", "Saving group cache entries: ${groups.size}")
        // Every save pushes the expiry of all entries to seven days from now, including entries
        // fetched long ago.
        val expirationDate = Date(Date().time + MILLIS_PER_WEEK)
        dtoCache.saveToCache(GroupInfoList(groups), expirationDate)
    }

    private fun restoreCache(): Map<String, GroupInfo> {
        val members = dtoCache.getUnexpiredCachedDto()?.let {
            Log.d("GroupManager", "Restoring group cache entries: ${it.groupList.size}")
            it.groupList.associateBy({ it.groupId }, { it })
        }
        // Null means no disk entry or an expired one.
        return members ?: return mapOf()
    }
}
