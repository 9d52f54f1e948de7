/*
 * Two-Int function object that ignores both arguments and returns Unit.
 */
package com.solvolio.workspace

internal object ItemReleasedNoOp : (Int, Int) -> Unit
{
    override fun invoke(first: Int, second: Int) = run {}
}
