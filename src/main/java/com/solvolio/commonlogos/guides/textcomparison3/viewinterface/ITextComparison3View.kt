/*
 * Describes what the text comparison presenter needs from its view. It covers receiving loaded
 * items with their direction, reporting load errors, supplying collection resource ids and sort
 * preference, tracking the current resource id, and reloading.
 */
package com.solvolio.commonlogos.guides.textcomparison3.viewinterface

import com.solvolio.commonlogos.guides.textcomparison3.model.TextComparison3Item
import com.solvolio.commonlogos.guides.textcomparison3.presenter.LoadDirection

interface ITextComparison3View {
    fun updateList(itemsToAdd: List<com.solvolio.commonlogos.guides.textcomparison3.model.TextComparison3Item>, loadDirection: LoadDirection)

    /**
     * showUser tells whether the message should be displayed or only recorded.
     */
    fun errorLoadingComparisons(message: String, showUser: Boolean)

    fun getCollectionResourceIds(): List<String>

    fun sortResourceIdsByTitle(): Boolean

    /**
     * Settable by callers as well as read.
     */
    var resourceId: String?

    fun reload()
}
