/*
 * Contract for a child filter row that shows a title, count and blue flag.
 */
package com.solvolio.architecture.facetfilter.viewinterface

interface IFilterChildItemView {
    fun setTitle(title: String, count: Int, blue: Boolean)
}
