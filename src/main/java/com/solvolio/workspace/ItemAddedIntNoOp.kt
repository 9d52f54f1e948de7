/*
 * Single-Int function object whose invoke discards the position and does nothing.
 */
package com.solvolio.workspace

internal object ItemAddedIntNoOp : (Int) -> Unit
{
    override fun invoke(position: Int) = run {}
}
