package com.solvolio.workspace

/**
 * Dummy implementation of a no op function with no parameters.
 */
internal object CloseNoOpAction : () -> Unit
{
    // Returns immediately with no side effects at all.
    override fun invoke() { }
}
