package com.solvolio.workspace

// Dummy implementation of a section click function with two string parameters.
internal object SectionClickedNoOp : (String, String) -> Unit
{
    // Ignores both string arguments, so section clicks do nothing.
    override fun invoke(first: String, second: String) = run {}
}
