/*
 * Single-String function object that ignores the item and returns Unit.
 */
package com.solvolio.workspace

internal object ItemRemovedNoOp : (String) -> Unit
{
    override fun invoke(item: String) = run {}
}
