package com.solvolio.workspace

// No-op function with two string parameters.
internal object CloseStringPairIgnorer : (String, String) -> Unit
{
    // Used where a two-string callback is required but no action is wanted.
    override fun invoke(first: String, second: String) = run {}
}
