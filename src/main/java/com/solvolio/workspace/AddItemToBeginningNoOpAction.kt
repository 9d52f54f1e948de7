/*
 * Zero-argument function object whose invoke does nothing and returns Unit.
 */
package com.solvolio.workspace

internal object AddItemToBeginningNoOpAction : () -> Unit
{
    override fun invoke() = run {}
}
