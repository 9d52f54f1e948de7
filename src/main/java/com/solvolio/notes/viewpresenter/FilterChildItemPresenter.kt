/*
 * Passes one filter option's title, count and highlight flag straight to its row view.
 */
package com.solvolio.notes.viewpresenter

import com.solvolio.architecture.facetfilter.viewinterface.IFilterChildItemView

class FilterChildItemPresenter(val view: IFilterChildItemView) {

    fun load(title: String, count: Int, blue: Boolean) {
        view.setTitle(title, count, blue)
    }
}
