/*
 * Predicate reporting whether the worksheet section at a given index is pending.
 */
package com.solvolio.workspace.model

private class PendingSectionCheck
    (
    private val worksheet: Worksheet
) : Function1<Int, Boolean> {
    override fun invoke
        (i: Int): Boolean {
        return worksheet!!.sections[i].isPending
    }
}
