/*
 * A list item holding serialized rich text with its reference.
 */
package com.solvolio.commonlogos.guides.textcomparison3.model

import com.solvolio.datatypes.IDataTypeReference

data class TextComparison3Item(val richText: String,
                               val reference: IDataTypeReference) {
    /**
     * Optional callback that anyone may replace.
     */
    var loadMoreCommand: (() -> Unit)? = null
        set

    /**
     * Recomputed from the reference on every read.
     */
    val title: String
        get() = reference.renderCurrentLocalePlainText()

}
