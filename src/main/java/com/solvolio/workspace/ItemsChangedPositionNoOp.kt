/*
 * Two-Int function object that ignores both positions and returns Unit.
 */
package com.solvolio.workspace

internal object ItemsChangedPositionNoOp : (Int, Int) -> Unit
{
    override fun invoke(first: Int, second: Int) = run {}
}
