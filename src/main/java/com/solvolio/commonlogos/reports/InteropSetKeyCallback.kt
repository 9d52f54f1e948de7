/*
 * Provides a callback that discards every result it is given.
 */
package com.solvolio.commonlogos.reports

internal object InteropSetKeyCallback : (Result<Any?>) -> Unit {
    override fun invoke(result: Result<Any?>) {}
}

internal val interopSetKeyResponseHandler = InteropSetKeyCallback
