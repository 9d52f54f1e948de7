/*
 * Function object taking one String; it ignores the value and returns Unit.
 */
package com.solvolio.workspace

internal object CloseStringIgnorer : (String) -> Unit
{
    override fun invoke(value: String) = run {}
}
