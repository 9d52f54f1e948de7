/*
 * Keeps one app-wide page cache and deletes its expired entries on a background coroutine when
 * asked.
 */
package com.solvolio.commonlogos.guides

import com.solvolio.architecture.LogosCoroutineScope
import kotlinx.coroutines.launch

object GuideWebPageCache {
    private val coroutineScope = LogosCoroutineScope()
    val cache = StringCache("com.solvolio.commonlogos.guides")

    fun cleanCache() {
        coroutineScope.launch {
            cache.deleteExpiredItems()
        }
    }
}
