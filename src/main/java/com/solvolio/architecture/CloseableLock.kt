/*
 * Closing calls SinaiLock.unlock for resourceId, so a use block releases it.
 */
package com.solvolio.architecture

import java.io.Closeable

class CloseableLock(val resourceId: String) : Closeable {
    override fun close() {
        SinaiLock.unlock(resourceId)
    }
}
