/*
 * A single-method callback through which a sort change is reported.
 */
package com.solvolio.commonlogos.library.resources.view

interface SortListener {
    fun sortChanged()
}
