/*
 * Single-Int function object that discards the position and does nothing.
 */
package com.solvolio.workspace

internal object PositionRemovedNoOp : (Int) -> Unit
{
    override fun invoke(position: Int) = run {}
}
