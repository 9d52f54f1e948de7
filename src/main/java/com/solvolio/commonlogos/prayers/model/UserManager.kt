/*
 * Resolves user ids to User objects. It looks in memory first, then fetches from the account
 * service when online. Every fetched result goes into the in-memory map, and the whole map is then
 * saved to a disk cache that expires one week later. On the next start the map is restored from
 * that cache.
 */
package com.solvolio.commonlogos.prayers.model

import android.util.Log
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.app.getString
import com.solvolio.commonlogos.homepage.domain.factory.client.DtoCache
import com.solvolio.digitallibrary.web.AccountService
import com.solvolio.utility.ConnectivityUtility
import com.solvolio.utility.TimeUtility
import com.solvolio.utility.android.ApplicationUtility
import java.util.Date

object UserManager {

    private val MILLIS_PER_WEEK = TimeUtility.daysToMilliseconds(7)
    private val UNKNOWN_USER = getString(R.string.prayers_unknown_user)

    private val dtoCache = DtoCache("com.solvolio.commonlogos.prayers.model.UserManager", "UserList", UserList::class.java)

    /**
     * Filled once from the unexpired disk cache, or left empty if there is none.
     */
    private val idToUserCache = restoreCache().toMutableMap()

    fun getUser(userId:String?):User? {
        if(userId == null) return null
        // This lookup runs without a lock; loadIfPoss checks the map again under its lock, so two
        // threads cannot both fetch the same user.
        return idToUserCache[userId] ?: loadIfPoss(userId)
    }

    // Fetches the user when online; an unknown user is cached as a placeholder entry
    @Synchronized
    private fun loadIfPoss(userId: String):User? {
        val user = idToUserCache[userId] ?: run {
            // When offline it returns null and caches nothing, so a later call tries again.
            if (!ConnectivityUtility.isConnected(ApplicationUtility.getApplicationContext())) return null

            AccountService().use { accountService ->
                accountService.getUserById(userId)?.let{
                    User(userId = userId, userName = it.alias, avatarUrl = it.avatarUrls?.avatarUrlLarge?.let{"http:$it"})
                } ?: User(userId = userId, userName = UNKNOWN_USER, avatarUrl = null)
            }.also {
                idToUserCache[userId] = it
                // Rewrites every entry each time, which also pushes the expiration forward.
                saveCache(idToUserCache.values.toList())
            }
        }

        return user
    }

    private fun saveCache(users:List<User>) {
        Log.d("UserManager", "Saving user cache entries: ${users.size}")
        // That is seven days, or 604,800,000 ms, from now.
        val expiration = Date(Date().time + MILLIS_PER_WEEK)
        dtoCache.saveToCache(UserList(users), expiration)
    }

    private fun restoreCache():Map<String, User> = dtoCache.getUnexpiredCachedDto()?.let { userList ->
        Log.d("UserManager", "Restoring user cache entries: ${userList.userList.size}")
        userList.userList.map { it.userId to it }.toMap()
    } ?: mapOf()
}
