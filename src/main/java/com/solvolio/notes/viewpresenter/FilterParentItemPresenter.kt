/*
 * Declares a parent filter row presenter holding only a read-only view property.
 */
package com.solvolio.notes.viewpresenter

import com.solvolio.architecture.facetfilter.viewinterface.IFilterParentItemView

class FilterParentItemPresenter {
    val view: IFilterParentItemView? = null
}
