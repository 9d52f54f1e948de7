/*
 * Contract for a parent filter row with title, item count and expanded state.
 */
package com.solvolio.architecture.facetfilter.viewinterface

interface IFilterParentItemView {
    fun setTitle(title: String)
    fun setItemCount(count: Int)
    fun setExpanded(expanded: Boolean)
}
