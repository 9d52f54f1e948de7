package com.solvolio.architecture

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentMap
import java.util.concurrent.locks.ReentrantLock

/**
 * An implementation of the Sinai locking pattern
 * Each resource id gets its own lock, created on first use
 */
object SinaiLock {

    private val SINAI_RESOURCE_LOCKS: ConcurrentMap<String, ReentrantLock> = ConcurrentHashMap()

    /**
     * The returned CloseableLock carries only the id, so releasing it goes back through the map by
     * id.
     */
    fun lock(resourceId: String): CloseableLock {
        // getOrPut on a ConcurrentMap is atomic, so concurrent first callers for one id share a
        // single lock; entries are never removed.
        val lock = SINAI_RESOURCE_LOCKS.getOrPut(resourceId) { ReentrantLock() }
        lock.lock()
        return CloseableLock(resourceId)
    }

    fun unlock(resourceId: String) {
        // An id that was never locked is ignored, but unlocking from a thread that does not hold
        // the lock throws.
        SINAI_RESOURCE_LOCKS[resourceId]?.unlock()
    }

    /**
     * Performs no check.
     */
    @Suppress("unused")
    fun verifyLocked(@Suppress("UNUSED_PARAMETER") resourceId: String) {
    }
}
