package com.solvolio.architecture

object StrictModeUtil {

    /**
     * Runs [func]; the strict mode policy is left unchanged.
     */
    fun relaxStrictMode(func: () -> Unit) {
        // Runs synchronously on the caller's thread.
        func()
    }
}
