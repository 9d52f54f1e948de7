package com.solvolio.workspace

/**
 * Dummy implementation of a no op function with a single Int parameter.
 */
internal object CloseIndexIgnorer : (Int) -> Unit
{
    // Ignores the index it is given and has no side effects.
    override fun invoke(index: Int) = run {}
}
