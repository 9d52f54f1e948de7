/*
 * Hands one named markup style and its color resource to a single highlight-style row view.
 */
package com.solvolio.notes.viewpresenter

import com.solvolio.digitallibrary.visualmarkup.VisualMarkupNamedStyle
import com.solvolio.notes.viewinterface.IHighlightStyleChildItemView

class HighlightStyleChildItemPresenter(val view: IHighlightStyleChildItemView) {
    fun load(item: VisualMarkupNamedStyle, colorResource: Int) {
        view.setMarkup(item, colorResource)
    }
}
