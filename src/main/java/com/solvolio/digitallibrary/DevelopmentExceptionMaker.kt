/*
 * Each entry point calls native code that raises a JNI exception. The first lets the exception
 * reach the caller; the second catches any Exception and logs it.
 */
package com.solvolio.digitallibrary

import android.util.Log

/**
 * Helper module to generate a JNI exception.
 */
object DevelopmentExceptionMaker {
    @JvmStatic
    fun throwJniException() {
        nativeThrowJniException()
    }

    @JvmStatic
    fun throwAndCatchJniException() {
        try {
            nativeThrowAndCatchJniException()
        } catch (e: Exception) {
            Log.e("DevelopmentExceptionMak", e.message, e)
        }
    }

    private external fun nativeThrowJniException()
    private external fun nativeThrowAndCatchJniException()
}
