/*
 * Zero-argument function object; invoking it has no effect and returns Unit.
 */
package com.solvolio.workspace

internal object AddItemToEndNoOpAction : () -> Unit
{
    override fun invoke() = run {}
}
