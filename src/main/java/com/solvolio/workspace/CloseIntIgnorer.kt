/*
 * Function object taking one Int; it ignores the value and returns Unit.
 */
package com.solvolio.workspace

internal object CloseIntIgnorer : (Int) -> Unit
{
    override fun invoke(positionValue: Int) = run {}
}
