/*
 * A row view that shows one named markup style with a color resource id.
 */
package com.solvolio.notes.viewinterface

import com.solvolio.digitallibrary.visualmarkup.VisualMarkupNamedStyle

interface IHighlightStyleChildItemView {
    fun setMarkup(item: VisualMarkupNamedStyle, colorResource: Int)
}
