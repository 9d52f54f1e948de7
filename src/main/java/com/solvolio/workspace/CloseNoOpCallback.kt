package com.solvolio.workspace

// dummy implementation of a no op callback function with no parameters.
internal object CloseNoOpCallback : () -> Unit
{
    // Returns immediately with no side effects at all.
    override fun invoke() {}
}
