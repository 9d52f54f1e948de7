package com.solvolio.commonlogos.homepage.domain.factory.client

import androidx.annotation.WorkerThread
import com.solvolio.digitallibrary.CommonResourceType
import com.solvolio.utility.ConnectivityUtility
import com.solvolio.utility.android.ApplicationUtility

/**
 * Keeps one cached priority list per resource type, plus one headword list per language, and falls
 * back from fresh cache to network to expired cache.
 */
object PreferredResourceListManager {
    /**
     * Any type other than BibleCommentary reads and writes this cache, so both caches share one
     * owner name and differ only by cache name.
     */
    private val dtoCommentaryCache = DtoCache(
        "com.solvolio.commonlogos.homepage.domain.factory.PreferredResourceListManager",
        "PreferredCommentaryList",
        ResourceIdListDto::class.java
    )

    private val dtoStudyBibleCache = DtoCache(
        "com.solvolio.commonlogos.homepage.domain.factory.PreferredResourceListManager",
        "PreferredStudyBibleList",
        ResourceIdListDto::class.java
    )

    /**
     * This call caches the prioritized order locally.
     * This call is synchronous and cannot be called from the UI thread. This call blocks on a network connection.
     */
    @WorkerThread
    fun getPrioritizedResources(resourceType: CommonResourceType): List<String> {
        // Only BibleCommentary is checked here; every other resource type, including StudyBible,
        // takes the second branch and its cache.
        if (resourceType == CommonResourceType.BibleCommentary) {
            dtoCommentaryCache.getUnexpiredCachedDto()?.let {
                return it.resourceIds
            }

            // Offline, the service is never called, so the expired cache below is the only source
            // left.
            if (ConnectivityUtility.isConnected(ApplicationUtility.getApplicationContext())) {
                val service = PreferredResourceListService()

                service.getPrioritizedResources(resourceType)?.let {
                    // An empty server list is neither cached nor returned, so it cannot replace an
                    // older non-empty list in storage.
                    if (it.isNotEmpty()) {
                        dtoCommentaryCache.saveToCache(ResourceIdListDto(it))
                        // Returns the fresh list directly rather than re-reading the cache just
                        // written.
                        return@getPrioritizedResources it
                    }
                }
            }

            // The server didn't return anything and the cache has expired.
            // So the best option here is to return something already in storage.
            // Use an expired priority list so that there's something to use.
            dtoCommentaryCache.getExpiredCachedDto()?.let {
                return it.resourceIds
            }
        } else {
            // Same order as the commentary branch: unexpired cache, then network, then expired
            // cache, then an empty list.
            dtoStudyBibleCache.getUnexpiredCachedDto()?.let {
                return it.resourceIds
            }

            if (ConnectivityUtility.isConnected(ApplicationUtility.getApplicationContext())) {
                val service = PreferredResourceListService()

                service.getPrioritizedResources(resourceType)?.let {
                    if (it.isNotEmpty()) {
                        dtoStudyBibleCache.saveToCache(ResourceIdListDto(it))
                        return@getPrioritizedResources it
                    }
                }
            }

            // The server didn't return anything and the cache has expired.
            // So the best option here is to return something already in storage.
            // Use an expired priority list so that there's something to use.
            dtoStudyBibleCache.getExpiredCachedDto()?.let {
                return it.resourceIds
            }
        }
        // Reached only when no cache exists and the network gave nothing usable; callers must
        // handle an empty list.
        return emptyList()
    }

    /**
     * This call caches the prioritized order locally.
     * This call is synchronous and cannot be called from the UI thread. This call blocks on a network connection.
     */
    @WorkerThread
    fun getPrioritizedResourcesForHeadWord(language: String): List<String> {
        // One cache per language, e.g. language "en" gives cache name
        // "PrioritizedHeadwordResources_en".
        val cacheName =
            String.format("PrioritizedHeadwordResources_%s", language)

        val dtoCache = DtoCache(
            "com.solvolio.commonlogos.homepage.domain.factory.PreferredResourceListManager",
            cacheName,
            ResourceIdListDto::class.java
        )

        dtoCache.getUnexpiredCachedDto()?.let {
            return it.resourceIds
        }

        if (ConnectivityUtility.isConnected(ApplicationUtility.getApplicationContext())) {
            val service = PreferredResourceListService()

            service.getPrioritizedResourcesForHeadWord(language)?.let {
                // Unlike getPrioritizedResources, an empty server list is saved and returned here,
                // so it replaces the cached list until it expires.
                dtoCache.saveToCache(ResourceIdListDto(it))
                return@getPrioritizedResourcesForHeadWord it
            }
        }

        // Expired cached data is not used if the API call fails.
        return emptyList()
    }
}
